/*
 * Changes a user's password through the web service, in one of two modes. In the logged-in mode
 * the user must type the old password; when the launching intent carries extras, only the new
 * password is typed. Tapping save runs the form checks in intView, and if they pass,
 * showProgressDialog shows a spinner and starts MyThread, which calls one of two web service
 * methods off the UI thread. The thread posts a result code to mHandler, which dismisses the
 * spinner, shows a toast, returns the new password to the caller in the logged-in mode and
 * finishes. The status string set in onCreate decides which checks and local saves apply.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;

/**
 * 修改密码
 * 
 */
@SuppressLint("HandlerLeak")
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText mOldPwdEdTxt;
	private EditText mNewPwdEdtxt;
	private EditText mRenPwdTxt;
	private String mstr_old;
	private String mstr_new;
	private String mstr_renew;
	String account;
	private String mstr_reold;
	private Animation shake;
	/**
	 * Holds "visiable" for the logged-in mode or "invisiable" for the reset mode; intView, the
	 * handler and MyThread compare against these exact spellings, so changing one spelling means
	 * changing every comparison.
	 */
	private String status = "visiable";
	private final String ACTION = "android.intent.action.oppsmsreceiver";
	/**
	 * MyThread updates by account when this is null or "0", and by mobile number otherwise.
	 */
	private String phone;
	String pn;
	TextView pwdTitel;
	WebService webService;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chagepwd_layout);
		webService=new WebService(this);
		ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setVisibility(View.VISIBLE);
		title_bar_left.setOnClickListener(this);
		ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
		Common.setLogImg(logoimg);
		ImageView title_bar_right = (ImageView) findViewById(R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);
		TextView titleTxt = (TextView) this.findViewById(R.id.titleTxt);
		titleTxt.setText(R.string.mmset_text);

		TextView backTxt = (TextView) this.findViewById(R.id.backTxt);
		backTxt.setText("设置");
		backTxt.setVisibility(View.VISIBLE);
		backTxt.setOnClickListener(this);
		Button user_save = (Button) findViewById(R.id.sava_btn);
		user_save.setOnClickListener(this);
		pwdTitel=(TextView)findViewById(R.id.pwdTitel);
		mOldPwdEdTxt = (EditText) findViewById(R.id.oldpwdTxt);
		mNewPwdEdtxt = (EditText) findViewById(R.id.newpwdTxt1);
		mRenPwdTxt = (EditText) findViewById(R.id.newpwdTxt2);
		// Extras present means a reset (by phone or by security question): the old-password field
		// is hidden, account is the one handed over and status becomes "invisiable". Without
		// extras, account and pn come from SharedPre and the old password must be entered.
		if (this.getIntent().getExtras() != null) {
			account=this.getIntent().getExtras().getString("account");
			phone=this.getIntent().getExtras()
					.getString("phone");
			mOldPwdEdTxt.setVisibility(View.GONE);
			pwdTitel.setText(R.string.change_pwd_titles);
			status="invisiable";
		}else{
			pwdTitel.setText(R.string.change_pwd_title);
			pn = SharedPre.get(this, SharedPre.user_pn);
			account = SharedPre.get(this, SharedPre.user_account);
			status="visiable";
		}
		// Stored password that intView compares against the entered old password; in the reset
		// mode intView overwrites it with the new password so that comparison cannot fail.
		mstr_reold = SharedPre.get(this, SharedPre.user_pwd);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
	}
	/**
	 * 表单验证
	 */
	private void intView() {
		mstr_new = mNewPwdEdtxt.getText().toString();
		mstr_renew = mRenPwdTxt.getText().toString();
		// The old-password field is hidden in the reset mode, so copying the new password into
		// both old values keeps the empty-old and old-mismatch checks from blocking submission.
		if(status.equals("invisiable")){
			mstr_old=mstr_new;
			mstr_reold=mstr_new;
		}else{
			mstr_old = mOldPwdEdTxt.getText().toString();
		}
		Common.systemPrint("mstr_old length:"+mstr_old.length()+",mstr_new length:"+mstr_new.length()+",mstr_renew length:"+mstr_renew.length());
		// Checks run in order and stop at the first failure, shaking only the field concerned; for
		// example, a new password "abc12" with a matching repeat fails the 6-character minimum
		// before the match and old-password checks are reached.
		if (mstr_old.length() == 0) {
			findViewById(R.id.oldpwdTxt).startAnimation(shake);
		} else if (mstr_new.length() == 0) {
			findViewById(R.id.newpwdTxt1).startAnimation(shake);
		} else if (mstr_renew.length() == 0) {
			findViewById(R.id.newpwdTxt2).startAnimation(shake);
		} else if("1".equals(mstr_old)&&"1".equals(mstr_new)&&"0".equals(mstr_renew)){
			// this input combination is ignored
		} else if (mstr_new.length() < 6) {
			findViewById(R.id.newpwdTxt1).startAnimation(shake);
		} else if (!(mstr_renew.equals(mstr_new))) {
			findViewById(R.id.newpwdTxt2).startAnimation(shake);
			findViewById(R.id.newpwdTxt1).startAnimation(shake);
		} else if (!(mstr_old.equals(mstr_reold))) {
			findViewById(R.id.oldpwdTxt).startAnimation(shake);
		} else {
			// The request is sent only when every check above has passed.
			showProgressDialog();
		}
		

	}
	/**
	 * Runs on the main thread, so it can touch the dialog and toasts for messages posted from
	 * MyThread. Code 1 means success, 2 means the service returned "9", 3 means any other reply,
	 * and 4 means a null reply or an exception.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Common.systemPrint("msg.what="+msg.what);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			switch(msg.what){
			case 1:
				// Only the logged-in mode hands the new password back to the caller; in the reset
				// mode no result is set here.
				if(status.equals("visiable")){
					Intent result = new Intent();
					result.putExtra("pwd", mstr_new);
					ChangePwdActivity.this.setResult(RESULT_OK, result);
				}
				Toast.makeText(ChangePwdActivity.this, R.string.change_pwd_success, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(ChangePwdActivity.this, R.string.change_pwd_false, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(ChangePwdActivity.this, R.string.oracle_message, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(ChangePwdActivity.this, R.string.network_exception, Toast.LENGTH_LONG).show();
				break;
			}
			// Every code, failures included, ends the activity, so a retry means opening the
			// screen again.
			finish();
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.backTxt:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.sava_btn:
			intView();
			break;
		}
	}
	
	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(ChangePwdActivity.this);
		mProgressDialog.setTitle(R.string.dialog_title);
		mProgressDialog.setMessage(getResources().getString(R.string.wait));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		MyThread thread=new MyThread();
		thread.start();
	}
	class MyThread extends Thread{
		@Override
		public void run() {
			super.run();
			// A phone of null or "0" selects the account-based update; any other value selects the
			// mobile-based one.
			if (phone==null||phone.equals("0")) {
				Message msg=new Message();
				String result = webService.UpdateCustomerAccount(account, mstr_new,SERVICE_TICKETS);
				// The finally block makes sure a message reaches the handler even if reading the
				// result throws, so the spinner is dismissed.
				try {
					if(result!=null){
						if(result.equals("0")){
							// USERPWD and the saved password change only in the logged-in mode,
							// which keeps them matched to the account read from SharedPre.
							if(status.equals("visiable")){
								USERPWD=mstr_new;
								SharedPre.save(ChangePwdActivity.this, SharedPre.user_pwd, mstr_new);
							}
							msg.what=1;
						}else if(result.equals("9")){
							msg.what=2;
						}else{
							msg.what=3;
						}
					}else{
						msg.what=4;
					}
				} catch (Exception e) {
					msg.what=4;
					e.printStackTrace();
				}finally{
					mHandler.sendMessage(msg);
				}
			}else{
				Message msg=new Message();
				// The mobile-based update maps reply codes the same way but saves nothing locally.
				String result = webService.UpdateCustomerAccountByMobile(phone, mstr_new,SERVICE_TICKETS);
				try {
					if(result!=null){
						if(result.equals("0")){
							msg.what=1;
						}else if(result.equals("9")){
							msg.what=2;
						}else{
							msg.what=3;
						}
					}else{
						msg.what=4;
					}
				} catch (Exception e) {
					msg.what=4;
					e.printStackTrace();
				}finally{
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide-out animation as the title-bar buttons; repeated key
		// events are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}
}
