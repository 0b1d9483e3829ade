/*
 * Lets the signed-in user change either the stored email or the mobile number, choosing the form
 * from the "tile" intent extra. Clicks validate input on the UI thread and then start a MyThread
 * whose index selects a web-service call. The thread maps the service's reply string to a message
 * code and posts it to mHandler, which dismisses the wait dialog and shows the result. A mobile
 * change first requests a code (index 2), which is kept in newyzm and starts a 60-second button
 * countdown. Submitting then verifies the code remotely (index 1), and on success mHandler runs
 * the actual update (index 3).
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView errortxt;
	private EditText seletext,phonetext,yzmtext;
	private Button yzmBtn;
	WebService webService;
	private ProgressDialog mProgressDialog;
	private LoadingDialog dialog;
	/**
	 * 0 selects the email form and 1 the mobile form. The same value becomes the MyThread index on
	 * submit, so email updates directly while mobile verifies its code first.
	 */
	private int isEmail = 0;
	private String pn,email,mobile,mstr_mobileyzm,title;
	/**
	 * True while a new code may be requested. It is set back after the countdown ends, after the
	 * number is edited, after a matching submit, and after a case-11 reply.
	 */
	boolean isOncik = true;
	/**
	 * The code the server returned for the current number. Submit compares the typed code against
	 * it, so it stays null until a request succeeds, and every edit of the number clears it.
	 */
	private String newyzm=null;   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo_layout);
		webService = new WebService(this);
		pn = SharedPre.get(ChangeInfoActivity.this,SharedPre.user_pn);
		title = getIntent().getStringExtra("tile");
		ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setVisibility(View.VISIBLE);
		title_bar_left.setOnClickListener(this);
		ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
		Common.setLogImg(logoimg);
		
		ImageView title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);
		
		TextView tile = (TextView) findViewById(R.id.titleTxt);
		tile.setText(title);
		TextView backTxt = (TextView) findViewById(R.id.backTxt);
		backTxt.setText("我");
		backTxt.setVisibility(View.VISIBLE);
		backTxt.setOnClickListener(this);
		Button button_send = (Button) findViewById(R.id.button_sends);
		button_send.setOnClickListener(this);
		
		errortxt = (TextView) findViewById(R.id.errortxt);
		seletext = (EditText) findViewById(R.id.seletext);
		phonetext = (EditText) findViewById(R.id.phonetxt);
		yzmtext = (EditText) findViewById(R.id.yzmtext);
		yzmBtn = (Button) findViewById(R.id.hqyzm_btn);
		if(title.equals("邮箱")){
			seletext.setVisibility(View.VISIBLE);
			isEmail = 0;
		}else{
			phonetext.setVisibility(View.VISIBLE);
			yzmtext.setVisibility(View.VISIBLE);
			yzmBtn.setVisibility(View.VISIBLE);
			isEmail = 1;
			phonetext.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Editing the number discards the earlier code and cancels a running
					// countdown, so a code sent to one number cannot be used for another.
					newyzm=null;
					yzmtext.setText("");
					errortxt.setText("");
					if(!isOncik){
						mHandler.removeCallbacks(runnable);
						yzmBtn.setText(R.string.regist_hphoneyzms_txt);
						yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
						isOncik = true;
						recLen = 60;
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});
		}
		yzmBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_bar_left:
		case R.id.backTxt:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.hqyzm_btn:
			// The guard is cleared before yzmData validates the input. If validation rejects the
			// number, the button stays blocked until the number is edited.
			if(isOncik){
				isOncik = false;
				yzmData();
			}

			break;
		case R.id.button_sends:
			if(isEmail == 0){
				email = seletext.getText().toString();
				if (email.length() == 0) {
					Toast.makeText(ChangeInfoActivity.this, R.string.regist_email, Toast.LENGTH_SHORT).show();
					break;
				}else if (email.length()>0&&!FileUtil.Matcher_Mail(email)) {
					Toast.makeText(ChangeInfoActivity.this, R.string.register_email_check, Toast.LENGTH_SHORT).show();
					break;
				}
							
			}else{
				mstr_mobileyzm = yzmtext.getText().toString();
				mobile = phonetext.getText().toString();
				if (mobile.length() == 0) {
					Toast.makeText(ChangeInfoActivity.this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
					break;
				}else if (mstr_mobileyzm.length() == 0) {
					Toast.makeText(ChangeInfoActivity.this, R.string.regist_phoneyzm_txt, Toast.LENGTH_SHORT).show();
					break;
				}
				Common.systemPrint(mstr_mobileyzm+","+newyzm);
				// The check is local against newyzm and happens before any network call. With no
				// code requested newyzm is null, so the check fails.
				if(!mstr_mobileyzm.equals(newyzm)){
					Toast.makeText(ChangeInfoActivity.this, R.string.register_phonem_check, Toast.LENGTH_SHORT).show();
					break;
				}
				if(!isOncik){
					mHandler.removeCallbacks(runnable);
					yzmBtn.setText(R.string.regist_hphoneyzms_txt);
					yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
					isOncik = true;
					recLen = 60;
				}
			}
			boolean flag = webService.isNetworkConnected(ChangeInfoActivity.this);
			if (flag) {
				showProgressDialog(isEmail);
			} else {
				Toast.makeText(ChangeInfoActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	

	private void yzmData() {
		
		if(phonetext.getText().length() == 0){
			Toast.makeText(this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
		}else if(phonetext.getText().length() > 0&& phonetext.getText().length()<11){
			Toast.makeText(this, R.string.register_phone_check, Toast.LENGTH_SHORT).show();
		}else{
			mobile = phonetext.getText().toString();
			boolean flag = webService.isNetworkConnected(this);
			if (flag) {
				dialog = Common.showWaitDialog(this, getResources().getString(R.string.wait));
				MyThread thread = new MyThread(2);
				thread.start();
			} else {
				Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 提示等待进度框
		private void showProgressDialog(int count) {
			dialog = Common.showWaitDialog(this, getResources().getString(R.string.wait));
			MyThread thread = new MyThread(count);
			thread.start();
		}
		
		/**
		 * Reposts itself every second and sends what 6 each time, so the countdown keeps ticking
		 * until removeCallbacks stops it.
		 */
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// handler自带方法实现定时器
				 mHandler.postDelayed(this, 1000);
				 Message msg=new Message();
				 msg.what=6;
				 mHandler.sendMessage(msg);
			}
	    };
	    
	    /**
	     * Each tick decrements before it shows the value, so the first label is 59 and the reset
	     * at 0 restores 60.
	     */
	    int recLen = 60;

		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, countdown ticks included, dismisses the wait dialog if one is
				// showing.
				if(dialog!=null){
					Common.cancelWaitDialog(ChangeInfoActivity.this,dialog);
				}
				switch (msg.what) {
				case 0:
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					Toast.makeText(ChangeInfoActivity.this, R.string.user_ok,Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(ChangeInfoActivity.this, R.string.user_noError,Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(ChangeInfoActivity.this, R.string.user_birthError,Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(ChangeInfoActivity.this, R.string.yzm_dataError,Toast.LENGTH_SHORT).show();
					break;
				case 6:
					recLen--;
					yzmBtn.setText( String.valueOf(recLen) + "秒");
					yzmBtn.setBackgroundResource(R.drawable.add_jujue);
					if (recLen == 0) {
			            mHandler.removeCallbacks(runnable);
			            yzmBtn.setText(R.string.regist_hphoneyzm_txt);
			            yzmBtn.setBackgroundResource(R.drawable.selector_btnbg );
			            isOncik = true;
			            recLen = 60;
					}
					
					break;
				case 2:
					if(!isOncik){
						errortxt.setText(R.string.mobile_error);
						yzmBtn.setText(R.string.regist_hphoneyzmsc_txt);
						yzmBtn.setBackgroundResource(R.drawable.add_jujue);
					}
					Toast.makeText(ChangeInfoActivity.this, R.string.mobile_error,Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// Reached when a code arrives; the first countdown tick comes one second
					// later.
					mHandler.postDelayed(runnable, 1000);

					break;
				case 7:
					Toast.makeText(ChangeInfoActivity.this, R.string.user_isNameError,Toast.LENGTH_SHORT).show();
					break;
				case 9:
					if(!isOncik){
						yzmBtn.setText(R.string.regist_hphoneyzmsc_txt);
						yzmBtn.setBackgroundResource(R.drawable.add_jujue);
					}
					Toast.makeText(ChangeInfoActivity.this, R.string.oracle_message,Toast.LENGTH_SHORT).show();
					break;
				case 10:
					Toast.makeText(ChangeInfoActivity.this, R.string.user_emailError,Toast.LENGTH_SHORT).show();
					break;
				case 11:
					// Replies that match no listed case land here, and this case re-enables the
					// code button.
					isOncik = true;
					Toast.makeText(ChangeInfoActivity.this, R.string.network_dataError,Toast.LENGTH_SHORT).show();
					break;
				case 12:
					// The server accepted the code, so the number update now runs as index 3 on a
					// new thread.
					boolean flag = webService.isNetworkConnected(ChangeInfoActivity.this);
					if (flag) {
						MyThread thread = new MyThread(3);
						thread.start();
					} else {
						Toast.makeText(ChangeInfoActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		
		class MyThread extends Thread {
			int index = 0;

			public MyThread(int count) {
				index = count;
			}

			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				// 未列出的返回码按数据异常处理
				msg.what = 11;
				if (index == 0) {
					// Email update: a reply of 0 also saves the new address locally, and 5, 3 and
					// 9 map to handler cases 1, 10 and 9.
					String _str = webService.modEmailByPn(pn, email,
							SERVICE_TICKETS);
					if (null != _str) {
						// 返回0表示成功
						if (_str.equals("0")) {
							SharedPre.save(ChangeInfoActivity.this,SharedPre.EMAIL,email);
							msg.what = 0;
						}
						else if (_str.equals("5")) {
							msg.what = 1;
						} 
						// 邮件已用
						else if (_str.equals("3")) {
							msg.what = 10;
						} 
						else if (_str.equals("9")) {
							msg.what = 9;
						}
					} else {
						msg.what = 11;
					}

					mHandler.sendMessage(msg);
				}else if(index == 3){
					// Mobile update: a reply of 0 saves the new number locally, and 5, 2 and 9 map
					// to cases 1, 2 and 9.
					String _str = webService.modMobileByPn(pn, mobile,
							SERVICE_TICKETS);
					if (null != _str) {
						// 返回0表示成功
						if (_str.equals("0")) {
							SharedPre.save(ChangeInfoActivity.this,SharedPre.MOBILE,mobile);
							msg.what = 0;
						}
						else if (_str.equals("5")) {
							msg.what = 1;
						} 
						else if (_str.equals("2")) {
							msg.what = 2;
						} 
						else if (_str.equals("9")) {
							msg.what = 9;
						}
					} else {
						msg.what = 11;
					}

					mHandler.sendMessage(msg);
				}else if (index == 2) {
					// A reply longer than five characters is taken as the code itself and starts
					// the countdown. 9 or null map to case 9 and 1 maps to case 2, and these keep
					// the button locked. isOncik and newyzm are written on this thread and read on
					// the UI thread.
					String _str = webService.addINFOCAPTCHARECORD(mobile, SERVICE_TICKETS);
					Common.systemPrint("_str="+_str);
					if (null != _str) {
						if (_str.equals("9")) {
							isOncik = false;
							msg.what = 9;
						}else if(_str.length()>5){
							newyzm = _str;
							msg.what = 5;
						}else if(_str.equals("1")){
							isOncik = false;
							msg.what = 2;
						}
					} else {
						isOncik = false;
						msg.what = 9;
					}

					mHandler.sendMessage(msg);
				}else if (index == 1) {
					// Only the typed code is sent. 2 or null mean a wrong code (case 4), 9 maps to
					// case 9, and any other reply counts as success and chains to case 12.
					String _str = webService.modINFOCAPTCHARECORD(mstr_mobileyzm, SERVICE_TICKETS);
					Common.systemPrint("_str="+_str);
					if (null != _str) {
						if (_str.equals("2")) {
							msg.what = 4;
						}
						else if (_str.equals("9")) {
							msg.what = 9;
						}else{
							msg.what = 12;
						}
					} else {
						msg.what = 4;
					}

					mHandler.sendMessage(msg);
				}
				
			}
		}

}
