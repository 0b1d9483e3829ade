package com.android.egeanbindapp.database;

public class MessageBean {
	public int id;
	public int fileSize;
	public int fileType;
	public int isSenderComplete;
	public int isReceiveComplete;
	public int status;
	public int isRead;
	public int type;
	public String messageId;
	public String fileName;
	public String sender;
	public String receiver;
	public String localPath;
	public String serverPath;
	public String time;
	public String point;
	public String remark;

	public String getTime() {
		return time;
	}

	public int getFileType() {
		return fileType;
	}

	public int getType() {
		return type;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getFileName() {
		return fileName;
	}
}
