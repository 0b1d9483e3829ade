/*
 * Gets an image from the camera or a picker and re-encodes it as JPEG into a millisecond-named
 * file under egean/v_imgs on external storage. The path is chosen before the external activity
 * starts and is kept in both an instance field and a static field for onActivityResult. When a
 * bitmap was decoded, the result step writes it to that file at quality 60, passes the path with
 * the receiver, account and pn extras to PreviewActivity, and closes. A popup path renames the
 * file to its MD5 hash, inserts a MessageBean row through DataBaseAdapter and broadcasts that
 * message data changed.
 */
package com.android.egeanbindapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.ReceiveMessage;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotographActivity extends BaseActivity{
	/**
	 * Request codes: TYPE_PHOTO marks a camera capture and TYPE_PHOTOGRAP marks a picker result,
	 * and onActivityResult branches on them.
	 */
	private final int TYPE_PHOTO=1;
	private final int TYPE_PHOTOGRAP=2;
	private Button layout_photo_btn;
	private Button layout_pict_btn;
	private Button video_close_btn;
	/**
	 * Static, so the target path survives in the process when a fresh instance of this screen
	 * receives the result with imagePhotoPath still null.
	 */
	private static String IMAGE_FILE_LOCATION ; // 拍照临时图片
	String imagePhotoPath;
	String photoName;
	Bitmap mBitmap = null;
	String path;
	File dir;
	private PopupWindow popupWindow;
	String receiver,account,pn;
	WebService web;
	DataBaseAdapter dataBaseUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagesend_pop);
		// The layout fills the screen. Tapping the outer layout or the cancel button closes it
		// with the bottom slide.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		Intent intent=getIntent();
		receiver=intent.getStringExtra("receiver");
		account=intent.getStringExtra("account");
		pn=intent.getStringExtra("pn");
		dataBaseUtil=new DataBaseAdapter(this);
		web=new WebService(this);
		layout_photo_btn=(Button) findViewById(R.id.photograph_id);
		layout_pict_btn=(Button) findViewById(R.id.choosephoto_id);
		video_close_btn=(Button) findViewById(R.id.cancel_id);
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_bottom_out, R.anim.push_bottom_in);
			}
		});
		video_close_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_bottom_out, R.anim.push_bottom_in);
			}
		});
		layout_photo_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The name is the current millisecond count, so a value of 12345 gives
				// <storage>/egean/v_imgs/12345.jpg.
				photoName=System.currentTimeMillis()+"";
				File dir =Environment.getExternalStorageDirectory();
				imagePhotoPath=dir.getAbsolutePath()+File.separator+"egean"+File.separator+"v_imgs"+File.separator+photoName+".jpg";
				IMAGE_FILE_LOCATION=imagePhotoPath;
				File out = new File(imagePhotoPath);
				// An empty file is made in advance as the camera's target. A failure here is only
				// logged.
				if(!out.exists()) {
					try {
						out.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT asks the camera app to write the full image into this file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
					startActivityForResult(intent, TYPE_PHOTO);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		layout_pict_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// The path is computed the same way, but nothing is written until the result.
					// The picked image is then re-encoded into this file.
					photoName=System.currentTimeMillis()+"";
					File dir =Environment.getExternalStorageDirectory();
					imagePhotoPath=dir.getAbsolutePath()+File.separator+"egean"+File.separator+"v_imgs"+File.separator+photoName+".jpg";
					IMAGE_FILE_LOCATION=imagePhotoPath;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent,"选择图片"), TYPE_PHOTOGRAP);
				}catch (Exception e) {
				}
			}
		});
		// The folder is made only when external storage reports MEDIA_MOUNTED. The buttons build
		// their paths inside it either way.
		boolean sdCardExist =  (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED));
		if(sdCardExist){
			dir =Environment.getExternalStorageDirectory();
			path=dir.getAbsolutePath()+File.separator+"egean"+File.separator+"v_imgs"+File.separator;
			dir=new File(path);
			if(!dir.exists()){
				dir.mkdir();
			}
		}
	}
	/**
	 * Every finish gets the right-slide here, including the back key. The close listeners then
	 * call overridePendingTransition again with the bottom animations.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			Uri uri=null;
			// A fresh instance has no instance path, so it falls back to the static one.
			if(imagePhotoPath==null){
				imagePhotoPath=IMAGE_FILE_LOCATION;
			}
			File out = new File(imagePhotoPath);
			// The camera file is decoded at full size. If memory runs out, it is decoded again
			// scaled through readBitmapAutoSizes with 500 and 600.
			if (requestCode==TYPE_PHOTO&&resultCode == RESULT_OK) {
				String bigpath = imagePhotoPath;
				try{
					mBitmap = BitmapFactory.decodeFile(bigpath, null);
				}catch(OutOfMemoryError error){
					mBitmap=FileUtil.readBitmapAutoSizes(bigpath, 500, 600);
					error.printStackTrace();
				}
			}else if(requestCode==TYPE_PHOTOGRAP&&resultCode == RESULT_OK){
				// The picked URI is decoded. If memory runs out, mBitmap keeps its earlier value,
				// null on the first result, and the write and preview below are skipped.
				uri = data.getData();
				try{
					mBitmap=FileUtil.decodeUriAsBitmap(uri, this);
				}catch(OutOfMemoryError error){
					error.printStackTrace();
				}
				out.createNewFile();
			}
			FileOutputStream fOut = null; 
			try {
				// Opening the stream truncates out. The bitmap, whether camera shot or picked
				// image, is then written back at JPEG quality 60, replacing the camera's own file.
				fOut = new FileOutputStream(out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(mBitmap!=null){
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The bitmap is recycled before leaving, because the preview gets only the file
				// path.
				destoryBitmap();
				FileInputStream fis = new FileInputStream(out.getAbsolutePath()); 
				BitmapFactory.decodeStream(fis);
				// PreviewActivity receives the same three extras plus the path under "bigimage",
				// and this screen closes.
				Intent intent=new Intent(PhotographActivity.this,PreviewActivity.class);
				intent.putExtra("receiver", receiver);
				intent.putExtra("account", account);
				intent.putExtra("pn", pn);
				intent.putExtra("bigimage", out.getAbsolutePath());
				startActivity(intent);
				finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * The isRecycled check and the null reset make repeated calls do nothing.
	 */
	public void destoryBitmap(){
		if(mBitmap!=null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap=null;
		}
	}
	/**
	 * Shows the file scaled to 400 by 500 in a full-screen popup. Send records the message, and
	 * close only dismisses the popup. Both buttons then finish the screen.
	 */
	private void openImageTODOPopupwin(Bitmap image_bitmap,final String bigimage, final File f){
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView=(ViewGroup) inflater.inflate(R.layout.images_todo_pop, null,true);
		Button send_id=(Button)menuView.findViewById(R.id.send_id);
		Button close_btn=(Button)menuView.findViewById(R.id.close_btn);
		ImageView image_id=(ImageView)menuView.findViewById(R.id.image_id);
		final CheckBox checkbox=(CheckBox)menuView.findViewById(R.id.checkbox);
		final EditText descp_et=(EditText)menuView.findViewById(R.id.descp_et);
		image_id.setImageBitmap(FileUtil.readBitmapAutoSizes(f.getAbsolutePath(), 400, 500));
		popupWindow=new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PushBottomAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.layout),Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		send_id.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				descp_et.getText().toString();
				boolean checked=checkbox.isChecked();
				// When checked, the file is sent as it is. When unchecked, it is first rewritten
				// from a 500 by 600 read at JPEG quality 80.
				if(checked){
					addMessage(bigimage, f);
				}else{
					Bitmap bitmap=FileUtil.readBitmapAutoSizes(f.getAbsolutePath(), 500, 600);
					FileOutputStream fOut = null; 
					try {
						fOut = new FileOutputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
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
					addMessage(bigimage, f);
				}
				popupWindow.dismiss();
				finish();
			}
		});
		close_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				finish();
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}
	/**
	 * Renames the image to the MD5 of its content, so identical images get the same name. f points
	 * at the new name after the rename call. If hashing throws, f keeps the original file.
	 */
	private void addMessage(String path,File f){
		File dir =Environment.getExternalStorageDirectory();
		String folderPath=dir.getAbsolutePath()+File.separator+"egean"+File.separator+"v_imgs"+File.separator;
		try {
			String newFileName=MD5Util.getFileMD5String(f);
			File newFile=new File(folderPath+newFileName+".jpg");
			f.renameTo(newFile);
			f=newFile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String img_path=f.getAbsolutePath();
		String img_name=f.getName();
		String msgId=Common.getGUID();
		String date=WebService.getCurrentTimes();
		MessageBean mBean=new MessageBean();
		mBean.fileName=img_name ;
		mBean.fileSize=0;
		mBean.fileType=31;
		mBean.messageId=msgId;
		mBean.remark="";
		mBean.status=1;
		mBean.localPath=img_path;
		mBean.serverPath="";
		mBean.isReceiveComplete=0;
		// isSenderComplete is 0 when online and 2 when offline, the same value sendFile writes
		// when it finds no network.
		boolean isNetWork=new WebService(this).checkInternet(this);
		if(isNetWork)
			mBean.isSenderComplete=0;
		else
			mBean.isSenderComplete=2;
		// sender takes the receiver extra, and receiver takes the account extra.
		mBean.sender=receiver;
		mBean.receiver=account;
		mBean.point="100";
		mBean.isRead=1;
		mBean.time=date;
		mBean.type=0;
		mBean.remark="";
		// The insert's row id, cast to int, becomes the bean id and is passed to sendFile to
		// address this row.
		long rowId=dataBaseUtil.insertMessage(mBean);
		int fileid=(int) rowId;
		mBean.id=fileid;
		sendFile(img_name, msgId, date, fileid, img_path);
		// Tells broadcast receivers for this action that message data has changed.
		Intent intent=new Intent("android.egean.recevier.msgdata");
		sendBroadcast(intent);
	}
	private void sendFile(final String fileName,String msgId,String date,final int fileid,final String path){
		// When offline, shows a toast and marks the row's send status 2 by its id.
		boolean isNetWork=ReceiveMessage.isNetworkConnected(this);
		if(!isNetWork){
			Toast toast=Toast.makeText(PhotographActivity.this, "对不起，当前网络不可用!", Toast.LENGTH_SHORT);
			toast.show();
			dataBaseUtil.updateMsgIsSendComplete(fileid, 2);
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				// Nothing is left on this thread's looper: it quits, so the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
