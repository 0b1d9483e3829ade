/*
 * Binds the user's account to a wristband, or adds it as a friend, from a device number that is
 * either scanned as a QR code (intent extra type 0) or typed in on InputNumberActivity (any other
 * type). onActivityResult checks the number and starts MyThread(0), which looks it up on the
 * server. Every worker thread reports back only through mHandler, which turns each Message.what
 * into a toast, the confirmation dialog, or a further request. Imei, indexs and mark are set
 * before a request or on a worker thread and then read on the UI thread. Typical order: lookup,
 * then dialog or direct bind, then SweepImei or LinkCustomerForBind.
 */
package com.android.egeanbindapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

public class SYSDialogActivity extends BaseActivity {

	/**
	 * Read from SharedPre.user_pn in onCreate and sent with the add-friend and bind requests.
	 */
	private String pn;

	/**
	 * Device number parsed in onActivityResult and read by every MyThread request.
	 */
	private String Imei;

	/**
	 * First comma-separated field of a long SweepImei reply; friend entries whose FOLLOW_PN equals
	 * it are saved locally.
	 */
	private String followpn;

	WebService webService;

	DataBaseAdapter dataBaseAdapter;

	private Dialog dataDialog = null;

	/**
	 * Chooses the dialog text and what its OK button does: 0 adds a friend, 1 opens
	 * CustomerInforActivity, anything else binds. MyThread(0) sets it before posting, so the
	 * handler sees the new value.
	 */
	private int indexs = 0;
	
	/**
	 * 0 on the first bind request and 1 after the user confirms. It is sent with
	 * LinkCustomerForBind and decides how case 23 reacts.
	 */
	private int mark = 0;
	
	private int type = 0;

	/**
	 * Wait dialog shown before each request; the handler closes it when any message arrives.
	 */
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webService = new WebService(SYSDialogActivity.this);
		dataBaseAdapter = new DataBaseAdapter(SYSDialogActivity.this);
		pn = SharedPre.get(this, SharedPre.user_pn);
		// A missing extra gives 0, so the scanner opens by default.
		type = getIntent().getIntExtra("type", 0);
		if(type == 0){
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request codes 1 and 2 match the two cases in onActivityResult.
			startActivityForResult(intent, 1);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, InputNumberActivity.class);
			startActivityForResult(intent, 2);
		}
		
	}

	private void showDataDialog() {
		dataDialog = new Dialog(SYSDialogActivity.this, R.style.dialog);
		dataDialog.setContentView(R.layout.sys_dialog_layout);
		// Back closes only the dialog, without the finish() that the cancel button calls.
		dataDialog.setCancelable(true);
		dataDialog.setCanceledOnTouchOutside(false);
		Button cancel_btn = (Button) dataDialog
				.findViewById(R.id.button_cancel);
		Button ok_btn = (Button) dataDialog.findViewById(R.id.button_ok);
		TextView titleName = (TextView) dataDialog.findViewById(R.id.titleName);
		TextView content = (TextView) dataDialog.findViewById(R.id.content);

		if (indexs == 0) {
			titleName.setText(R.string.sys_addname);
			content.setText(R.string.sys_addcotent);
		} else if (indexs == 1) {
			titleName.setText(R.string.sys_bangdingname);
			content.setText(R.string.sys_bangdingcotent);
		} else {
			titleName.setText(R.string.sys_bangdingsh);
			content.setText(R.string.sys_bangdingshcotent);
		}

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dataDialog.dismiss();
				finish();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, no wait dialog is shown and message 2 posts a network toast.
				boolean flag = webService.isNetworkConnected(SYSDialogActivity.this);
				if (flag == true) {
					dialog = Common.showWaitDialog(context, context.getResources().getString(R.string.wait));
					if (indexs == 0) {
						MyThread thread = new MyThread(2);
						thread.start();
					} else if (indexs == 1) {
						Intent intent = new Intent(SYSDialogActivity.this,
								CustomerInforActivity.class);
						intent.putExtra("id", Imei);
						intent.putExtra("pn", pn);
						startActivity(intent);
						finish();
					} else {
						// Set before resending so the server receives the confirmation flag, and a
						// later reply "11" counts as success.
						mark = 1 ;
						MyThread thread = new MyThread(3);
						thread.start();
						}
				} else {
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}
				
				dataDialog.dismiss();
			}
		});

		if (dataDialog.isShowing()) {
			dataDialog.dismiss();
		}
		dataDialog.show();
	}

	/**
	 * index 0 looks up the device, 2 adds a friend and 3 binds; any other index sends nothing.
	 */
	class MyThread extends Thread {
		int index = 0;

		public MyThread(int count) {
			this.index = count;
		}

		@Override
		public void run() {
			super.run();
			// what starts at 0, which no handler case matches. An unmatched reply such as "4" only
			// closes the wait dialog and leaves the screen open.
			Message message = new Message();
			if (index == 0) {
				String value = webService.SelectUserByBindNo(Imei,
						SERVICE_TICKETS);
				if (value != null) {
					if (value.equals("1")) {// 提示是否绑定
						String name = SharedPre.get(SYSDialogActivity.this,
								SharedPre.user_name);
							String cid = SharedPre.get(SYSDialogActivity.this,
							SharedPre.ID_NUMBER);
							String cptel1 = SharedPre.get(SYSDialogActivity.this,
							SharedPre.cptel1);
						// Name, ID number and cptel1 must all be non-empty for the dialog to be
						// skipped. Message 30 then starts the bind at once with mark 0; otherwise
						// indexs 1 shows the dialog.
						if(name!= null && cid != null & name.length()> 0 && cid.length()> 0 && cptel1 != null && cptel1.length()> 0){
							indexs = 2;
							message.what = 30;
						}else{
							indexs = 1;
							message.what = 24;
						}

					} else if (value.equals("-1")) {// 手环不存在
						message.what = 27;
					} else if (value.equals("2")) {
						// Reply "2" leads to the add-friend dialog.
						indexs = 0;
						message.what = 24;
					} else if (value.equals("5")) {// 手环已被锁定
						message.what = 22;
					} else if (value.equals("3")) {// 手环已被停用
						message.what = 20;
					} else if (value.equals("0")) {// 手环已被停用
						message.what = 20;
					} else if (value.startsWith("error")) {
						message.what = 3;
					} else if (value.equals("9")) {
						message.what = 3;
					}
				} else {
					message.what = 3;
				}
				mHandler.sendMessage(message);
			} else if (index == 2) {
				SweepImei();
			} else if (index == 3) {
				String value = webService.LinkCustomerForBind(pn,Imei,mark, SERVICE_TICKETS);
				if(value != null){
					// Only reply "0" stores the device as the user id, both in Common.userId and
					// in preferences.
					if(value.equals("0")){
						Common.userId = Imei;
						SharedPre.save(SYSDialogActivity.this, SharedPre.user_id, Imei);
						message.what = 16;
					}else if (value.equals("1")) {
						message.what = 17;
					} else if (value.equals("6")) {
						message.what = 18;
					} else if (value.equals("7")) {
						message.what = 19;
					} else if (value.equals("8")) {
						message.what = 20;
					} else if (value.equals("9")) {
						message.what = 21;
					} else if (value.equals("10")) {
						message.what = 22;
					}else if(value.equals("11")){
						message.what = 23;
					}
				}else{
					message.what = 21;
				}
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Runs on MyThread(2)'s thread. Any exception, including a JSON parse error, turns into
	 * message 25.
	 */
	private void SweepImei() {
		Message message = new Message();
		try {
			String value = webService.SweepImei(pn, Imei, SERVICE_TICKETS);
			if (value != null) {
				if (value.equals("-1")) {
					message.what = 5;
				} else if (value.equals("1")) {
					message.what = 5;
				}else if (value.equals("2")) {
					message.what = 7;
				} else if (value.equals("3")) {
					message.what = 15;
				} else if (value.equals("9")) {
					message.what = 9;
				} else if (value.equals("10")) {
					message.what = 26;
				} else if (value.startsWith("error")) {
					message.what = 9;
				} else if (value.equals("100")) {
					// Reply "100" swaps in a new SERVICE_TICKETS and repeats the whole request;
					// the inner call sends its own result, so this call sends none.
					SERVICE_TICKETS = "SERVICE_TICKET_PLACEHOLDER";
					SweepImei();
					return;
				} else if (value.length() > 4) {
						followpn = value.split(",")[0];
							// The replies "0", "100" and "error" skip the local save. Message 14
							// is still sent even if no entry matches.
							String vule = webService.GetFriend(pn);
							if (!vule.equals("0") && !vule.equals("100") && !vule.equals("error")) {
								JSONArray jsonArray = new JSONArray(vule);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String fpn = jsonObject.getString("FOLLOW_PN");
									if (fpn.equals(followpn)) {
										int status = 1;
										addFrind(jsonObject, status, fpn);
									}
								}
							}
						message.what = 14;
					}
			} else {
				message.what = 25;
			}

		} catch (Exception e) {
			e.printStackTrace();
			message.what = 25;
		}
		mHandler.sendMessage(message);
	}

	/**
	 * The parameter pn is the friend's number, not the user's field. It upserts by that number: a
	 * row found by queryFriendPn is updated, otherwise one is inserted. A missing JSON key makes
	 * getString throw, so nothing is saved, but the caller still reports success.
	 */
	private void addFrind(JSONObject jsonObject, int status, String pn) {
		try {
			FriendsBean friendsBean = new FriendsBean();
			friendsBean.setContermStatus(status);
			friendsBean.setPn(pn);
			friendsBean.setSn(jsonObject.getString("SN"));
			friendsBean.setCustno("");
			friendsBean.setAccount(jsonObject.getString("CUSTEMER_ACCOUNT"));
			friendsBean.setName(jsonObject.getString("CUSTOMER_NAME"));
			friendsBean.setPhotoPath(jsonObject.getString("PICTURE_NAME"));
			friendsBean.setBirth("");
			friendsBean.setMobile("");
			friendsBean.setGendere("");
			friendsBean.setAddress("");
			FriendsBean fBean = dataBaseAdapter.queryFriendPn(pn);
			if (fBean != null) {
				dataBaseAdapter.updateByFriend(fBean.id, friendsBean);
			} else if (fBean == null) {
				dataBaseAdapter.insertContact(friendsBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there even when a worker thread sends the
	 * message. Most result cases finish(); 24 and 23 with mark 0 keep the screen open for the
	 * dialog, and 30 chains a bind.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				Common.cancelWaitDialog(context, dialog);
			}
			switch (msg.what) {
			case 1:
				showToast(R.string.user_npError);
				break;
			case 2:
				showToast(R.string.network_exception);
				break;
			case 3:
				showToast(R.string.oracle_no_data);
				break;
			case 5:
				showToast(R.string.user_noErrors);
				break;
			case 7:
				showToast(R.string.user_fnoErrors);
				break;
			case 9:
				showToast(R.string.oracle_message);
				break;
			case 11:
				showToast("设备编号错误！");
				break;
			case 13:
				showToast(R.string.send_no_data);
				break;
			case 14:
				showToast(R.string.send_no_ok);
				// Broadcast lets registered receivers react to the newly added friend.
				sendBroadcast(new Intent(
						"android.egean.recevier.data"));
				finish();
				break;
			case 15:
				showToast("已为好友");
				finish();
				break;
			case 16:
				showToast("绑定成功");
				finish();
				break;
			case 17:
				showToast(R.string.sn_dataError);
				finish();
				break;
			case 18:
				showToast("账号与手环不属于同一项目");
				finish();
				break;
			case 19:
				showToast("该手环已被其他用户绑定");
				finish();
				break;
			case 20:
				showToast("该手环已被停用");
				finish();
				break;
			case 21:
				showToast("绑定失败,请重新绑定");
				finish();
				break;
			case 22:
				showToast("该手环已被锁定");
				finish();
				break;
			case 23:
				// Reply "11" on the first try (mark 0) shows the confirmation dialog again; its OK
				// sets mark to 1 and resends, and a later "11" counts as success, stores the
				// device as the user id and closes the screen.
				if(mark == 0){
					showDataDialog();
				}else{
					Common.userId = Imei;
					SharedPre.save(SYSDialogActivity.this, SharedPre.user_id, Imei);
					showToast("更换手环绑定成功");
					finish();
				}
				break;
			case 24:
				showDataDialog();
				break;
			case 25:
				showToast("添加好友失败");
				finish();
				break;
			case 26:
				showToast("不能添加自己为好友！");
				finish();
				break;
			case 27:
				showToast("该手环不存在");
				finish();
				break;
			// Binds without the dialog and with mark still 0.
			case 30:
				MyThread thread = new MyThread(3);
				thread.start();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//二维码识别
		case 1:
			// A result other than RESULT_OK falls through with nothing done.
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK the extras are assumed present; a missing bundle would throw
				// here.
				String result = data.getExtras().getString("result");
				// Only text that begins with the address from ChangeAddress.getShUrlAddress is
				// taken as a device code.
				if (result != null && result.startsWith(ChangeAddress.getShUrlAddress(SYSDialogActivity.this))) {
					// Spaces are dropped and the device number is taken from after the first "=";
					// for example "…x=551234567890" gives "551234567890", and "…x=" none.
					String[] parts = result.replace(" ", "").split("=");
					Imei = parts.length > 1 ? parts[1] : null;
					if(Imei != null){
						Imei = Imei.trim();
						// A valid number has exactly 12 characters and starts with "55":
						// "551234567890" passes, "55123" does not.
						if(Imei.length() == 12 && Imei.startsWith("55")){
							boolean flag = webService.isNetworkConnected(SYSDialogActivity.this);
							if (flag == true) {
								dialog = Common.showWaitDialog(context, context.getResources().getString(R.string.wait));
								MyThread thread = new MyThread(0);
								thread.start();
							} else {
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							}
						}else{
							showToast("请重新扫描云手环！");
							finish();
						}
					}else{
						showToast("请重新扫描云手环！");
						finish();
					}
				}else{
					// The scanner returns "finish" to close without a toast.
					if("finish".equals(result)){
						finish();
					}else{
						showToast("请重新扫描云手环！");
						finish();
					}
				}
			}
			break;
	
		//	亲情码
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("result");
				// Typed input is used directly as the device number once spaces are removed; it
				// must pass the same length and prefix test.
				if (result != null && !result.equals("finish")) {
					result = result.replace(" ", "");
						Imei = result;
						if(Imei != null){
							Imei = Imei.trim();
							if(Imei.length() == 12 && Imei.startsWith("55")){
								boolean flag = webService.isNetworkConnected(SYSDialogActivity.this);
								if (flag == true) {
									dialog = Common.showWaitDialog(context, context.getResources().getString(R.string.wait));
									MyThread thread = new MyThread(0);
									thread.start();
								} else {
									Message message = new Message();
									message.what = 2;
									mHandler.sendMessage(message);
								}
							}else{
								showToast("亲情码不存在,请重新输入亲情码！");
								finish();
							}
						}else{
							showToast("亲情码不存在,请重新输入亲情码！");
							finish();
						}
				}else{
					if("finish".equals(result)){
						finish();
					}else{
						showToast("亲情码不存在,请重新输入亲情码！");
						finish();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database this activity opened in onCreate.
		if (dataBaseAdapter != null) {
			dataBaseAdapter.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the screen; repeats of a held key return false and are
		// left to other handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves the string resource, then shows it as a short toast.
	 */
	private void showToast(int resources) {
		Common.showToast(SYSDialogActivity.this, getResources().getString(resources),Toast.LENGTH_SHORT);
	}

	private void showToast(String resources) {
		Common.showToast(SYSDialogActivity.this, resources,Toast.LENGTH_SHORT);
	}

}
