/*
 * Login screen: it checks the typed account and password, makes sure a push client ID is
 * available, then logs in on a worker thread through WebService and loads the friend list. The
 * worker thread stores the returned session fields in SharedPre and the friends in
 * DataBaseAdapter. It then posts a code to the main-thread handler, which closes the wait dialog
 * and either opens MainActivity1 or shows an error toast. When started with extra isType "0", the
 * stored session and friends are wiped first, and a dialog offers to log in again with the name
 * and pwd extras. The back key behaves differently in that mode, as recorded by isDele.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autoUpdate.AutoUpdate;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.tool.BackstageChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SaveIntoSharePreferences;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class LoginAcitvity extends BaseActivity implements
		View.OnClickListener {
	private Button mBtLogin;
	private Button mBtsysLogin;
	private EditText mEdTexAccountNumber;
	private EditText mEdTexPassword;
	private ProgressDialog mProgressDialog;

	private ImageView title_bar_left;
	private WebService web;
	private String user_account;
	private String user_pwd;
	private DataBaseAdapter dataBaseAdapter;
	private Editable mNumber, mPass;
	private TextView textview_username;
	private TextView textview1_username;

	private RelativeLayout headlayout;
	private String pn;


	private String is_remember = "0";
	private CheckBox mCheckBox;
	private ScrollView parentScrollView;
	private ImageView logoimg;
	/**
	 * Progress through a hidden tap sequence: -1 idle, 0 after tapping textview_username, 1 after
	 * then tapping textview1_username. It is static, so partial progress survives when the
	 * activity is recreated.
	 */
	private static int backstage_status = -1;

	/**
	 * Result codes posted by MyThread; the handler also handles 4 (no-op), 8 (login_qxError), 9
	 * and 10 (network_dataError).
	 */
	private final int MESSAGE_SECCESS = 1;
	private final int MESSAGE_FALSE = 2;
	private final int MESSAGE_FAIL = 3;
	private String projectName = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		web = new WebService(this);
		dataBaseAdapter = new DataBaseAdapter(this);
		SharedPre.save(context, "isRuning", "false");
		parentScrollView = (ScrollView) findViewById(R.id.parentScrollView);
		//title
		title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		
		title_bar_left.setVisibility(View.GONE);
		logoimg = (ImageView) findViewById(R.id.logoimg);
		logoimg.setOnClickListener(this);
		Common.setLogImg(logoimg);
		ImageView title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);
		final TextView tile = (TextView) findViewById(R.id.titleTxt);
		tile.setText("登录");
		tile.setOnClickListener(this);
		mEdTexAccountNumber = (EditText) findViewById(R.id.account_number);
	
		textview_username = (TextView) findViewById(R.id.textview_username);
		textview1_username = (TextView) findViewById(R.id.textview1_username);
		headlayout = (RelativeLayout) findViewById(R.id.headlayout);
		textview_username.setOnClickListener(this);
		title_bar_left.setOnClickListener(this);
		textview1_username.setOnClickListener(this);
		headlayout.setOnClickListener(this);
		//登录
		mEdTexPassword = (EditText) findViewById(R.id.password_txt);
		mBtLogin = (Button) findViewById(R.id.login);
		mBtLogin.setOnClickListener(this);
		mBtsysLogin = (Button) findViewById(R.id.syslogin);
		mBtsysLogin.setOnClickListener(this);
		Button mBtRegister = (Button) findViewById(R.id.button_register);
		mBtRegister.setOnClickListener(this);
		Button mBtForget = (Button) findViewById(R.id.button_forget_password);
		mBtForget.setOnClickListener(this);

		
		//是否删除数据
		
		Intent intent = getIntent();
		// In this mode user_account and user_pwd come from the intent extras, so the dialog's OK
		// button can call checkData() without reading the text fields.
		if (intent.getStringExtra("isType")!=null && intent.getStringExtra("isType").equals("0")) {
			isDele=false;
			user_account=intent.getStringExtra("name");
			user_pwd=intent.getStringExtra("pwd");
			try {
				// Any database exception here is swallowed, so the wipe continues even if the
				// friend table cannot be read.
				if (dataBaseAdapter.queryFriendAll()!=null) {
					dataBaseAdapter.deleteFrindAll();
				}
			} catch (Exception e) {
			}
			SharedPre.save(LoginAcitvity.this, SharedPre.MOBILE, null);
			SharedPre.save(LoginAcitvity.this, SharedPre.user_pwd, null);
			SharedPre.save(LoginAcitvity.this, SharedPre.user_pn, null);
			USERPN = null;
			USERACCOUNT = null;
			USERPWD = null;
			DATETIME = null;
			stopService(new Intent(LoginAcitvity.this,
					ReceiverService.class));

			// Code 4 only makes the handler dismiss a wait dialog if one exists; no other branch
			// runs for it.
			handler.sendEmptyMessage(4);
			
			 showDeleDialog();
			
		}else {
			isDele=true;
			SharedPre.save(LoginAcitvity.this,SharedPre.user_status,"false");
			// Count 1 makes MyThread run the AutoUpdate check instead of a login.
			showProgressDialog(1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_username:
			// Each step advances only from the step before it, so the labels must be tapped in
			// order: textview_username, then textview1_username, then the title.
			if (backstage_status == -1) {
				backstage_status = 0;
			}
			break;
		case R.id.textview1_username:
			if (backstage_status == 0) {
				backstage_status = 1;
			}
			break;
		case R.id.button_forget_password:
			startActivity(new Intent(LoginAcitvity.this,
					ForgetPasswordActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.button_register:
			startActivity(new Intent(LoginAcitvity.this,
					RegisterActivity.class));
			break;
		case R.id.titleTxt:
			if (backstage_status == 1) {
				new BackstageChangeAddress(LoginAcitvity.this);
			}
			// Any title tap resets the sequence, whether or not the address screen opened, so the
			// sequence must be restarted.
			backstage_status = -1;
			break;
		case R.id.login:
			backstage_status = -1;
			login_method();
			break;
		case R.id.syslogin:
			Intent intent = new Intent();
			intent.setClass(LoginAcitvity.this, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("name", "登录");

			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击登录时触发事件
	 */
	private void login_method() {
		// Runs before validation so that push registration can already start; MyThread later waits
		// for Common.ClientID to become non-empty.
		ClientID();
		mNumber = mEdTexAccountNumber.getText();
		mPass = mEdTexPassword.getText();
		
		// Checks order: only account empty, only password empty, both empty; each shows its own
		// toast and stops without a network call.
		if (mNumber.length() == 0 && mPass.length() != 0) {
			Toast.makeText(LoginAcitvity.this, R.string.login_nError,
					Toast.LENGTH_SHORT).show();
			return;

		} else if (mNumber.length() != 0 && mPass.length() == 0) {
			Toast.makeText(LoginAcitvity.this, R.string.login_pError,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (mNumber.length() == 0 && mPass.length() == 0) {
			Toast.makeText(LoginAcitvity.this, R.string.login_nullError,
					Toast.LENGTH_SHORT).show();
			return;
		}
		user_account = mNumber.toString();
		user_pwd = mPass.toString();
		
		
		checkData();
	}

	// 验证数据网络
	private void checkData() {
		// The wait dialog and login thread start only when a network connection is reported;
		// otherwise just a toast is shown.
		boolean isFlag = web.isNetworkConnected(this);
		if (isFlag) {
			showProgressDialog(0);
		} else {

			Toast.makeText(LoginAcitvity.this, R.string.network_exception,
					Toast.LENGTH_SHORT).show();
		}
	}

	// ClientID
	private void ClientID() {
		// Push metadata is read and the push SDK initialized only while no ClientID is saved; once
		// one is saved it is reused directly.
		if (SharedPre.get(LoginAcitvity.this, "ClientID")==null) {
			String packageName = getApplicationContext().getPackageName();
			ApplicationInfo appInfo;
			try {
				appInfo = getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				if(appInfo.metaData != null){
					Common.appid=appInfo.metaData.getString("PUSH_APPID");
					Common.appsecret=appInfo.metaData.getString("PUSH_APPSECRET");
					// Read with get() and toString() rather than getString(), so a value the
					// manifest stored as a number is still accepted.
					Common.appkey=appInfo.metaData.get("PUSH_APPKEY")!=null?appInfo.metaData.get("PUSH_APPKEY").toString():null;
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			
			 // 注册 SDK 服务
			 PushManager.getInstance().initialize(this);
		}
	
		if (SharedPre.get(context, "ClientID")!=null) {
			Common.ClientID=SharedPre.get(context, "ClientID");
		}else {
			// Empty string rather than null, which MyThread's wait loop treats the same as "not
			// yet available".
			Common.ClientID="";
		}
	}

	private void showProgressDialog(int count) {
		// Stored in the dialog field before the thread starts, so the handler can dismiss it
		// whatever result arrives.
		dialog=Common.showWaitDialog(LoginAcitvity.this, getResources().getString(R.string.wait));
		MyThread myThread = new MyThread(count);
		myThread.start();
	}
	LoadingDialog dialog;
	/**
	 * Runs one job chosen by its count: 0 performs the login sequence, 1 runs the update check;
	 * both end by messaging the handler.
	 */
	class MyThread extends Thread {

		int indext = 0;

		public MyThread(int count) {
			indext = count;
		}

		@Override
		public void run() {
			if (indext == 0) {
				boolean isConnet=true;
				int waits=0;
				// 等待推送服务返回 ClientID, 至多半分钟
				while (isConnet) {
					if (Common.ClientID !=null && !"".equals(Common.ClientID)) {
						break;
					}else {
						// Waits checks are counted so the thread gives up when waits reaches 7,
						// after six 5-second sleeps, about 30 seconds; it also gives up early if
						// the activity is finishing.
						if (++waits>6 || isFinishing()) {
							handler.sendEmptyMessage(MESSAGE_FAIL);
							return;
						}
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				SharedPre.save(LoginAcitvity.this,"ClientID", Common.ClientID);
				// Reply values: null or "null" or "0" mean bad credentials, "100" maps to code 8,
				// "error" maps to 9, anything else is a comma-separated session record.
				String str = web.CustomerLogin(user_account, user_pwd, Common.ClientID, SERVICE_TICKETS);
				Message msg = new Message();
				try {
					if (str != null && !str.equals("null")) {
						if (str.equals("0")) {
							msg.what = MESSAGE_FALSE;
						}else if (str.equals("100")) {
							msg.what = 8;
						}else if (str.equals("error")) {
							msg.what = 9;
						}else {
							Common.systemPrint("_str=" + str);
							//{PN} 返回的数据否者逗号隔开
							String[] date = str.split(",");
							pn = date[0];
							//给usePn赋值
							USERPN=pn;
							USERACCOUNT=user_account;
							USERPWD=user_pwd;
							Common.PROJECT_SN=date[2];
							DATETIME=date[3];
							SharedPre.save(LoginAcitvity.this,
									SharedPre.user_pn, pn);
							SharedPre.save(LoginAcitvity.this,
									SharedPre.MOBILE, user_account);
							SharedPre.save(LoginAcitvity.this, SharedPre.user_account,
									date[1]);
							SharedPre.save(LoginAcitvity.this, "DateTime",
									date[3]);
							SharedPre.save(LoginAcitvity.this,
									SharedPre.user_pwd, user_pwd);
							SharedPre.save(LoginAcitvity.this,
									"PROJECT_SN", Common.PROJECT_SN);
						
							// The session is saved and marked true before the friend list is
							// fetched, so it stays saved even if that fetch then fails.
							SharedPre.save(LoginAcitvity.this, SharedPre.user_status,"true");
							
							
							String friendData;
							

							friendData = web.GetFriend(pn);
							
							// A null friendData throws here and ends as MESSAGE_FAIL; "0" means no
							// friends and still counts as success.
							if (friendData.equals("0")) {
								// 没有好友
								msg.what = MESSAGE_SECCESS;
							}else if (friendData.equals("100")) {
								msg.what = 8;
							}else if (friendData.equals("error")) {
								msg.what = 9;
							}else {
								// Existing friends are deleted before inserting, so the table
								// holds only the latest server list.
								if (dataBaseAdapter.queryFriendAll()!=null) {
									dataBaseAdapter.deleteFrindAll();

								}
								JSONArray jsonArray=new JSONArray(friendData);

								dataBaseAdapter.insertContacts(jsonArray);
								
								msg.what = MESSAGE_SECCESS;
							}
						}
					} else {
						msg.what = MESSAGE_FALSE;
					}
				} catch (Exception e) {
					msg.what = MESSAGE_FAIL;
					e.printStackTrace();
				}
				// Exactly one message leaves this branch, unless the wait loop already returned
				// with MESSAGE_FAIL.
				handler.sendMessage(msg);
			}else if (indext == 1) {
				//检查是否需要更新
			
			    new AutoUpdate(LoginAcitvity.this);
				// Sent after AutoUpdate is constructed so the startup wait dialog is dismissed.
				handler.sendEmptyMessage(4);
			}

			super.run();
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views and start
	 * activities; every message first dismisses the wait dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog!=null) {
				dialog.dismiss();
			}
			
			Common.systemPrint("-------"+msg.what);
			switch (msg.what) {
			// pn and user_pwd were set by the worker thread before it posted this message.
			case MESSAGE_SECCESS:
				Intent intent = new Intent(LoginAcitvity.this,
						MainActivity1.class);
				intent.putExtra("pn", pn);
				intent.putExtra("pwd", user_pwd);
				startActivity(intent);
				finish();
				break;
			case MESSAGE_FALSE:
				// Every failure branch stops the push service before showing its toast.
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginAcitvity.this, R.string.login_npError,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_FAIL:
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginAcitvity.this, R.string.network_exception,
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginAcitvity.this, R.string.login_qxError,
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginAcitvity.this, R.string.network_dataError,
						Toast.LENGTH_SHORT).show();
				break;
			case 10:
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginAcitvity.this, R.string.network_dataError,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_FAIL+1:
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Saves the remember-me choice as "1" or "0" under user_isremember.
	 */
	class listener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {

				SharedPre.save(LoginAcitvity.this,SharedPre.user_isremember,"1");
			} else {

				SharedPre.save(LoginAcitvity.this,SharedPre.user_isremember,"0");
			}
		}

	}
	 boolean isShow=false;
	/**
	 * Only OK retries: it refreshes the client ID and runs the network check with the credentials
	 * taken from the intent; cancel and close just dismiss the dialog.
	 */
	private void showDeleDialog() {
		final  Dialog dialogs = new Dialog(LoginAcitvity.this, R.style.dialog);
		dialogs.setContentView(R.layout.activity_message);
		dialogs.setCancelable(true);
		dialogs.setCanceledOnTouchOutside(false);
		ImageView close=(ImageView) dialogs.findViewById(R.id.closeImg);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
		Button btnok = (Button) dialogs.findViewById(R.id.button_ok);
		Button btnno=(Button) dialogs.findViewById(R.id.button_cancel);
		
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClientID();
				checkData();
				dialogs.dismiss();
			}
		});
		btnno.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
		dialogs.show();
	}
	/**
	 * False only when started with isType "0"; onKeyDown reads it to decide whether back wipes all
	 * local data.
	 */
	boolean isDele=true;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database and any wait dialog that is still showing when the activity goes
		// away.
		if (dataBaseAdapter!=null) {
			dataBaseAdapter.close();
		}
		if (dialog!=null) {
			dialog.dismiss();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The scanned result is only logged; no login is done with it.
			if (resultCode == RESULT_OK) { // 处理扫描结果
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				Common.systemPrint("------" + scanResult);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Full local reset: clears every preference, session field and database row, then restores a
	 * few defaults.
	 */
	private  void deleData() {
		// Read before clear so the service address can be written back afterwards and survives the
		// reset.
		String user_ad_array = SharedPre.get(this,SharedPre.user_service_address);
		Common.systemPrint("==lodiaog_staus=="+user_ad_array);
		SharedPre.clear(this);
		USERPN=null;
		USERACCOUNT=null;
		USERPWD=null;
		DATETIME=null;

		try {
			dataBaseAdapter.deleteAll();
		} catch (Exception e) {
		}

		new SaveIntoSharePreferences().save(0,this);
		SharedPre.save(this, SharedPre.lodiaog_staus, "1");
		LODIAOG_STAUS="1";
		SharedPre.save(this, SharedPre.power_saving_status, "1");
		SharedPre.save(this, SharedPre.user_service_address, user_ad_array);
		Common.ARRAY_URL=null;
		Common.UPDATEAPK_URL=null;
		Common.IMAGE_URL=null;
		Common.logImg=null;
		Common.welcomImg=null;
		// PROJECT_SN is written back from Common, so the last project SN outlives the clear.
		SharedPre.save(this, "PROJECT_SN",Common.PROJECT_SN);
		if (MainActivity1.instances!= null) {
			MainActivity1.instances.finish();
		}
		PushManager.getInstance().stopService(getApplicationContext());
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			
			// In wipe mode, back erases all data and ends the process; otherwise it only stops the
			// push service before finishing.
			if (!isDele) {
				deleData();
				System.exit(0);
			}else {
				PushManager.getInstance().stopService(getApplicationContext());
			}
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();

	}
}
