/*
 * The main screen after login. onCreate merges the credentials in the launching intent with those
 * held in SharedPre, starts ReceiverService, shows the contacts fragment and, when a network is
 * present, fetches the user profile on a MyThread worker. That worker stores the profile in
 * SharedPre and posts a result code to handler. handler then fills the header through getData on
 * the UI thread and closes the wait dialog. A tap on the avatar leads through a camera or gallery
 * pick, a crop request and setPicToView, which saves the crop as a JPEG, Base64-encodes it and
 * uploads it on a getPhoto worker.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autoUpdate.AutoUpdate;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.fragment.ContactsFragment;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class MainActivity1 extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "MainActivity1";
	private TextView titleTxt;
	private LoadingDialog dialog;
	private WebService web;
	// Holds the index last passed to setTabSelection.
	public int MARK = 0;
	// These three are static, so they are shared by every instance of the activity. The handler
	// and exit() write them back to SharedPre whenever they are non-null.
	private static String account;
	private static String pn;
	private static String pwd;
	// Set by the first back press and cleared by exitmHandler two seconds later. A second press
	// while it is true really exits.
	private boolean isExit;
	final int DISTANT = 50; /* 移动距离 */
	// Points at the running activity from onCreate until finish() clears it.
	public static MainActivity1 instances;
	int pont = 2;
	private String user_name;

	private ImageView userinfoImg;
	ImageView title_bar_right, logoimg;
	private TextView m_user_name;
	private TextView m_user_accout;
	private ImageView m_user_sex;
	private TextView m_user_birth;
	private RelativeLayout userinfoyout;

	public static GestureDetector detector;
	private ContactsFragment contactsFragment;
	private String alarm;
	private FragmentManager fragmentManager;
	private String user_sex;
	private String user_birth;
	// Request codes for startActivityForResult. The other codes are 0 for the profile page, 3 for
	// the crop step and 1112 for the more screen, so none of them collide.
	private final int TYPE_PHOTO = 1;
	private final int TYPE_PHOTOGRAP = 2;
	DataBaseAdapter dataBaseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FileUtil.createDirectorySD();
		getWindowManager();
		alarm = this.getIntent().getStringExtra("alarm");
		Intent intent = getIntent();
	    pont = intent.getIntExtra("piont", 0);
		// An intent extra takes priority over the stored value. If both are missing, the field
		// stays null and nothing is saved for it.
		if (intent.getStringExtra("pn") != null) {
			pn = intent.getStringExtra("pn");
		} else {
			pn = SharedPre.get(MainActivity1.this, SharedPre.user_pn);
		}
		// The account is only ever read from storage here. The profile reply may replace it later.
		account= SharedPre.get(MainActivity1.this, SharedPre.user_account);
		if (intent.getStringExtra("pwd") != null) {
			pwd = intent.getStringExtra("pwd");
		} else {
			pwd = SharedPre.get(MainActivity1.this, SharedPre.user_pwd);
		}
	
		// Writing the values back makes extras passed at login the stored defaults for later
		// launches and for the profile request, which reads user_pn from SharedPre.
		if (pn != null) 
			SharedPre.save(MainActivity1.this, SharedPre.user_pn, pn);
		if (account != null) 
			SharedPre.save(MainActivity1.this,SharedPre.user_account, account);
		if (pwd != null)
			SharedPre.save(MainActivity1.this, SharedPre.user_pwd, pwd);
        instances = this;
        // The service's static credentials are assigned before startService() launches it further
        // down.
        ReceiverService.name=SharedPre.get(MainActivity1.this, SharedPre.user_account);
        ReceiverService.pwd = SharedPre.get(MainActivity1.this, SharedPre.user_pwd);
        web = new WebService(this);
		dataBaseAdapter = new DataBaseAdapter(this);
		FileUtil.createDirectoryPhotoSD();
		// Without a network no worker runs and no dialog opens. The header then stays unfilled
		// until the profile page returns.
		if (web.isNetworkConnected(MainActivity1.this)) {//判断是否有网络
			dialog = Common.showWaitDialog(MainActivity1.this, "加载中...");
			// handler was built on the main thread, so its messages run there. They cannot be
			// handled before onCreate returns, which means initViews has already bound the views
			// that getData touches.
			MyThread thread = new MyThread();
			thread.start();
		} else {
			Toast.makeText(MainActivity1.this,
					R.string.internet_notuse, Toast.LENGTH_SHORT).show();//提示网络不可用
		}
		initViews();
		fragmentManager = getFragmentManager();
        setTabSelection(0);
		startService();
		registerBoardcastReceiver();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// Binds the header views and makes the title-bar button, the info panel and the avatar
		// clickable through onClick.
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setTextColor(Color.parseColor("#08b3eb"));
		title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.app_name);
		title_bar_right.setOnClickListener(this);
		userinfoyout = (RelativeLayout) findViewById(R.id.userinfoyout);
		userinfoyout.setOnClickListener(this);
		userinfoImg = (ImageView)findViewById(R.id.userinfoImg);
		userinfoImg.setOnClickListener(this);
		m_user_name = (TextView) findViewById(R.id.user_name);
		m_user_accout = (TextView) findViewById(R.id.user_accout);
		m_user_sex = (ImageView) findViewById(R.id.user_sex);
		m_user_birth = (TextView) findViewById(R.id.user_age);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 0: whatever the result, onActivityResult reloads name, sex and birthday
		// from SharedPre and redraws the header.
		case R.id.userinfoyout:
			  Intent intents=new Intent(MainActivity1.this,com.android.egeanbindapp.PerfectinformationActivity.class);
			  intents.putExtra("type", 0);
			  startActivityForResult(intents, 0);
			  overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.userinfoImg:
			//弹出对话框
			createPickPhotoDialog();
			break;
		// If the more screen returns RESULT_OK, this activity finishes too.
		case R.id.title_bar_right:
			startActivityForResult(new Intent(MainActivity1.this, MoreActivity.class),1112);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
//线程
	class MyThread extends Thread {
		@Override
		public void run() {
			new AutoUpdate(MainActivity1.this);
			// The reply is mapped to a message code. null or "null" leaves code 0, "0" gives 2,
			// "100" gives 8, "error" gives 9, and any other text is parsed as a JSON array and
			// gives 1. Codes 0 and 8 match no case in handler, so they only re-save the
			// credentials and close the dialog.
			String _str = web.GetUserInfo(SharedPre.get(MainActivity1.this, SharedPre.user_pn),SERVICE_TICKETS);
			Common.systemPrint(_str);
			Message msg = new Message();
			if(_str!=null) {
				if(!_str.equals("null")){
					try {
						if (_str.equals("0")) {
							msg.what = 2;
						} else if (_str.equals("100")) {
							msg.what = 8;
						} else if (_str.equals("error")) {
							msg.what = 9;
						} else {
							// getString throws if a key is missing. In that case the fields saved
							// so far stay saved, and the message falls through to code 3.
							JSONObject jsonObject = new JSONArray(_str).getJSONObject(0);

							SharedPre.save(MainActivity1.this,SharedPre.user_pn,jsonObject.getString("PN"));
							SharedPre.save(MainActivity1.this,SharedPre.user_account,jsonObject.getString("CUSTEMER_ACCOUNT"));
							// These fields are written on the worker thread and read by getData
							// only after code 1 reaches handler.
							account=jsonObject.getString("CUSTEMER_ACCOUNT");
							user_name=jsonObject.getString("CUSTOMER_NAME");
							user_sex=jsonObject.getString("SEX");
							user_birth=jsonObject.getString("BIRTHDAY");
							SharedPre.save(MainActivity1.this,SharedPre.user_name,jsonObject.getString("CUSTOMER_NAME"));
							SharedPre.save(MainActivity1.this,SharedPre.MCARD_NO,jsonObject.getString("MCARD_NO"));
							SharedPre.save(MainActivity1.this,SharedPre.EMAIL,jsonObject.getString("E_MAIL"));
							SharedPre.save(MainActivity1.this,SharedPre.MOBILE,jsonObject.getString("MOBILE"));
							SharedPre.save(MainActivity1.this,SharedPre.PHONE,jsonObject.getString("PHONE"));
							SharedPre.save(MainActivity1.this,SharedPre.ID_NUMBER,jsonObject.getString("ID_NUMBER"));
							SharedPre.save(MainActivity1.this,SharedPre.BIRTHDAY,jsonObject.getString("BIRTHDAY"));
							SharedPre.save(MainActivity1.this,SharedPre.HEIGHT,jsonObject.getString("HEIGHT"));
							SharedPre.save(MainActivity1.this,SharedPre.WAISTLINE,jsonObject.getString("WAISTLINE"));
							SharedPre.save(MainActivity1.this,SharedPre.WEIGHT,jsonObject.getString("WEIGHT"));
							SharedPre.save(MainActivity1.this,SharedPre.SEX,jsonObject.getString("SEX"));
							SharedPre.save(MainActivity1.this,SharedPre.ADDRESS,jsonObject.getString("ADDRESS"));
							SharedPre.save(MainActivity1.this,SharedPre.IMAGE_NAME,jsonObject.getString("PICTURE_NAME"));
							SharedPre.save(MainActivity1.this, SharedPre.BALANCE,jsonObject.getString("BALANCE"));
							SharedPre.save(MainActivity1.this, SharedPre.boodtype,jsonObject.getString("BLOOD_TYPE"));
							SharedPre.save(MainActivity1.this,SharedPre.NATIONALITY,jsonObject.getString("NATIONALITY"));
							String imgs=jsonObject.getString("PICTURE_NAME");
							Common.systemPrint("imgs="+imgs);
							// The path is the collection head address + PN + "/" + picture name +
							// ".jpg", loaded at 60 by 60. With an empty name, photoBitmap is left
							// unchanged and getData falls back to the default drawable.
							if(imgs!=null&&imgs.length()>0){
								String	 localAvatarPath =ChangeAddress.getcollectionheadAddress(MainActivity1.this)+jsonObject.getString("PN")+"/"+imgs+".jpg";
								Common.systemPrint("localAvatarPath="+localAvatarPath);
								 photoBitmap = FileUtil.getImageURI(localAvatarPath, imgs, 60, 60);
							}
							msg.what = 1;
						}
					} catch (Exception e) {
						msg.what = 3;
						e.printStackTrace();
					}
				}}
			// Sent after every branch, so the wait dialog is closed whatever the reply was.
			handler.sendMessage(msg);
			super.run();
		}
	}

	// Only index 0 shows anything. Any other index hides the contacts fragment and leaves the
	// container empty. isShowContacts is cleared first and set again only for index 0.
	private void setTabSelection(int index) {
		ContactsFragment.isShowContacts = false;
		MARK = index;//		清空，重置选项
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			ContactsFragment.isShowContacts = true;
			// The first call adds the fragment to the content container. Later calls show the
			// existing one and send the data broadcast that registerBoardcastReceiver also listens
			// for.
			if (contactsFragment == null) {
				contactsFragment = new ContactsFragment();
				transaction.add(R.id.content, contactsFragment);
			} else {
				transaction.show(contactsFragment);
				sendBroadcast(new Intent("android.egean.recevier.data"));
			}
			break;
			default:
			break;
		
		}
		transaction.commit();
	}

	@SuppressWarnings("deprecation")
	private void hideFragments(FragmentTransaction transaction) {
		if (contactsFragment != null) {
			transaction.hide(contactsFragment);
		}
	
	}

	// Receives the message that exit() delays by 2000 ms, which closes the double-press window.
	Handler exitmHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void startService() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.intent.action.oppsmsreceiver");//监听的消息名称
		// The broadcast is sent first, then ReceiverService is started with an explicit intent.
		Intent ins = new Intent("android.intent.action.oppsmsreceiver");//来源名称与监听消息名称
		ins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendBroadcast(ins);//发送消息广播
		Intent ins2 = new Intent(this, ReceiverService.class);
		startService(ins2);//开启服务
	}

	// Registers fileReceiver for three actions. onDestroy unregisters it.
	private void registerBoardcastReceiver() {
		String ACTION = "android.egean.recevier.data";
		IntentFilter discoveryFilter = new IntentFilter(ACTION);
		discoveryFilter.addAction("android.egean.recevier.msgdata");
		discoveryFilter.addAction("android.egean.recevier.sudata");
		registerReceiver(fileReceiver, discoveryFilter);
	}//注册
    public BroadcastReceiver fileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	// Draws the header from user_name, account, user_sex, user_birth and photoBitmap. It is called
	// from handler code 1 and after the profile page returns.
	private void getData(){
		m_user_name.setText(user_name + "");
		m_user_accout.setText(account);
		if (user_sex != null) {
			// Only "F" selects the woman icon. Any other value, and null, selects the man icon.
			if (user_sex.equals("F")) {
				m_user_sex.setImageResource(R.drawable.woman01);
			} else{
				m_user_sex.setImageResource(R.drawable.man01);
			}
		} else {
			m_user_sex.setImageResource(R.drawable.man01);
		}
		if (user_birth != null && !user_birth.equals("")) {
			// Expects "year/month/day", optionally followed by a space and a time. For "1990/5/20
			// 0:00:00" the parts are 1990, month index 4 (Calendar months start at 0) and 20.
			String[] birth = user_birth.split(" ")[0].split("/");
			int year = Integer.parseInt(birth[0]);
			int moth = Integer.parseInt(birth[1]) - 1;
			int day = Integer.parseInt(birth[2]);
			Calendar nowDate = Calendar.getInstance();
			Calendar oldDate = Calendar.getInstance();
			nowDate.setTime(new Date());
			oldDate.set(year, moth, day);
			long timeNow = nowDate.getTimeInMillis();
			long timeOld = oldDate.getTimeInMillis();
			// Age is whole elapsed days divided by 365, truncated. For example, 12000 days gives
			// 32.
			int sui = (int) (((timeNow - timeOld) / (1000 * 60 * 60 * 24)) / 365);
			m_user_birth.setText(sui + "岁");
		}
		// Both the downloaded avatar and the default drawable are shown with corners rounded by
		// 10.
		if(photoBitmap!=null){
			userinfoImg.setImageBitmap(FileUtil.getRoundedCornerBitmap( photoBitmap, 10));
		}else{
			Bitmap MBitmap= FileUtil.getDiskBitmap(this, R.drawable.photo_incon);
			userinfoImg.setImageBitmap(FileUtil.getRoundedCornerBitmap( MBitmap, 10));
		}
	}

	Bitmap photoBitmap;
	// Runs on the main thread for both workers. Codes 1, 2, 3 and 9 come from MyThread; codes 13
	// to 15 come from getPhoto. After any code it re-saves the static credentials and cancels
	// dialog, the field that whichever wait dialog was last shown was stored in.
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://成功
				getData();
				break;
			case 2:
				Toast.makeText(MainActivity1.this, R.string.oracle_no_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MainActivity1.this, R.string.network_exception,
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(MainActivity1.this,R.string.network_dataError, Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(MainActivity1.this, "修改头像成功！",Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(MainActivity1.this, "用户不存在！",Toast.LENGTH_LONG).show();
				break;
			case 15:
				Toast.makeText(MainActivity1.this, "修改头像失败！",Toast.LENGTH_LONG).show();
				break;
			}
			if (pn != null) {
				SharedPre.save(MainActivity1.this, SharedPre.user_pn, pn);
			}
			if (account != null) 
				SharedPre.save(MainActivity1.this,SharedPre.user_account, account);
			if (pwd != null) {
				SharedPre.save(MainActivity1.this, SharedPre.user_pwd, pwd);
			}
			Common.cancelWaitDialog(MainActivity1.this, dialog);
		};
	};

	@Override
	protected void onDestroy() {
		if (dataBaseAdapter !=null) {
			dataBaseAdapter.close();
		}
		// unregisterReceiver throws if the receiver is not registered, and that exception is
		// swallowed here.
		try {
			unregisterReceiver(fileReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@SuppressLint("NewApi")
	private void createPickPhotoDialog() {
		Context dialogContext = new ContextThemeWrapper(MainActivity1.this, android.R.style.Theme_Light);
		// The list comes from pick_photo_items. Position 0 opens the camera and position 1 the
		// gallery. Passing -1 means no item starts checked.
		ListAdapter adapter = ArrayAdapter.createFromResource(dialogContext,R.array.pick_photo_items, android.R.layout.simple_list_item_1);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.selectphoto);
		builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case 0:
						try{
							Intent intents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intents, TYPE_PHOTOGRAP);
						}catch (Exception e){
							Log.e("dd",e.getMessage());
						}
						break;
					case 1:
						try {
							Intent intenta = new Intent(Intent.ACTION_PICK,null);
							intenta.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
							startActivityForResult(intenta, TYPE_PHOTO);
						} catch (Exception e) {
						}
						break;

				}
			}
		});
		Dialog dialogs = builder.create();
		dialogs.show();
	}
	String photos;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				user_name = SharedPre.get(MainActivity1.this, SharedPre.user_name);
				user_sex=SharedPre.get(MainActivity1.this, SharedPre.SEX);
				user_birth=SharedPre.get(MainActivity1.this, SharedPre.BIRTHDAY);
				getData();
				break;
			// A picked gallery image goes straight to the crop step by its content Uri.
			case TYPE_PHOTO:
				// A cancelled picker returns RESULT_CANCELED and is ignored.
				if (resultCode == RESULT_OK&&data!=null) {
					Uri uri=data.getData();
					startPhotoZoom(uri);
				}
				break;
			case TYPE_PHOTOGRAP:
				if(resultCode==RESULT_OK){
					try {
						// Without an output Uri, the camera returns a small bitmap in the "data"
						// extra. It is written to photo/tmp.jpg under external storage,
						// overwriting the previous capture, so that cropping gets a file Uri.
						Bitmap b = (Bitmap) data.getExtras().getParcelable("data");
						String paths = "";
						boolean sdCardExist = Environment.getExternalStorageState() .equals(Environment.MEDIA_MOUNTED); 
						if   (sdCardExist) { 
						    File   dir=Environment.getExternalStorageDirectory();
						    paths=dir.getAbsolutePath() + File.separator + "egean"  + File.separator
									+ "photo"
									+ File.separator;
							  File  dir1=new File(paths);
							if (!dir1.exists()) {
								dir1.mkdir();
							}
						} 
						File f = new File(paths+ "tmp"
								+ ".jpg");
						f.createNewFile();
						Common.systemPrint("path:"+f.getAbsolutePath());
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(f);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						//将文件保存到指定的文件中
						b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						// The bitmap is recycled only after compress has written it out.
						try {
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (b != null && !b.isRecycled()) { 
							b.recycle();
							b=null;
						}
						Uri uri=Uri.fromFile(f);
						startPhotoZoom(uri);
					} catch (Exception e) {
					}
				}
				break;
			case 3:
				// setPicToView runs first so that photos holds this crop's saved path, or null,
				// before it is decoded and shown.
				if (resultCode == RESULT_OK&&data!=null) {
					Common.systemPrint("pha=="+data);
					setPicToView(data);
					if (photos != null) {
						//更新UI，显示图片
						Bitmap dr = BitmapFactory.decodeFile(photos);
						userinfoImg.setImageBitmap(FileUtil.getRoundedCornerBitmap( dr, 10));
					}
				}
				break;
			case 1112:
				if(resultCode==RESULT_OK){
					finish();
				}
				break;
			default:
				break;
		}
	}
	// Sends the crop request with code 3. return-data true makes the cropper return the bitmap in
	// the "data" extra, which setPicToView reads. aspectX and aspectY ask for a 1:1 selection, and
	// outputX and outputY for a 335 by 289 result.
	public void startPhotoZoom(Uri uri) {
		Intent intentss = new Intent("com.android.camera.action.CROP");
		intentss.setDataAndType(uri, "image/*");
		intentss.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intentss.putExtra("aspectX", 1);
		intentss.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intentss.putExtra("outputX", 335);
		intentss.putExtra("outputY", 289);
		intentss.putExtra("return-data",true);
		this.startActivityForResult(intentss, 3);
	}
	// 保存剪裁后的图片并上传头像
	private void setPicToView(Intent picdata) {
		Common.systemPrint("picdata="+picdata);
		try {
			Bundle extras = picdata.getExtras();
			if (picdata != null) {
				// A missing bitmap clears photos, so the crop result shows and uploads nothing.
				Bitmap p = extras.getParcelable("data");
				if (p == null) {
					photos=null;
				}else{
					// The copy is saved as img/tmp.jpg. photos is set before writing, and the copy
					// is recycled after compress.
					Bitmap photo = Bitmap.createBitmap(p);
					BitmapDrawable drawable = new BitmapDrawable(photo);
					String paths = "";
					boolean sdCardExist = Environment.getExternalStorageState() .equals(Environment.MEDIA_MOUNTED); 
					if   (sdCardExist) { 
					    File   dir=Environment.getExternalStorageDirectory(); 
						paths=dir.getAbsolutePath() + File.separator + "egean"  + File.separator
						+ "img"
						+ File.separator;
						  File  dir1=new File(paths);
						if (!dir1.exists()) {
							dir1.mkdir();
						}
					}
					File f = new File(paths+ "tmp"
							+ ".jpg");
					f.createNewFile();
					Common.systemPrint("path:"+f.getAbsolutePath());
					photos=f.getAbsolutePath();
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(f);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						// Nothing can be saved, so nothing is shown or uploaded.
						photos=null;
						return;
					}
					//将文件保存到指定的文件中
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (photo != null && !photo.isRecycled()) { 
						photo.recycle();
						photo=null;
					}
					
					// The buffer is the file length plus 100 bytes. Only the count returned by
					// read is Base64-encoded.
					FileInputStream in = new FileInputStream(f);
					byte[] buffer = new byte[(int) f.length() + 100];
					int length = in.read(buffer);
					in.close();
					String data = Base64.encodeToString(buffer, 0, length,
							Base64.DEFAULT);// 文件类容
					try{
						// The wait dialog stays open until handler gets getPhoto's reply code.
						dialog =Common.showWaitDialog(MainActivity1.this, getResources().getString(R.string.wait));
						getPhoto(data,f.getName());
					}catch(Exception e){
						
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Uploads the encoded image with the stored user_pn parsed as an int. A null reply gives 15,
	// "1" or "100" gives 14, and any other text is stored as IMAGE_NAME and gives 13.
	private void getPhoto(final String data,final String phath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The Looper is prepared on this worker thread before anything else runs on it,
				// and quits once the reply is handed over, so the thread ends.
				Looper.prepare();
				Message msg = new Message();
				Common.systemPrint("value:"+SharedPre.get(MainActivity1.this, SharedPre.user_pn)+","+data);
				String value = web.UpdataPhoto(Integer.parseInt(SharedPre.get(MainActivity1.this, SharedPre.user_pn)), data);
				Common.systemPrint("value:"+value);
				if (value != null) {
					if (value.equals("1")) {
						msg.what = 14;
					}else if(value.equals("100")){
						msg.what = 14;
					}
					else{
						SharedPre.save(MainActivity1.this,SharedPre.IMAGE_NAME,value);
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
	public void finish() {
		instances = null;
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exit() and super is not called, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	// The first press shows a toast and schedules the reset. A second press within 2000 ms may
	// stop the service, saves the credentials, sets Common.isStart to -1 and finishes.
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次返回键退出程序",
					Toast.LENGTH_SHORT).show();
			exitmHandler.sendEmptyMessageDelayed(0, 2000);	
		} else {
			String type = SharedPre.get(MainActivity1.this, SharedPre.power_saving_mode);
			// Only when power_saving_mode holds "开启" is power_saving_status set to "1" and
			// ReceiverService stopped before finishing.
			if (type != null && type.equals("开启")) {
				SharedPre.save(this, SharedPre.power_saving_status,"1");
				stopService(new Intent(this, ReceiverService.class));
			}
			if(pn!=null){
				SharedPre.save(MainActivity1.this, SharedPre.user_pn, pn);
			}
			if (account != null) 
				SharedPre.save(MainActivity1.this,SharedPre.user_account, account);
			if (pwd != null) {
				SharedPre.save(MainActivity1.this, SharedPre.user_pwd, pwd);
			}
			Common.isStart = -1;
			this.finish();
		}
	}
	
}
