/*
 * Runs a password-recovery screen that checks the user either by a code sent to the bound phone or
 * by a security question. Button clicks start MyThread for a server request, and MyThread reports
 * back through mHandler with a what code that the handler turns into UI changes or toasts.
 * Confirming the account looks up the phone or the question, depending on isPhone. The code button
 * sends a code, keeps it in newyzm and starts a 60-second countdown. Submit compares the input
 * with newyzm or answer and, on a match, opens ChangePwdActivity with phone and account.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 */
@SuppressLint({ "NewApi", "ShowToast", "HandlerLeak" })
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mAccountTxt,mPhEditText,mYZMEdTxt;  //账号输入框
	private TextView mQuestionTxt;
	private EditText mAnswerEdTxt;
	private ImageView selectacountbtn;
	private RelativeLayout accountLayout,serviceLayout;
	private LinearLayout mibaolayout,verificationlayout,btnlayout;
	private Toast mtoast;
	private String account;
	private String phone;//手机号码
	private Button yzmBtn;
	private String phoneyzm;
	// 0 selects phone-code mode and 1 selects security-question mode; the value is also passed as
	// the MyThread index when the account is confirmed.
	private int isPhone = 0;
	private String question;  //密保问题
	private String answer; //答案
	private String latyzm = null;
	private String newyzm = null;
	// Set to 1 when an account is confirmed, and back to 0 when the account text changes or
	// question mode is chosen; it only picks which "no question" message submit shows.
	private int isSet = 0;
	ProgressDialog m_pdlg;
	WebService webService;
	// Read from the intent. A value of 1 means the phone number came with the intent, so the
	// account entry and the mode switch are hidden.
	int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		phone = intent.getStringExtra("phone");
		webService = new WebService(this);
		//调用返回键
		ImageView title_bar_left = (ImageView) findViewById(R.id.title_bar_left);
		title_bar_left.setVisibility(View.VISIBLE);
		title_bar_left.setOnClickListener(this);
		//LOGO图片
		ImageView logoimg = (ImageView)findViewById(R.id.logoimg);
		Common.setLogImg(logoimg);
		logoimg.setOnClickListener(this);
		//调用右侧按钮
		ImageView title_bar_right = (ImageView) findViewById (R.id.title_bar_right);
		title_bar_right.setVisibility(View.GONE);
		TextView titleTxt = (TextView)findViewById(R.id.titleTxt);
		titleTxt.setText(R.string.forgetpwd_text);
		accountLayout = (RelativeLayout)findViewById(R.id.accountLayout);
		serviceLayout = (RelativeLayout)findViewById(R.id.serviceLayout);
		btnlayout = (LinearLayout)findViewById(R.id.btnlayout);
		mibaolayout = (LinearLayout)findViewById(R.id.mibaolayout);
		verificationlayout = (LinearLayout)findViewById(R.id.verificationlayout);
		Button moblieBtn = (Button)findViewById(R.id.phone_btn);
		moblieBtn.setOnClickListener(this);
		Button mbBtn = (Button)findViewById(R.id.mb_btn);
		mbBtn.setOnClickListener(this);
		selectacountbtn = (ImageView)findViewById(R.id.selectacountbtn);
		selectacountbtn.setOnClickListener(this);
		mAccountTxt = (EditText)findViewById(R.id.account_number);
		mPhEditText = (EditText)findViewById(R.id.edtextview_ver);
		mAnswerEdTxt = (EditText)findViewById(R.id.mbdaTxt);
		mQuestionTxt = (TextView)findViewById(R.id.mbwtTxt);
		mYZMEdTxt = (EditText)findViewById(R.id.edtextview_verification);
		
		yzmBtn = (Button)findViewById(R.id.verification_btn);
		yzmBtn.setOnClickListener(this);
		//默认第一个密保隐藏
		serviceLayout.setVisibility(View.GONE);
		// The phone extra must be non-null and at least 3 characters long, or the substrings fail;
		// for example "12345678901" becomes "123*****901".
		if (type == 1) {
			accountLayout.setVisibility(View.GONE);
			btnlayout.setVisibility(View.GONE);
			serviceLayout.setVisibility(View.GONE);
			String ph =phone.substring(0, 3)+ "*****"+phone.substring(phone.length() - 3);
			mPhEditText.setText(ph);
			// The masked number cannot be edited, and yzmData keeps the real phone because type is
			// 1.
			mPhEditText.setFocusable(false);
		} else {
			mPhEditText.setFocusable(true);
		}
		mtoast = Toast.makeText(ForgetPasswordActivity.this, "", Toast.LENGTH_LONG);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		// Changing the account voids earlier results: it clears the fields and drops newyzm so an
		// old code cannot pass submit, and it stops a running countdown (isOncik false) and resets
		// it to 60.
		mAccountTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPhEditText.setText("");
				mYZMEdTxt.setText("");
				mAnswerEdTxt.setText("");
				mQuestionTxt.setText("");
				newyzm = null;
				yzmBtn.setText(R.string.regist_hphoneyzm_txt);
				isSet = 0;
				if (!isOncik) {
					mHandler.removeCallbacks(runnable);
					yzmBtn.setText(R.string.regist_hphoneyzm_txt);
					yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
					isOncik = true;
					recLen = 60;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	// Reposts itself every second and sends what 4 on each tick; only removeCallbacks in the
	// handler stops the loop.
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			mHandler.postDelayed(runnable, 1000);
			Message msg = new Message();
			msg.what = 4;
			mHandler.sendMessage(msg);
		}
	};
	
	// recLen counts the seconds left in the countdown; isOncik is true while the code button may
	// be pressed.
	int recLen = 60;
	boolean isOncik = true;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			// In phone mode, an empty code only prompts and lengths 1 to 5 are rejected. Any other
			// input must equal newyzm, which stays null until a send succeeds.
			if (isPhone == 0) {
				if (mYZMEdTxt.getText().length() == 0) {
					showTast(R.string.regist_phoneyzm_txt);
				} else {
					if (mYZMEdTxt.getText().length() > 0 && mYZMEdTxt.getText().length() < 6) {
						showTast(R.string.register_phonem_check);
						return;
					}
					phoneyzm = mYZMEdTxt.getText().toString();
					if (!phoneyzm.equals(newyzm)) {
						showTast(R.string.register_phonem_check);
						return;
					}
					Message msg = new Message();
					msg.what = 11;
					mHandler.sendMessage(msg);
				}
			} else {
				// An empty question text means no lookup has filled it; isSet chooses between the
				// two messages.
				if (mQuestionTxt.getText().length() == 0) {
					int str = R.string.mb_noerror;
					if (isSet == 0) {
						str = R.string.mb_noerrors;
					}
					showTast(str);
					return;
				} 
				if (mAnswerEdTxt.getText().length() == 0) {
					showTast(R.string.mb_asswer);
				} else {
					String asw = mAnswerEdTxt.getText().toString();
					// Reached only after case 1 has shown a question, and MyThread sets answer
					// together with question before sending that message.
					if (answer.equals(asw)) {
						Message msg = new Message();
						msg.what = 11;
						mHandler.sendMessage(msg);
					} else {
						showTast(R.string.mb_asswererror);
					}
				}
			}
			break;
		case R.id.phone_btn:
			btnlayout.setBackgroundResource(R.drawable.xgmm_btn1);
			mibaolayout.setVisibility(View.GONE);
			verificationlayout.setVisibility(View.VISIBLE);
			isPhone = 0;
			break;
		case R.id.mb_btn:
			isSet = 0;
			btnlayout.setBackgroundResource(R.drawable.xgmm_btn2);
			mibaolayout.setVisibility(View.VISIBLE);
			verificationlayout.setVisibility(View.GONE);
			isPhone = 1;
			break;
		// Clears every field and newyzm, then runs the lookup for the current mode through
		// showProgressDialog(isPhone).
		case R.id.selectacountbtn://确定
			mPhEditText.setText("");
			mYZMEdTxt.setText("");
			mAnswerEdTxt.setText("");
			mQuestionTxt.setText("");
			newyzm = null;
			isSet = 1;
			account = mAccountTxt.getText().toString();
			yzmBtn.setText(R.string.regist_hphoneyzm_txt);
			if (recLen == 0) {
				mHandler.removeCallbacks(runnable);
				yzmBtn.setText(R.string.regist_hphoneyzm_txt);
				yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
				isOncik = true;
				recLen = 60;
			}
			showProgressDialog(isPhone);
			
			break;
		case R.id.title_bar_left://返回
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.logoimg:
			
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
			
			break;
		case R.id.verification_btn:
			// isOncik is cleared before the request so repeated taps send nothing; yzmData and
			// MyThread set it back on failure.
			if (isOncik) {
				isOncik = false;
				yzmData();
			}
			
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("ShowToast")
	private void showProgressDialog(int type) {
		// Only shows the dialog and starts the thread when connected; the handler dismisses m_pdlg
		// on every message.
		boolean flag = webService.isNetworkConnected(ForgetPasswordActivity.this);
		if (flag ) {
			m_pdlg = new ProgressDialog(this);
			m_pdlg.setTitle(R.string.dialog_title);
			m_pdlg.setMessage(getResources().getString(R.string.wait));
			m_pdlg.show();

			MyThread myth = new MyThread(type);
			myth.start();
		} else {
			showTast(R.string.network_exception);
		}
	}
	
	private void showTast(int id){
		mtoast.setText(id);
		mtoast.show();
	}
	private void showToast(String str){
		mtoast.setText(str);
		mtoast.show();
	}
	
	
	//设置数据回调
		private Handler mHandler = new Handler() {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				if (m_pdlg != null){
					m_pdlg.dismiss();
				}
				switch (msg.what) {
				// Shows the phone number found for the account in masked form.
				case 0:
					String str=String.valueOf(phone.substring (0, 3));
					String _str=str+"*****"+phone.substring(phone.length()-3);
					mPhEditText.setText(_str);
					break;
				case 1:
					mQuestionTxt.setText(question);
					break;
				case 2:
					showTast(R.string.yzm_dataError);
					break;
				// A code was sent; the first countdown tick comes one second later.
				case 3:
					m_pdlg.dismiss();
					mHandler.postDelayed(runnable, 1000);
					break;
				// Starting from 60, the 60th tick brings recLen to 0, which stops the runnable,
				// re-enables the button and resets recLen to 60.
				case 4:
					recLen--;
					yzmBtn.setText(String.valueOf(recLen)+"秒");
					yzmBtn.setBackgroundResource(R.drawable.add_jujue);
					if (recLen == 0) {
						mHandler.removeCallbacks(runnable);
						yzmBtn.setText(R.string.regist_hphoneyzm_txt);
						yzmBtn.setBackgroundResource(R.drawable.selector_btnbg);
						isOncik = true;
						recLen = 60;
					}
					break;
				case 6:
					showTast(R.string.user_npError);
					break;
				case 7:
					showTast(R.string.mobile_errors);
					break;
				case 9:
					showTast(R.string.oracle_message);
					break;
				case 10:
					showTast(R.string.oracle_no_data);
					break;
				// On success with type 1, RegisterActivity.rActivity is finished too, then this
				// screen moves to ChangePwdActivity and closes.
				case 11:
					Intent intent = new Intent(ForgetPasswordActivity.this, ChangePwdActivity.class);
					if (type == 1) {
						RegisterActivity.rActivity.finish();
					}
					intent.putExtra("phone", phone);
					intent.putExtra("account",account);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
					
					break;
				case 12:
					showTast(R.string.mb_noerror);
					break;
				case 14:
					showTast(R.string.oracle_no_data);
					break;
				case 15:
					showToast("该手机号发送验证码频繁,请稍后再发！");
					break;
				case 16:
					showToast("该手机号发送验证码过多,请稍后再发！");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	
	// A field with 1 to 10 characters is rejected; the masked "123*****901" has 11 characters, so
	// it passes. Each failure resets isOncik.
	private void yzmData(){

		if (mPhEditText.getText().length() == 0) {
			isOncik = true;
			showTast(R.string.register_phone_null);
		} else {
			if (mPhEditText.getText().length() > 0 && mPhEditText.getText().length() < 11) {
				isOncik = true;
				showTast(R.string.register_phone_check);
			} else {
				// 由账号查到的号码只显示掩码 (138*****002), 此时保留查到的号码
				if (type != 1 && !mPhEditText.getText().toString().contains("*")) {
					phone = mPhEditText.getText().toString();
				}
				
				boolean flag = webService.isNetworkConnected(ForgetPasswordActivity.this);
				if (flag ) {
					showProgressDialog(2);
				}else{
					showTast(R.string.network_exception);
				}
			}
		}
		
	}


	//	设置内容加载线程
	class MyThread extends Thread{
		int index = 0;
		public MyThread(int index) {
			this.index = index;
		}

		public void run() {
			super.run();
			Message msg = new Message();
			if (index == 0) {
				// "6" and "2" give what 6, "9" gives 9 and null gives 10, each clearing phone. A
				// result longer than 10 characters is split on commas, and its second field
				// becomes phone.
				String result = webService.GetFindMobile(account,SERVICE_TICKETS);
				if(result != null) {
					if(result.equals("6")){
						phone = "";
						msg.what=6;
					} else if(result.equals("9")){
						phone = "";
						msg.what=9;
					} else if(result.equals("2")){
						phone = "";
						msg.what=6;
					} else if(result.length()>10){
						String _str[] = result.split(",");
						Common.systemPrint("_str="+_str[1]+",str=="+_str[0]);
						phone = _str[1];
						msg.what=0;
					}
				} else {
					phone = "";
					msg.what=10;
				} 
				mHandler.sendMessage(msg);
			} else if (index == 1){
				// "1" gives what 12. A result longer than 10 characters is parsed as JSON, taking
				// QUESTION_1 into question and ANSWER_1 into answer.
				String str= webService.GetQUESTION1(account,SERVICE_TICKETS);
				if(str != null){			
					if(str.equals("6")){
						msg.what=6;
					} else if(str.equals("9")){
						msg.what=9;
					} else if(str.equals("1")){
						msg.what=12;
					}else if(str.equals("2")){
						msg.what=6;
					}
					else if(str.length()>10){
						try {
							JSONObject json = new JSONObject(str);
							question = json.getString("QUESTION_1");
							answer = json.getString("ANSWER_1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						msg.what=1;
					}
				}else{
					msg.what = 10;
				}
				mHandler.sendMessage(msg);
			} else if(index == 2){
				
				// "9" is checked before the length test. Any other result longer than 5 characters
				// is taken as the code itself and goes to newyzm with what 3. "1", "3", "4" and
				// null map to 7, 15, 16 and 9, and each re-enables the code button.
				String str= webService.addFogetPwd(phone,SERVICE_TICKETS);
				
				if(str != null){			
					if(str.equals("9")){
						isOncik = true;
						msg.what = 9;
					} else if(str.length()>5){
						newyzm=str;
						latyzm=newyzm;
						msg.what=3;
					} else if(str.equals("1")){
						isOncik = true;
						msg.what=7;
					}else if(str.equals("3")){
						msg.what=15;
						isOncik = true;
					}
					 else if(str.equals("4")){	
						 msg.what=16; 
						 isOncik = true;
					 }
				}else{
					isOncik = true;
					msg.what=9;
				} 
				mHandler.sendMessage(msg); 
			}else if(index == 3){
				// "2" or null gives what 2, "9" gives 9, and any other result gives 11, which
				// opens the change-password screen.
				String str= webService.modINFOCAPTCHARECORD(phoneyzm,SERVICE_TICKETS);
				if(str != null){
					if (str.equals("2")) {
						msg.what = 2;
					} else if (str.equals("9")) {
						msg.what = 9;
					} else{
						msg.what=11;
					}
				}
				else{
					msg.what=2;
				}
				mHandler.sendMessage(msg);				
			}
		}
	}
}
