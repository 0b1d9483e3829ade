/*
 * Previews the image at the path given as the "bigimage" extra and, on send, records it as an
 * outgoing image message and uploads it. The send click may first recompress the file. addMessage
 * then renames the file to its MD5 under egean/v_imgs on external storage, inserts a MessageBean
 * row and calls sendFile. sendFile uploads on a background thread and sends the download link over
 * XMPP, passing the row id so the send status can be updated. Close, the back key and a send all
 * end through the overridden finish with a right-slide transition.
 */
package com.android.egeanbindapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.ReceiveMessage;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.util.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreviewActivity extends BaseActivity {
	/**
	 * In addMessage the message's sender is this receiver field and its receiver is account; pn is
	 * used only in the JSON payload, and bigimage is the previewed file's path.
	 */
	String receiver, pn, account ,bigimage;//发送人、接收人、用户帐号
	WebService web;
	DataBaseAdapter dataBaseUtil;
	File dir;
	String imagePhotoPath ;
	String path;
	private Button layout_photo_btn;
	private Button layout_pict_btn;
	private final int TYPE_PHOTO = 1;
	private final int TYPE_PHOTOGRAP = 2;
	private Uri imageUri;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private Button video_close_btn;
	private String ramphoto;
	Bitmap mBitmap = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.images_todo_pop);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Intent intent = getIntent();
		receiver = intent.getStringExtra("receiver");
		account = intent.getStringExtra("account");
		pn = intent.getStringExtra("pn");
		bigimage = intent.getStringExtra("bigimage");

		dataBaseUtil = new  DataBaseAdapter(PreviewActivity.this);
		web = new WebService(PreviewActivity.this);
		Button send_id = (Button) findViewById(R.id.send_id);
		Button close_btn = (Button) findViewById(R.id.close_btn);
		ImageView image_id = (ImageView) findViewById(R.id.image_id)  ;
		final CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox) ;
		
		// Both send branches hand this same File to addMessage, which renames the file on disk, so
		// after a successful rename bigimage no longer names it.
		final File  f = new File(bigimage);
		
		// Decoded within 400 x 500 for display only; the file on disk is untouched until send.
		image_id.setImageBitmap(FileUtil.readBitmapAutoSizes(
				bigimage, 400, 500));
		
		send_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked sends the file unchanged. Unchecked first re-encodes it in place as a
				// JPEG at quality 80, decoded within 500 x 600, where the file can be rewritten.
				if(checkbox.isChecked()){
					addMessage(bigimage,f);
				}else{
					Bitmap bb = FileUtil.readBitmapAutoSizes(
							bigimage, 500, 600);
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A file that cannot be rewritten is sent as it is, as with the box checked.
						addMessage(bigimage,f);
						PreviewActivity.this.finish();
						return;
					}
					// Compressing into the stream opened on f overwrites the original bytes, so
					// the MD5 taken in addMessage is of the recompressed file.
					bb.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					addMessage(bigimage,f);
				}
				PreviewActivity.this.finish();
			}
		});
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewActivity.this.finish();
			}
		});

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the right-slide animation replaces the default exit
        // transition on every path that closes this screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    } 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the overridden finish and so gets the same slide; repeats and other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PreviewActivity.this.finish();
			return true;
		}
		return false;
	}
	
	/**添加消息对象到数据库中，并发送完成文件的传输
	 * @param path
	 * @param f
	 */
	private void addMessage(String path,File f)
	{
		
		//将文件名改名成MD5
		File dir = Environment.getExternalStorageDirectory();
		// The file becomes <md5>.jpg in this folder, so identical images get the same name; if
		// hashing throws, the catch leaves f and its name unchanged.
		String filepp= dir.getAbsolutePath()+File.separator+"egean"+File.separator+"v_imgs"+File.separator;
		try {
			String newFileName = MD5Util.getFileMD5String(f);
			File newFile = new File(filepp+newFileName+".jpg");
			f.renameTo(newFile); 
			f=newFile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String img_path = f.getAbsolutePath();
		String img_name = f.getName();
		String msgId=Common.getGUID();
		String date= WebService.getCurrentTimes();
		MessageBean mBean =new MessageBean();
		mBean.fileName=img_name;
		mBean.fileSize=0;
		mBean.fileType=31;
		mBean.messageId=msgId;
		mBean.remark="";
		mBean.status=1;
		mBean.localPath=img_path;
		mBean.serverPath="";
		mBean.isReceiveComplete=0;
		// Status is 0 with a connection and 2 without; sendFile checks again with ReceiveMessage
		// and writes 2 again when offline.
		if(new WebService(PreviewActivity.this).checkInternet(PreviewActivity.this))
			mBean.isSenderComplete=0;
		else
			mBean.isSenderComplete=2;//如果没联网，则为待发送
		mBean.sender=receiver;
		mBean.receiver=account;
		mBean.point="100";
		mBean.isRead=1;
		mBean.time=date;
		mBean.type=0;
		mBean.remark="";
		//首先添加数据到数据库
		long rowId = dataBaseUtil.insertMessage(mBean);
		// The insert's row id, narrowed to int, is the key sendFile and XmppMessageService use to
		// update this message's send status.
		int fileid = (int)rowId;
		mBean.id=fileid;
		//然后发送文件
		sendFile(img_name,msgId,date,fileid,img_path);
		//通知界面更新消息
		sendBroadcast(new Intent("android.egean.recevier.msgdata"));
	}
	
	/**发送文件
	 * @param fileName
	 * @param msgId
	 * @param date
	 * @param fileid
	 * @param path
	 */
	private void sendFile(final String fileName,final String msgId,final String date,final int fileid,final String path)
	{
		// The toast and status 2 do not end the method; the upload thread below is started whether
		// or not a network is reported.
		if (!ReceiveMessage.isNetworkConnected(this)) {
			Toast toast = Toast.makeText(this,
					"对不起，当前网络不可用!", Toast.LENGTH_SHORT);
			toast.show();
			//提示后，更新数据库的文件为未成功
			dataBaseUtil.updateMsgIsSendComplete(fileid,2);
			
		}
		//包装进线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare must precede loop, and loop blocks this thread until its looper quits,
				// as it does once the file is sent.
				Looper.prepare();
				// 上传图片（名称后接 "_" + msgId），再把下载地址作为文件消息（DEVICE_TYPE 9，类型 1 图片）发出；上传失败则标为未发送
				try {
					// An exception from either the upload or the send lands in the catch, which
					// marks the row 2 and broadcasts the sudata action rather than the msgdata
					// action used after the insert.
					String url = FileUtil.upload(ChangeAddress.getUploadAddress(PreviewActivity.this) + fileName + "_" + msgId, path);
					XmppMessageService.sendMsgToSingleUser(receiver, SendMessage.objectToJson(pn, SendMessage.objectToJsonFile(1, url), 9, receiver, msgId, date, account), dataBaseUtil, PreviewActivity.this, fileid);
				} catch (Exception e) {
					dataBaseUtil.updateMsgIsSendComplete(fileid, 2);
					sendBroadcast(new Intent("android.egean.recevier.sudata"));
				}
				Looper.myLooper().quit();
				Looper.loop();
				
			}
		}).start();
	}
}
