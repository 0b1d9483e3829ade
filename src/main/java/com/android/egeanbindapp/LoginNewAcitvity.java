/*
 * Drives a login screen with two paths into the app: a phone number plus an SMS verification code,
 * or a scanned wristband QR code. Clicks on the UI thread validate input, then start MyThread
 * workers that call WebService off the main thread. Each worker reports back to the handler with
 * an integer result code. The handler dismisses the wait dialog, shows a toast, runs the code
 * countdown, or opens MainActivity. Fields such as mPhoneNumber, newyzm, isOncik, pn and id are
 * shared between these two threads. The login result is written to SharedPre and to the USERPN,
 * USERACCOUNT and DATETIME fields.
 */
package com.android.egeanbindapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autoUpdate.AutoUpdate;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.tool.BackstageChangeAddress;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.MessageReceiver;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginNewAcitvity extends BaseActivity implements View.OnClickListener {

	/**
	 * Public and static, unlike the other views, so code outside this instance can reach the
	 * verification-code field; case 28 of the handler also fills it from a message's "yzm" extra.
	 */
	public static EditText mEdTexYzm;
	private Button mYzmBtn, mBtLogin, mBtsysLogin;
	private String user_account, user_pwd;
	private EditText mEdTexPhoneNumber;
	private String mPhoneNumber, mPhoneYzm;
	private WebService web;
	private DataBaseAdapter dataBaseAdapter;
	/**
	 * Assigned here but never read by the code shown.
	 */
	private String is_remember = "0";
	private final int MESSAGE_SECCESS = 1;
	private final int MESSAGE_FALSE = 2;
	private final int MESSAGE_FAIL = 3;
	LoadingDialog dialog;
	boolean isShow = false;
	/**
	 * True when the code button may start a new request. It turns false while a request or the
	 * 60-second countdown is running, which blocks repeated taps.
	 */
	boolean isOncik = true;
	/**
	 * The verification code returned by the server; the login button requires the typed code to
	 * equal it exactly. It stays null until a fetch succeeds, so login is refused before any code
	 * has been sent.
	 */
	private String newyzm = null;
	private LinearLayout sysLogin;
	/**
	 * Static, so the hidden-menu tap sequence survives recreation of the activity; -1 means idle,
	 * 0 means the first label was tapped, 1 means both labels were tapped in order.
	 */
	private static int backstage_status = -1;
	/**
	 * Filled from the server's user record (pn) or from the scanned code (id), then passed to
	 * MainActivity when message 1 arrives.
	 */
	private String pn, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new_layout);
		web = new WebService(LoginNewAcitvity.this);
		dataBaseAdapter = new DataBaseAdapter(LoginNewAcitvity.this);
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setImageResource(R.drawable.haed_back);
		backImg.setOnClickListener(this);
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("开始");
		titleTxt.setOnClickListener(this);
		mBtLogin = (Button) findViewById(R.id.login);
		mBtLogin.setOnClickListener(this);
		TextView textview_username = (TextView) findViewById(R.id.textview_username);
		TextView textview1_username = (TextView) findViewById(R.id.textview1_username);
		textview_username.setOnClickListener(this);
		textview1_username.setOnClickListener(this);

		sysLogin = (LinearLayout) findViewById(R.id.sysLogin);
		sysLogin.setOnClickListener(this);// 扫描登陆

		mEdTexPhoneNumber = (EditText) findViewById(R.id.account_number);
		mEdTexYzm = (EditText) findViewById(R.id.phoneyzmtxt);
		mYzmBtn = (Button) findViewById(R.id.yzmBtn);
		mYzmBtn.setOnClickListener(this);
		// Any edit to the phone number discards the fetched code and clears the code field. A code
		// sent to an earlier number therefore can never log in a different one.
		mEdTexPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newyzm = null;
				mEdTexYzm.setText("");
				mEdTexPhoneNumber.getText().length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Listens for incoming SMS broadcasts with a raised priority; ordered broadcasts reach
		// higher-priority receivers first. The receiver is unregistered in onDestroy, so the two
		// calls must stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(997);
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver, intentFilter);

		// 检查更新
		MyThread active = new MyThread(1);
		active.start();

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 依次点击两个标签后再点标题，打开后台地址设置
		case R.id.textview_username:
			// The states only move forward: -1 to 0 here, 0 to 1 below. Tapping the labels in the
			// wrong order leaves the state where it was.
			if (backstage_status == -1) {
				backstage_status = 0;
			}
			break;
		case R.id.textview1_username:
			if (backstage_status == 0) {
				backstage_status = 1;
			}
			break;
		case R.id.backImg:
			finish();
			break;
		case R.id.titleTxt:
			// The title tap always resets the state to -1, whether or not it opened the dialog, so
			// the sequence must be repeated each time.
			if (backstage_status == 1) {
				new BackstageChangeAddress(LoginNewAcitvity.this);
			}
			backstage_status = -1;
			break;
		case R.id.login:
			backstage_status = -1;
			// Requests the push client ID now, because login() later polls Common.ClientID and
			// gives up after about 30 seconds without it.
			Common.ClientID(this);
			if (mEdTexPhoneNumber.getText().length() == 0) {
				showToast(R.string.register_phone_null);
				return;
			} else {
				mPhoneNumber = mEdTexPhoneNumber.getText().toString();
				// A non-empty number shorter than 11 characters is rejected; longer input passes
				// this check unchanged.
				if (mPhoneNumber.length() > 0 && mPhoneNumber.length() < 11) {
					showToast(R.string.register_phone_check);
					return;
				}
			}
			if (mEdTexYzm.getText().length() == 0) {
				showToast(R.string.regist_phoneyzm_txt);
				return;
			}else {
				mPhoneYzm = mEdTexYzm.getText().toString();
				if(!mPhoneYzm.equals(newyzm)){
					showToast(R.string.register_phonem_check);
					return;
				}
			}
			// If the countdown is still running, it stops the repeating runnable and restores the
			// button, so the countdown cannot keep ticking after login has started.
			if (!isOncik) {
				handler.removeCallbacks(runnable);
				mYzmBtn.setText(R.string.regist_hphoneyzms_txt);
				isOncik = true;
				recLen = 60;
			}
			final boolean isNetWork = web.isNetworkConnected(LoginNewAcitvity.this);
			if (isNetWork) {
				// Index 0 runs Registration and then login(0) in the background. The dialog
				// created in showProgressDialog is closed by the next handler message.
				showProgressDialog(0);
			} else {
				showToast(R.string.network_exception);
			}

			break;
		case R.id.yzmBtn:
			if (isOncik) {
				newyzm=null;
				if (mEdTexPhoneNumber.getText().length() == 0) {
					showToast(R.string.register_phone_null);
					return;
				} else {
					mPhoneNumber = mEdTexPhoneNumber.getText().toString();
					if (mPhoneNumber.length() > 0 && mPhoneNumber.length() < 11) {
						showToast(R.string.register_phone_check);
						return;
					}
				}
				// Set false before the network check so a second tap during the request is
				// ignored. It is set back to true when there is no network, so the user can retry.
				isOncik = false;
				final boolean flags = web.isNetworkConnected(LoginNewAcitvity.this);
				if (flags) {
					showProgressDialog(2);
				} else {
					isOncik = true;
					showToast(R.string.network_exception);
				}
			}
			// Runs even when a countdown is active, so a tap during the countdown only moves focus
			// to the code field.
			mEdTexYzm.requestFocus();
			break;
		case R.id.sysLogin:// 扫描登录
			Intent intent1 = new Intent();
			intent1.setClass(this, CaptureActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 1 is what onActivityResult matches to handle the scanned text.
			startActivityForResult(intent1, 1);
			break;
		}
	}

	/**
	 * Shows the shared wait dialog, then starts the worker for index i. The handler dismisses the
	 * dialog when the worker posts its result.
	 */
	private void showProgressDialog(int i) {
		dialog = Common.showWaitDialog(LoginNewAcitvity.this, getResources().getString(R.string.wait));

		MyThread registThread = new MyThread(i);
		registThread.start();

	}

	/**
	 * Reposts itself every second and sends message 11 on each tick. It keeps running until
	 * removeCallbacks stops it: on login, when the countdown reaches zero, or on a failed fetch.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, 1000);
			Message message = new Message();
			message.what = 11;
			handler.sendMessage(message);

		}
	};
	/**
	 * Seconds left on the code button. Every path that stops the countdown resets it to 60.
	 */
	int recLen = 60;
	/**
	 * Set true by message 15 (wristband not activated) and sent to MainActivity as the string
	 * "true" or "false". Worker 4 clears it before each scan login.
	 */
	boolean isNew = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 35 keeps the dialog open, because it immediately starts another login round
			// (worker index 3) that still needs the dialog.
			if (dialog != null && msg.what != 35) {
				dialog.dismiss();
			}
			Common.systemPrint("-------"+ msg.what);
			switch (msg.what) {
			case 0:// 验证码获取成功
				// A successful code fetch starts the countdown one second later. The first tick
				// then moves the button from 60 to 59 seconds.
				handler.postDelayed(runnable, 1000);
				break;

			case 1:

				Intent intent = new Intent(LoginNewAcitvity.this,MainActivity.class);
				intent.putExtra("pn", pn);
				intent.putExtra("pwd", user_pwd);
				intent.putExtra("id", id);
				intent.putExtra("isNew", String.valueOf(isNew));

				startActivity(intent);
				finish();
				break;
			case 2:// 账号错误
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginNewAcitvity.this, R.string.login_npError, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_FAIL:// 网络异常
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginNewAcitvity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				showToast(R.string.user_noErrors);
				break;
			case 7:
				showToast(R.string.user_fnoErrors);
				break;
			case 8:// 权限不够
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginNewAcitvity.this, R.string.login_qxError, Toast.LENGTH_SHORT).show();
				break;
			case 9:
				PushManager.getInstance().stopService(getApplicationContext());
				showToast(R.string.network_dataError);
				break;

			case 10:
				PushManager.getInstance().stopService(getApplicationContext());
				Toast.makeText(LoginNewAcitvity.this, R.string.network_dataError, Toast.LENGTH_SHORT).show();
				break;

			case 11:
				recLen--;
				// For example, after 60 ticks recLen goes 1 to 0, the runnable is removed, and the
				// button becomes clickable again with recLen back at 60.
				mYzmBtn.setText(recLen + "秒");
				if (recLen == 0) {
					handler.removeCallbacks(runnable);
					mYzmBtn.setText(R.string.regist_hphoneyzm_txt);
					isOncik = true;
					recLen = 60;
				}
				break;

			case 12:// 获取验证码失败
				showToast("获取验证码失败");
				// Only resets the button if a request was in flight. It does not touch the
				// runnable, since a failed fetch never started it.
				if (!isOncik) {
					mYzmBtn.setText(R.string.regist_hphoneyzmsc_txt);
					isOncik = true;
					recLen = 60;
				}

				break;
			case 13:
				PushManager.getInstance().stopService(getApplicationContext());
				showToast("登录失败,请联系客服");
				break;
			case 14:
				PushManager.getInstance().stopService(getApplicationContext());
				showToast("登录失败,请联系客服");
				break;

			case 15:// 该手环未被激活
				isNew = true;
				// Only sets the flag and warns the user; nothing here navigates on this code.
				Common.showToast(LoginNewAcitvity.this, "手环未激活,请输入手机号码验证激活！",Toast.LENGTH_LONG);
				break;
			case 18:// 该手机号发送验证码频繁，请稍后再发！
				showToast("该手机号发送验证码频繁,请稍后再发！");
				break;
			case 19:// 该手机号发送验证码过多，请稍后再发！
				showToast("该手机号发送验证码过多,请稍后再发！");
				break;
			case 20:// 短信发送失败
				showToast("短信发送失败,请确认手机号码是否输入正确！");
				break;
			case 22:// 该手环已被锁定！
				showToast("该手环已被锁定");
				break;
			case 27:// 该手环不存在
				showToast("该手环不存在");
				break;
			case 28:// 短信自动获取验证码
				String yzm = msg.getData().getString("yzm");
				mEdTexYzm.setText(yzm);
				mEdTexYzm.setSelection(mEdTexYzm.getText().length());
				break;
			case 29:// 该手环已被绑定
				showToast("该手环已被绑定");
				break;
			case 30:// 该手环已被停用
				showToast("该手环已被停用");
				break;
			case 31:// 密码或账号不正确！
				showToast(R.string.user_npError);
				break;
			case 32:// 网络异常
				showToast(R.string.network_exception);
				break;
			case 33:// 无数据
				showToast(R.string.oracle_no_data);
				break;
			case 35:// 重新连接数据
				MyThread thread = new MyThread(3);
				thread.start();
				break;
			case 38:// 账号与手环不属于同一项目
				showToast("账号与手环不属于同一项目");
				break;
			}

		}
	};

	/**
	 * 显示Toast
	 * */
	private void showToast(int resources) {
		Common.showToast(LoginNewAcitvity.this, getResources().getString(resources),
				Toast.LENGTH_SHORT);
	}

	private void showToast(String resources) {
		Common.showToast(LoginNewAcitvity.this, resources, Toast.LENGTH_SHORT);
	}

	/**
	 * One thread per request; indext selects the job: 0 register then log in, 1 update check, 2
	 * fetch SMS code, 3 retry login, 4 log in from a scanned code. Each job posts exactly one
	 * result code to the handler, except job 1.
	 */
	class MyThread extends Thread {

		int indext = 0;

		public MyThread(int indext) {
			super();
			this.indext = indext;
		}

		@Override
		public void run() {

			if (indext == 0) {
				Message msg = new Message();
				try {

					String _str = web.Registration(mPhoneNumber, SERVICE_TICKETS);
					if (_str != null) {

						// Only a reply starting with "0" or "6" goes on to the real login. Every
						// other reply, a null reply or an exception becomes 13, the generic
						// "contact support" failure.
						if (_str.startsWith("0") || _str.startsWith("6")) {
							msg.what = login(0);
						} else {
							msg.what = 13;
						}

					} else {
						msg.what = 13;
					}

				} catch (Exception e) {
					msg.what = 13;
					e.printStackTrace();

				}
				handler.sendMessage(msg);
			} else if (indext == 1) {
				new AutoUpdate(LoginNewAcitvity.this);
				handler.sendEmptyMessage(4);
			} else if (indext == 2) {
				Message msg = new Message();
				try {
					// Maps the server reply to a message code. "9", "2", "100", "error…", null and
					// exceptions give 12 (fetch failed); "-1" gives 20, "3" gives 18, "4" gives
					// 19. Any reply longer than 3 characters that does not start with "error" is
					// the code itself.
					String _str = web.LoginByIDCode(mPhoneNumber, SERVICE_TICKETS);
					if (_str != null) {
						if (_str.equals("9")) {
							msg.what = 12;
							// isOncik is reset here on the worker thread as well as in the
							// handler. Either way the button can be used again after a failure.
							isOncik = true;
						} else if (_str.equals("2")) {
							msg.what = 12;
							isOncik = true;
						} else if (_str.equals("-1")) {
							msg.what = 20;
							isOncik = true;
						} else if (_str.equals("3")) {
							msg.what = 18;
							isOncik = true;
						} else if (_str.equals("4")) {
							msg.what = 19;
							isOncik = true;
						} else if ((_str.length() > 3) && !_str.startsWith("error")) {
							msg.what = 0;
							// Stored before the message is sent, so by the time the countdown
							// starts the login button can already compare against it.
							newyzm = _str;
						}else if(_str.equals("100")){
							// Resets the shared service ticket before the next request, then
							// reports the fetch as failed.
							SERVICE_TICKETS = "SERVICE_TICKET_PLACEHOLDER";
							msg.what = 12;
							isOncik = true;
						}else if(_str.startsWith("error")){
							msg.what = 12;
							isOncik = true;
						}
					} else {
						msg.what = 12;
						isOncik = true;
					}

				} catch (Exception e) {
					msg.what = 12;
					isOncik = true;
				}
				handler.sendMessage(msg);
			} else if (indext == 3) {
				Message msg = new Message();
				// login(1) differs from login(0) only in that a "0" reply becomes 15 (not
				// activated) instead of 13.
				int i = login(1);
				msg.what = i;
				handler.sendMessage(msg);
			} else if (indext == 4) {
				isNew = false;
				Message message = new Message();
				try {
					// 等待客户端ID, 至多半分钟
					boolean isConnet = true;
					int waits = 0;
					while (isConnet) {
						final String clientId = Common.ClientID;
						if (clientId == null || "".equals(clientId)) {
							// Checks at most seven times with 5-second sleeps between them, about
							// 30 seconds in total. It also stops early if the activity is
							// finishing, posting MESSAGE_FAIL (3).
							if (++waits > 6 || isFinishing()) {
								handler.sendEmptyMessage(MESSAGE_FAIL);
								return;
							}
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						} else {
							isConnet = false;
						}

					}
					final String value = web.UserLoginByBindQR(mPhoneNumber, Common.ClientID, SERVICE_TICKETS);
					if (value != null) {
						// Reply mapping: "1" gives 15, "5" gives 22, "3" and "0" give 30. "-1",
						// "9", "4", "100", "error…", null and exceptions all give 27. A longer
						// reply is the user record.
						if (value.equals("1")) {
							message.what = 15;
						} else if (value.equals("-1")) {
							message.what = 27;
						} else if (value.equals("5")) {
							message.what = 22;
						} else if (value.equals("3")) {
							message.what = 30;
						} else if (value.equals("0")) {
							message.what = 30;
						} else if (value.equals("9")) {
							message.what = 27;
						} else if (value.equals("4")) {
							message.what = 27;
						} else if(value.equals("100")){
							SERVICE_TICKETS = "SERVICE_TICKET_PLACEHOLDER";
							message.what = 27;
						}else if(value.startsWith("error")){
							message.what = 27;
						}else if (!value.startsWith("error") && (value.length() > 5)) {
							// Splits at the last ']'. For example, "[{...}]abc" gives json_1 =
							// "[{...}]" and json_2 = "abc"; the trailing part is saved as
							// DateTime.
							String json_1 = value.substring(0, value.lastIndexOf("]") + 1);
							String json_2 = value.substring(value.lastIndexOf("]") + 1, value.length());
							Common.systemPrint(json_1 + ",,," + json_2);
							JSONArray jsonArray = new JSONArray(json_1);
							JSONObject obj = jsonArray.getJSONObject(0);
							pn = obj.getString("PN");
							user_account = obj.getString("CUSTEMER_ACCOUNT");
							USERPN = pn;
							// Here mPhoneNumber holds the 12-character scanned ID set in
							// onActivityResult, not a typed phone number.
							USERACCOUNT = mPhoneNumber;
							DATETIME = json_2;

							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_pn, pn);
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_account, user_account);
							SharedPre.save(LoginNewAcitvity.this,"DateTime", json_2);
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_status, "true");
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_name, obj.getString("CUSTOMER_NAME"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.MOBILE, obj.getString("MOBILE"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.ID_NUMBER, obj.getString("ID_NUMBER"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.BIRTHDAY, obj.getString("BIRTHDAY"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.SEX, obj.getString("SEX"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.ADDRESS, obj.getString("ADDRESS"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.IMAGE_NAME,obj.getString("PICTURE_NAME"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cp1, obj.getString("CP1"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.relation1, obj.getString("RELATION_1"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cptel1, obj.getString("CPTEL1"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cp2, obj.getString("CP2"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.relation2, obj.getString("RELATION_2"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cptel2, obj.getString("CPTEL2"));
							// Any missing key makes getString throw, and the catch turns the whole
							// login into 27. Keys saved before the failing one stay saved.
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_id, obj.getString("MCARD_NO"));
							message.what = 1;
						}
					} else {
						message.what = 27;
					}
				} catch (Exception e) {
					message.what = 27;
				}
				handler.sendMessage(message);

			}
			super.run();

		}
	}

	/**
	 * Runs on a worker thread. It returns a handler code: 1 on success after saving the profile,
	 * 15 or 13 for a "0" reply depending on indext, MESSAGE_FAIL if no client ID appears, and 13
	 * for every other case.
	 */
	private int login(int indext) {
		int mse = 13;
		try {

					// 等待客户端ID, 至多半分钟
					boolean isConnet = true;
					int waits = 0;
					while (isConnet) {
						final String clientId = Common.ClientID;
						if (clientId == null || "".equals(clientId)) {
							if (++waits > 6 || isFinishing()) {
								return MESSAGE_FAIL;
							}
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						} else {
							isConnet = false;
						}

					}
					// Common.ClientID is read again here instead of reusing clientId, so a value
					// updated during the wait is the one sent.
					final String _strs = web.Login(mPhoneNumber, Common.ClientID, SERVICE_TICKETS);

					if (_strs != null) {

						if (_strs.equals("0")){
							if (indext == 1) {
								return 15;
							}
							return 13;
						}else if(_strs.startsWith("error")){
							return 13;
						}else if(_strs.equals("100")){
							SERVICE_TICKETS = "SERVICE_TICKET_PLACEHOLDER";
							return 13;
						}else if (!_strs.startsWith("error") && (_strs.length() > 5)) {

							// Same reply layout as the scan login: a JSON array whose first object
							// is the user, followed by a trailing string stored as DateTime.
							String json_1 = _strs.substring(0, _strs.lastIndexOf("]") + 1);
							String json_2 = _strs.substring(_strs.lastIndexOf("]") + 1, _strs.length());
							Common.systemPrint(json_1 + ",,," + json_2);
							JSONArray jsonArray = new JSONArray(json_1);
							JSONObject obj = jsonArray.getJSONObject(0);
							pn = obj.getString("PN");
							user_account = obj.getString("CUSTEMER_ACCOUNT");

							USERPN = pn;
							USERACCOUNT = mPhoneNumber;
							DATETIME = json_2;

							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_pn, pn);
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_account, user_account);
							SharedPre.save(LoginNewAcitvity.this,"DateTime", json_2);
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_status, "true");
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_name,obj.getString("CUSTOMER_NAME"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.MOBILE, obj.getString("MOBILE"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.ID_NUMBER, obj.getString("ID_NUMBER"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.BIRTHDAY, obj.getString("BIRTHDAY"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.SEX, obj.getString("SEX"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.ADDRESS, obj.getString("ADDRESS"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.IMAGE_NAME,obj.getString("PICTURE_NAME"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cp1, obj.getString("CP1"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.relation1,
									obj.getString("RELATION_1"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cptel1, obj.getString("CPTEL1"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cp2, obj.getString("CP2"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.relation2,
									obj.getString("RELATION_2"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.cptel2, obj.getString("CPTEL2"));
							SharedPre.save(LoginNewAcitvity.this,SharedPre.user_id,
									obj.getString("MCARD_NO"));


							// Only reached after every field above was read; a missing field
							// throws and falls through to 13.
							mse = 1;
						} else {
							mse = 13;
						}
					} else {
						mse = 13;
					}

		} catch (Exception e) {
			mse = 13;
			e.printStackTrace();
		}
		return mse;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:

			if (resultCode == RESULT_OK) {

				// Requests the push client ID before the scan login, which polls Common.ClientID
				// for up to about 30 seconds.
				Common.ClientID(LoginNewAcitvity.this);
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				String resultAdd = ChangeAddress.getShUrlAddress(this);
				// The scan must begin with the address returned by ChangeAddress.getShUrlAddress.
				// Anything else, or a cancelled scan with a null result, is rejected.
				if (result == null || !result.startsWith(resultAdd)) {
					showToast("请重新扫描云手环！");
					return;
				}
				result = result.replace(" ", "");
				Common.systemPrint("---result===" + result);
				// Spaces are removed first, then the text after the first '='. For example,
				// "<address>x=551234567890" gives start[1] = "551234567890". A further '=' would
				// split the value again and drop the rest.
				String start[] = result.split("=");
				mPhoneNumber = start.length > 1 ? start[1] : null;
				if (mPhoneNumber != null) {
					mPhoneNumber = mPhoneNumber.trim();
					// Accepts only a 12-character value beginning with "55". It becomes both the
					// login account and the id passed to MainActivity.
					if (mPhoneNumber.length() != 12 || !mPhoneNumber.startsWith("55")) {
						showToast("请重新扫描云手环！");
						return;
					}

					id = mPhoneNumber.trim();

				} else {
					showToast("请重新扫描云手环！");
					return;
				}
				final boolean isNetWork = web.isNetworkConnected(LoginNewAcitvity.this);
				if (isNetWork) {
					// Worker 4 polls the client ID, calls UserLoginByBindQR, and posts a single
					// result that dismisses this dialog.
					dialog = Common.showWaitDialog(context, context.getResources().getString(R.string.wait));
					MyThread curtTrackThread = new MyThread(4);
					curtTrackThread.start();
				} else {
					Message message = new Message();
					// Sent through the handler rather than shown directly, so the same "network
					// exception" toast and push-service stop apply as for a worker failure.
					message.what = MESSAGE_FAIL;
					handler.sendMessage(message);
				}

			}
			break;

		default:
			break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	private MessageReceiver receiver = new MessageReceiver();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the push service before closing, as the failed-login paths do. All other keys
		// return false and are left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			PushManager.getInstance().stopService(getApplicationContext());
			finish();
			return true;
		}
		return false;
	}

}
