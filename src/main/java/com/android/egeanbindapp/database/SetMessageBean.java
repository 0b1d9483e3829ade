package com.android.egeanbindapp.database;

public class SetMessageBean {
	public int id;
	public int status;
	public String messageId;
	public String center;
	public String receiver;
	public String remark;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setCenter(String center) {
		this.center = center;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
