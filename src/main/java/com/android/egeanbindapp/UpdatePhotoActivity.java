/*
 * Lets the user replace their profile picture: on creation it offers camera or gallery, sends the
 * chosen image to the system crop activity for a 300×300 square, writes the cropped bitmap as a
 * JPEG and uploads it Base64-encoded. Results come back through onActivityResult by request code:
 * 1 (gallery) and 2 (camera) both lead to startPhotoZoom, and its code 3 result goes to
 * setPicToView. The upload runs on a worker thread and reports back through handler with a message
 * code. The handler then closes the wait dialog, shows a toast and finishes the activity.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 修改头像页面
 */
public class UpdatePhotoActivity extends BaseActivity {
	/**
	 * Request codes: 1 is the gallery pick and 2 is the camera.
	 */
	private final int TYPE_PHOTO = 1;
	private final int TYPE_PHOTOGRAP = 2;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private Uri imageUri;
	/**
	 * Wait dialog that setPicToView shows before the upload starts; handler dismisses it when the
	 * reply arrives.
	 */
	private LoadingDialog dialog;
	/**
	 * Absolute path of the last saved cropped JPEG, or null when the crop returned no bitmap or
	 * the file could not be opened for writing.
	 */
	String photoPath;
	/**
	 * Rounded-corner bitmap decoded from photoPath after setPicToView returns.
	 */
	Bitmap photoBitmap;
	private WebService web;
	File dir;
	String path;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = new WebService(this);
		createPickPhotoDialog();
	}

	@SuppressLint("NewApi")
	private void createPickPhotoDialog() {
		// The list and the dialog are built on a Theme_Light context, so they are styled by that
		// theme rather than the activity's theme.
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		ListAdapter adapter;
		adapter = ArrayAdapter.createFromResource(dialogContext, R.array.pick_photo_items,
				android.R.layout.simple_list_item_1);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.selectphoto);
		// Checked item -1 means no row starts selected; the code treats index 0 as camera and
		// index 1 as gallery, so pick_photo_items must list them in that order.
		builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Here dialog is the listener's parameter (the chooser), not the
						// LoadingDialog field; it is closed before the next activity starts.
						dialog.dismiss();
						switch (which) {
						case 0:
							//拍照
							try {
								// With no output URI the camera returns only a small bitmap in the
								// result's "data" extra, which the TYPE_PHOTOGRAP branch reads.
								Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
								startActivityForResult(cameraintent, TYPE_PHOTOGRAP);
							} catch (Exception e) {
								Log.e("dd", e.getMessage());
							}
							break;
						case 1:
							//相册
							try {
								Intent intent = new Intent(Intent.ACTION_PICK,null);
								intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
								startActivityForResult(intent, TYPE_PHOTO);
							} catch (Exception e) {

							}
							break;
						default:
							break;
						}
					}
				});

		Dialog dialogpic = builder.create();
		dialogpic.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TYPE_PHOTO:
				//相册
				if (resultCode == Activity.RESULT_OK) {
					if(data!=null){
						Uri uri = data.getData();
						// The gallery's URI goes straight to the cropper.
						startPhotoZoom(uri);
					}
				}
			break;
			
			case TYPE_PHOTOGRAP:
				//拍照
				if(resultCode == Activity.RESULT_OK){
					try{
						// The thumbnail is saved to egean/photo/tmp.jpg first because the crop
						// intent takes a URI, not a bitmap.
						Bundle extras = data.getExtras();
						Bitmap photo = extras.getParcelable("data");
						String path = "";
						boolean sdCardExist = Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED);
						//判断是否存在sd卡
						if(sdCardExist){
							//获取根目录
							File mSdRootPath = Environment.getExternalStorageDirectory();  
							// When storage is not mounted, path stays empty and the bare file name
							// is used.
							path = mSdRootPath.getAbsolutePath() + File.separator + "egean" +File.separator +"photo" +File.separator;
							File photoDir = new File(path);
					        //如果文件夹不存在就创建文件夹
							if (!photoDir.exists()) {  
					            photoDir.mkdirs();     
							}
						}
						File img = new File(path + "tmp" + ".jpg");  
					     // An existing file is reused: createNewFile returns false for it and the
					     // output stream truncates it.
					     img.createNewFile();
					     Common.systemPrint("path:"+img.getAbsolutePath());
					     FileOutputStream fOut = null; 
			             try { 
			            	 fOut = new FileOutputStream(img); 
			             } catch (FileNotFoundException e) { 
			                 e.printStackTrace(); 
			             }
						photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						 try { 
			                 fOut.flush(); 
			                 fOut.close(); 
			             } catch (IOException e) { 
			                 e.printStackTrace(); 
			             }

			             // The bitmap is recycled once its pixels are on disk, as it is not used
			             // after this.
			             if (photo != null && !photo.isRecycled()) {
			              	photo.recycle();
			              	}
			             Uri uri = Uri.fromFile(img);
			            startPhotoZoom(uri); 
			        }catch(Exception e){
			        	
			        }
				}
				break;
				
				case 3:
					//截取之后的图片
					if (resultCode == Activity.RESULT_OK) {
						if(data!=null){
							Common.systemPrint("pha=="+data);
							// setPicToView saves the crop and starts the upload; the file it wrote
							// is decoded next.
							setPicToView(data);
							if(photoPath!=null){
								// 10.0F is the corner value passed to getRoundedCornerBitmap.
								photoBitmap = FileUtil.getRoundedCornerBitmap(BitmapFactory.decodeFile(photoPath), 10.0F);
							}
						}
					}
					break;
			
			default:
            break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		// return-data true makes the cropper put the result bitmap in the "data" extra, which
		// setPicToView reads, instead of writing a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);  
        // Code 3 routes the result to the crop branch of onActivityResult.
        startActivityForResult(intent, 3);
	}
	
	//保存裁剪之后的图片数据
	private void setPicToView(Intent picdata) {
		   Common.systemPrint("picdata="+picdata);
	      try{
	    	  Bundle extras = picdata.getExtras();
		         if (picdata != null) {
		              Bitmap photo = extras.getParcelable("data");
		              // A crop with no bitmap clears photoPath, so onActivityResult skips
		              // decoding.
		              if(photo==null){
		            	  photoPath = null;
		            	  return;
		              }
		              Bitmap bitmap = Bitmap.createBitmap(photo);  
		              new BitmapDrawable(bitmap);
		              String path = "";
		              boolean sdCardExist = Environment.getExternalStorageState().equals(
		            		  Environment.MEDIA_MOUNTED);
		      		//判断是否存在sd卡
						if(sdCardExist){
							//获取根目录
							File mSdRootPath = Environment.getExternalStorageDirectory();  
							// Crops go to egean/img/tmp.jpg, apart from the camera's
							// egean/photo/tmp.jpg; each crop overwrites the last.
							path = mSdRootPath.getAbsolutePath() + File.separator + "egean" +File.separator +"img" +File.separator;
							File imgDir = new File(path);
					        //如果文件夹不存在就创建文件夹
							if (!imgDir.exists()) {  
					            imgDir.mkdirs();     
							}
						}
		             File img = new File(path + "tmp" + ".jpg");  
				     img.createNewFile();
				     Common.systemPrint("path:"+img.getAbsolutePath());
				     // Set before writing so onActivityResult decodes this file; reset to null
				     // below if the file cannot be opened.
				     photoPath = img.getAbsolutePath();
				     FileOutputStream fOut = null; 
		             try { 
		            	 fOut = new FileOutputStream(img); 
		             } catch (FileNotFoundException e) { 
		                 e.printStackTrace(); 
		                 // Nothing can be saved, so nothing is shown or uploaded.
		                 photoPath = null;
		                 return;
		             }
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					 try { 
		                 fOut.flush(); 
		                 fOut.close(); 
		             } catch (IOException e) { 
		                 e.printStackTrace(); 
		             }

		             if (bitmap != null && !bitmap.isRecycled()) {
		              	bitmap.recycle();
		              	}
						FileInputStream fs = null;
						fs = new FileInputStream(img);
						// The buffer is 100 bytes larger than the file, and only the i bytes read
						// are encoded: a 20,000-byte file gives a 20,100-byte buffer and, when
						// read returns them all, Base64 of exactly 20,000 bytes.
						byte bt[] = new byte[(int)img.length()+100];
						int i = fs.read(bt);
						fs.close();
						// Base64.DEFAULT wraps its output with line breaks, which become part of
						// the uploaded string.
						String sBase64 = Base64.encodeToString(bt, 0, i, Base64.DEFAULT);
		              	 //到这里已经得到了用户所选择的图片的路径响
		            	 try {
		            		dialog = Common.showWaitDialog(this, getResources().getString(R.string.wait));
		                    getPhoto(sBase64,img.getName());
		                 } catch (Exception e) {
		                     
		                 }
	       }
		}catch(IOException e){
			e.printStackTrace();
          }
	}
	
	/**
	 * 上传头像数据（Base64）
	 * @param message
	 */
	private void getPhoto(final String message, final String name){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload runs off the UI thread, and its result goes back through handler;
				// the thread's looper then quits, so the thread ends.
				Looper.prepare();
				Message msg = new Message();
				Common.systemPrint("value:"+SharedPre.get(UpdatePhotoActivity.this, SharedPre.user_pn)+","+message);
				// The stored user_pn must be a decimal integer string, since it is parsed with
				// Integer.parseInt for the web call.
				String value = web.UpdataPhoto(Integer.parseInt((SharedPre.get(UpdatePhotoActivity.this, SharedPre.user_pn))), message);
				Common.systemPrint("value:"+value);
				// Null becomes 15 (failure), "1" and "100" become 14 (user not found), and any
				// other reply is taken as the new image name, saved under IMAGE_NAME, and becomes
				// 13 (success).
				if(value!=null){
					if(value.equals("1")){
						//用户不存在
						msg.what = 14;
					}else if(value.equals("100")){
						msg.what = 14;
					}else {
						SharedPre.save(UpdatePhotoActivity.this, SharedPre.IMAGE_NAME, value);
						msg.what = 13;
					}
				}else{
					msg.what = 15;
				}
				handler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
			
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; other keys return false and are left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Built while the activity is constructed on the main thread, so messages are handled there;
	 * every message, even a code with no case, closes the wait dialog and finishes the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog!=null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 13:
				//修改成功
				Common.showToast(UpdatePhotoActivity.this, "修改头像成功！",Toast.LENGTH_LONG);
				break;
				
			case 14:
				//用户不存在
				Common.showToast(UpdatePhotoActivity.this, "用户不存在！",Toast.LENGTH_LONG);
				break;
				
			case 15:
				//修改失败
				Common.showToast(UpdatePhotoActivity.this, "修改头像失败！",Toast.LENGTH_LONG);
				break;
				
			}
			finish();
		}
	};
	
}
