/*
 * Collects a user's name, ID number and emergency phone, saves them through the web service and
 * then can bind a wristband (the "id" extra held in Imei) to the account. onClick validates the
 * fields in order and derives birth date and sex from the ID before starting MyThread(0). That
 * thread updates the profile, stores the accepted values in SharedPre and, unless Imei is "flas",
 * calls LinkCustomerForBind with mark 0. A bind reply mapped to code 23 with mark 0 shows
 * dataDialog; confirming it sets mark to 1 and runs MyThread(3) to bind again, after which code 23
 * reports a successful replacement. mHandler turns each code into a toast and sometimes finishes.
 */
package com.android.egeanbindapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;

/**
 * 用户信息修改
 * 
 */

public class CustomerInforActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mCidTxt, mJPhoneTxt, mNameTxt;
	private Button savaBtn;
	private String mCid, mJPhone, mName, pn, Imei, mstr_birth, mstr_sex;
	DataBaseAdapter dataBaseAdapter;
	LoadingDialog dialog;
	WebService webService;
	private Dialog dataDialog = null;
	/**
	 * Sent to LinkCustomerForBind and also read by the handler for code 23: it is 0 for a first
	 * bind attempt and 1 after the user confirms in dataDialog.
	 */
	private int mark=0;
	/**
	 * Codes 0 to 10 come from the profile update, 16 to 23 from LinkCustomerForBind, and 12 from a
	 * missing network; for each code the wait dialog is cancelled first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				Common.cancelWaitDialog(context, dialog);
			}
			switch (msg.what) {
			case 0:
				showToast(R.string.user_ok);
				finish();
				break;
			case 1:
				showToast(R.string.user_noError);
				break;
			case 2:
				showToast(R.string.user_nameError);
				break;
			case 3:
				showToast(R.string.user_birthError);
				break;
			case 7:
				showToast(R.string.user_isNameError);
				break;

			case 9:
				showToast(R.string.oracle_message);
				break;
			case 11:
				showToast(R.string.network_dataError);
				break;
			case 12:
				showToast(R.string.internet_notuse);
				break;
			case 10:
				showToast(R.string.user_emailError);
				break;
			case 16:
				showToast("绑定成功");
				finish();
				break;
			case 17:
				showToast(R.string.sn_dataError);
				break;
			case 18:
				showToast("账号与手环不属于同一项目");
				break;
			case 19:
				showToast("该手环已被其他用户绑定");
				break;
			case 20:
				showToast("该手环已被停用");
				break;
			case 21:
				showToast("绑定失败,请重新绑定");
				break;
			case 22:
				showToast("该手环已被锁定");
				break;
			case 23:
				// With mark 0, code 23 asks the user to confirm through dataDialog; with mark 1
				// the confirmed bind succeeded, so Imei becomes the current user id.
				if(mark==0){
				dataDialog.show();
				}else{
					showToast("更换手环绑定成功");
					Common.userId=Imei;
					SharedPre.save(CustomerInforActivity.this, SharedPre.user_id, Imei);
					finish();
				}
				break;
			case 24:
				showDataDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custominfor_layout);
		// Set true here and set false only by the back image.
		Common.isClose=true;
		webService=new WebService(this);
		Intent intent = this.getIntent();
		pn = intent.getStringExtra("pn");
		Common.systemPrint(SharedPre.get(this, SharedPre.user_pn)+"=pn=="+pn);
		Imei = intent.getStringExtra("id");
		// A missing "pn" extra falls back to the value saved in SharedPre, which the profile
		// update and the bind both use.
		if(pn==null){
			pn=SharedPre.get(this, SharedPre.user_pn);
		}
		ImageView backImg = (ImageView) this.findViewById(R.id.backImg);
		backImg.setImageResource(R.drawable.haed_back);
		backImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Common.isClose=false;
				finish();
			}
			
		});
		TextView titleTxt = (TextView) this.findViewById(R.id.titleTxt);
		titleTxt.setText("完善资料");
		mNameTxt = (EditText) findViewById(R.id.nameTxt);
		mCidTxt = (EditText) findViewById(R.id.cidtxt);
		mJPhoneTxt = (EditText) findViewById(R.id.jjphonetxt);
		savaBtn = (Button) findViewById(R.id.savaBtn);
		savaBtn.setOnClickListener(this);
		intView();
		// Only builds dataDialog and wires its buttons; the handler shows it later.
		showDataDialog();
	}

	private void intView() {
		if (SharedPre.get(this, SharedPre.user_name) != null) {
			mNameTxt.setText(SharedPre.get(this, SharedPre.user_name) + "");
		}
		if (SharedPre.get(this, SharedPre.ID_NUMBER) != null) {
			mCidTxt.setText(SharedPre.get(this, SharedPre.ID_NUMBER) + "");
		}
		// The stored emergency phone is also skipped when it is the literal text "null".
		if (SharedPre.get(this, SharedPre.cptel1) != null&&!SharedPre.get(this, SharedPre.cptel1).equals("null")) {
			mJPhoneTxt.setText(SharedPre.get(this, SharedPre.cptel1) + "");
		}
	}
	/**
	 * Each call replaces dataDialog with a new instance. Cancel closes both the dialog and the
	 * activity; OK binds again with mark 1 if the network is up, or posts code 12 if it is not.
	 */
	private void showDataDialog(){
		dataDialog=new Dialog(this, R.style.dialog);
		dataDialog.setContentView(R.layout.sys_dialog_layout);
		dataDialog.setCancelable(true);
		dataDialog.setCanceledOnTouchOutside(false);
		Button cancel_btn=(Button)dataDialog.findViewById(R.id.button_cancel);
		Button ok_btn=(Button)dataDialog.findViewById(R.id.button_ok);
		TextView titleName=(TextView)dataDialog.findViewById(R.id.titleName);
		TextView content=(TextView)dataDialog.findViewById(R.id.content);
		titleName.setText(R.string.sys_bangdingsh);
		content.setText(R.string.sys_bangdingshcotent);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dataDialog.dismiss();
				finish();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean flag=webService.isNetworkConnected(CustomerInforActivity.this);
				if (flag) {
						dialog=Common.showWaitDialog(context, context.getResources().getString(R.string.wait));
						mark=1;
						MyThread thread=new MyThread(3);
						thread.start();
				} else {
					Message message=new Message();
					message.what=12;
					mHandler.sendMessage(message);
				}
				dataDialog.dismiss();
			}
		});
		if (dataDialog.isShowing()) {
			dataDialog.dismiss();
		}
	}
	/**
	 * Runs on the worker thread and maps the bind reply to a handler code: "0" stores Imei as the
	 * user id and gives 16, "1" and "6" to "11" give 17 to 23, and null or an exception gives 21.
	 * Any other reply leaves 0, which the handler reports as a saved profile.
	 */
	private int LinkCustomerForBind(){
		int what=0;
		try {
			String value=webService.LinkCustomerForBind(pn, Imei,mark,SERVICE_TICKETS);
			if(value!=null){
				if(value.equals("0")){
					Common.userId=Imei;
					SharedPre.save(CustomerInforActivity.this, SharedPre.user_id, Imei);
					what=16;
				}else if(value.equals("1")){
					what=17;
				}else if(value.equals("6")){
					what=18;
				}else if(value.equals("7")){
					what=19;
				}else if(value.equals("8")){
					what=20;
				}else if(value.equals("9")){
					what=21;
				}else if(value.equals("10")){
					what=22;
				}else if(value.equals("11")){
					what=23;
				}
			}else{
				what=21;
			}
		} catch (Exception e) {
			e.printStackTrace();
			what=21;
		}
		return what;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savaBtn: {
			// Checks run in order and stop at the first failure, each with its own toast: name
			// present, name format, id present, id checksum, phone present and phone of at least
			// 11 characters.
			if (mNameTxt.getText().length() == 0) {
				showToast(R.string.info_name_txt);
			} else {
				mName = mNameTxt.getText().toString().trim();
				if (mName.length() > 0 && !FileUtil.Matcher_Name(mName)) {
					showToast(R.string.name_format_error);
				} else {
					if (mCidTxt.getText().toString().trim().length() == 0) {
						showToast(R.string.userid_not_null);
					} else {
						mCid = mCidTxt.getText().toString().trim();
						// A lower-case x is made upper-case so an id ending in "x" can match the
						// "X" entry of the check table.
						mCid = mCid.replace("x", "X");
						if (mCid != null && !VerificationID(mCid)) {
							showToast(R.string.userid_format_error);
						} else {
							// Characters 6 to 13 hold the birth date, for example "19900102" there
							// gives "1990-01-02". A 15-character id holds it as "900102" and is read
							// with "19" put in before it.
							String id = mCid.length() == 15 ? mCid.substring(0, 6) + "19" + mCid.substring(6) : mCid;
							mstr_birth = id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
							// The seventeenth character decides sex: an odd digit gives "M", while
							// an even digit or "X" gives "F"; for example, "3" gives "M".
							String sex = id.substring(16, 17);
							if (sex.equals("x") || sex.equals("X")) {
								mstr_sex = "F";
							} else {
								int sexDigit = Integer.parseInt(sex);
								if (sexDigit % 2 == 0) {
									mstr_sex = "F";
								} else {
									mstr_sex = "M";
								}
							}
							if (mJPhoneTxt.getText().length() == 0) {
								showToast(R.string.info_jjphone_txt);
							} else {
								mJPhone = mJPhoneTxt.getText().toString();
								// Any non-empty phone shorter than 11 characters is rejected;
								// longer ones pass.
								if(mJPhone.length()>0&&mJPhone.length()<11){
									showToast(R.string.register_phone_check);
								}else{
									// Without a network, code 12 is posted directly and no thread
									// is started.
									boolean flag = webService.isNetworkConnected(this);
									if (flag) {
										dialog=Common.showWaitDialog(context, context.getResources().getString(R.string.wait));
										MyThread thread=new MyThread(0);
										thread.start();
									} else {
										Message message=new Message();
										message.what=12;
										mHandler.sendMessage(message);
									}
								}
							}
						}
					}
				}
			}
		}
			break;
		}
	}

	/**
	 * An 18-character id is valid when its last character equals verification[sum % 11], where sum
	 * weights the first 17 digits. For example, sum 167 gives 167 % 11 = 2, so the check character
	 * must be "X". A 15-digit or empty id is accepted without a checksum.
	 */
	private boolean VerificationID(String id) {
		boolean flag = false;
		int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		String[] verification = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
		int sum = 0;
		int length = id.trim().length();
		if (length == 18) {
			for (int i = 0; i < 17; i++) {
				if (!Character.isDigit(id.charAt(i))) {
					return false;
				}
				sum += Integer.parseInt(id.charAt(i) + "") * weight[i];
			}
			String Verification = id.charAt(17) + "";
			if (Verification.equals(verification[sum % 11])) {
				return true;
			} else {
				return false;
			}
		} else if (length == 15) {
			// A 15-character id passes only when all 15 characters are digits.
			flag = id.trim().matches("\\d{15}");
		} else if (length < 1) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Back finishes without setting Common.isClose to false, unlike the back image.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return false;
		}
	}
	
	private void showToast(int resources){
		Common.showToast(this, getResources().getString(resources), Toast.LENGTH_SHORT);
	}
	private void showToast(String resources){
		Common.showToast(this, resources, Toast.LENGTH_SHORT);
	}

	/**
	 * index selects the work: 0 updates the profile and may then bind, 3 only binds, and any other
	 * value sends no message.
	 */
	class MyThread extends Thread {
		int index=0;
		public MyThread(int index){
			this.index=index;
		}
		@Override
		public void run() {
			super.run();
			if (index==0) {
				Message msg=new Message();
				String result = webService.modCustByPn416(pn, mCid, mName,mstr_sex, mstr_birth, mJPhone, SERVICE_TICKETS);
				if(result!=null){
					if (result.equals("0")) {
						SharedPre.save(CustomerInforActivity.this, SharedPre.cptel1, mJPhone);
						SharedPre.save(CustomerInforActivity.this, SharedPre.ID_NUMBER, mCid);
						SharedPre.save(CustomerInforActivity.this, SharedPre.user_name, mName);
						// When Imei equals "flas", the bind step is skipped and code 0 is
						// reported.
						if (Imei.equals("flas")) {
							msg.what = 0;
						}else {
							// mark is reset to 0 so this bind counts as a first attempt, and a
							// code 23 reply leads to the confirmation dialog.
							mark=0;
							msg.what = LinkCustomerForBind();
						}
					} else if (result.equals("1")) {
						msg.what = 1;
					} else if (result.equals("2")) {
						msg.what = 2;
					} else if (result.equals("3")) {
						msg.what = 3;
					} else if (result.equals("7")) {
						msg.what = 7;
					} else if (result.equals("10")) {
						msg.what = 10;
					} else if (result.equals("9")||result.startsWith("error")) {
						msg.what=11;
					}
				}else{
					msg.what=11;
				}
				mHandler.sendMessage(msg);
			}else if(index==3){
				Message msg=new Message();
				msg.what = LinkCustomerForBind();
				mHandler.sendMessage(msg);
			}

		}
	}
}
