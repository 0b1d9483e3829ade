/*
 * Runs the splash screen. A worker thread fetches the splash image settings, and message 145 then
 * brings the main thread into intView, which either shows a three-page guide or starts a
 * one-second Timer and, if needed, a login thread. The timer and the login thread meet through
 * mMsg, a result code that stays -3 until intView or the login thread writes one. Each timer tick
 * posts message 10, and when the countdown reaches zero the handler re-sends mMsg as a message of
 * its own. That message opens the main or login screen and finishes this activity.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.CreateLauncher;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.util.FileUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪动页面
 */
@SuppressLint("HandlerLeak")
public class FlashActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Login account set by Init_Data: the stored user_id if non-empty, else MOBILE, else
	 * USERACCOUNT. It stays null when no pn is stored, and intView then ends at the login screen
	 * with 110.
	 */
	private String account = null;
	private String password = null;
	/**
	 * These codes are also sent to mHandler as message what values, so they must match its switch
	 * cases.
	 */
	private final int MESSAGE_SECCESS = 1;// 成功
	private final int MESSAGE_FALSE = 2;// 密码错误
	private final int MESSAGE_FAIL = 3;// 登录失败
	private final int NETWORK_NOT_CONNECTION = 110;// 网络错误
	
	private ViewPager viewPager;
	private List<ImageView> imageViews;
	/**
	 * Guide pages in order; MyAdapter counts this array and onClickImage treats index 2, the last
	 * page, as the exit to login.
	 */
	private int[] imageResId = { R.drawable.w1, R.drawable.w2, R.drawable.w3 };
	/**
	 * Read from lodiaog_staus, but Init_Data overwrites it with "1" when a pn is stored, so a
	 * bound user skips the guide even without that flag.
	 */
	String staus = null;
	private int currentItem = 0; // 当前图片的索引号
	/**
	 * Seconds left on the countdown: Common.welcomTime when positive, else 5; the skip label sets
	 * it to 0.
	 */
	private int lastTime = 5;
	private String url = null;
	private WebService web;
	private DataBaseAdapter dataBaseAdapter;
	Timer time;
	TextView timeTxt;
	LoadingDialog dialog;
	public static Activity FActivity;
	/**
	 * Written by the login thread and by intView, read by the handler on the main thread, hence
	 * volatile; -3 means no result yet.
	 */
	private volatile int mMsg = -3;
	/**
	 * Counts the timer's one-second ticks while mMsg is still -3 after the countdown. At 20 the wait
	 * gives up with 123, which goes to the login screen with an error toast.
	 */
	private int mTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FActivity = this;
		Common.upload_counts = 0;
		setContentView(R.layout.flash_layout);
		web = new WebService(this);
		dataBaseAdapter = new DataBaseAdapter(this);
		// Index 0 fetches the splash settings off the main thread; intView only runs once that
		// thread posts 145, so the image, time and link are known by then.
		MyThread thread = new MyThread(0);
		thread.start();
	}

	/**
	 * Runs on the main thread from message 145 and decides between the guide and the
	 * countdown-plus-login path.
	 */
	private void intView() {
		ImageView welcom = (ImageView)findViewById(R.id.welcom);
		if(Common.welcomImg==null){
			Bitmap bitmap = FileUtil.getDiskBitmap(FlashActivity.this,R.drawable.welcom);
			welcom.setImageBitmap(bitmap);
		}else{
			welcom.setImageBitmap(Common.welcomImg);
		}
		
		if(Common.welcomTime>0){
			lastTime = Common.welcomTime;
		}else{
			lastTime = 5;
		}
		if(Common.welcomUrl!=null){
			url = Common.welcomUrl;
		}
		timeTxt = (TextView)findViewById(R.id.timeTxt);
		SharedPre.save(FlashActivity.this, SharedPre.isStart, "false");
		SharedPre.save(context, "isRuning", "false");
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		staus = SharedPre.get(this, SharedPre.lodiaog_staus);
		String packageName = getApplicationContext().getPackageName();
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			// Missing meta-data leaves the push ids unchanged; a missing PUSH_APPKEY gives null
			// instead of throwing.
			if (appInfo.metaData != null) {
				// 请确认你的Appid、Appkey、giAppSecret在后台是正确的
				Common.appid = appInfo.metaData.getString("PUSH_APPID");
				Common.appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
				Common.appkey = (appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData
						.get("PUSH_APPKEY").toString() : null);
			}

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		Log.d("GetuiSdkDemo", "initializing sdk..." + staus);
		// Must run before the first-run test below, because it can set staus to "1".
		Init_Data();
		if (staus == null || !staus.equals("1")) {// First boot
			// The guide starts no timer, so this screen is left only by tapping the last page.
			welcom.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			SharedPre.save(this, SharedPre.lodiaog_staus, "1");
			LODIAOG_STAUS = "1";
			imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < imageResId.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setImageResource(imageResId[i]);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(onClickImage(i));
				imageViews.add(iv);
			}
			viewPager.setAdapter(new MyAdapter());
			return;
		}

		SharedPre.save(this, SharedPre.power_saving_status, "0");
		SharedPre.save(this, SharedPre.lodiaog_staus, "1");
		PushManager.getInstance().initialize(this.getApplicationContext());
		if (SharedPre.get(context, "ClientID") != null)
			Common.ClientID = SharedPre.get(context, "ClientID");
		else
			Common.ClientID = "";
		Common.systemPrint("=========id======" + Common.ClientID);
		// With an account and a network, the login thread writes mMsg later. Otherwise mMsg is set
		// here, so the result goes out as soon as the countdown ends.
		if (account != null && web.isNetworkConnected(this)) {
			MyThread threads = new MyThread(1);
			threads.start();
		} else {
			if (account != null && password != null) {
				SharedPre.save(this, SharedPre.user_status, "true");
				mMsg = 1;
			} else {
				mMsg = NETWORK_NOT_CONNECTION;
			}
		}
		timeTxt.setVisibility(View.VISIBLE);
		// Daemon timer: first tick after 1 s, then every 1 s. Each tick only posts message 10, so
		// all view work stays on the main thread.
		time = new Timer(true);
		time.schedule(task, 1000, 1000);
		timeTxt.setOnClickListener(this);
		welcom.setOnClickListener(this);
	}

	/**
	 * Receives every tick and result on the main thread; each case except 10 and 145 opens another
	 * screen and finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A wait dialog from the countdown or the skip label is closed by any result message;
			// ticks leave it up.
			if (dialog != null && msg.what != 10)
				dialog.dismiss();
			// Back pressed: nothing that is still on its way opens another screen.
			if (isFinishing())
				return;
			Common.systemPrint("msg.what="+msg.what);
			switch (msg.what) {
			// 0 means the login thread had no account.
			case 0:
				PushManager.getInstance().stopService(getApplicationContext());
				Context context = getApplicationContext();
				Intent lIntent = new Intent(context, LoginNewAcitvity.class);
				startActivity(lIntent);
				finish();
				break;

			case 1:
				startActivity(new Intent(FlashActivity.this,MainActivity.class));
				finish();
				break;
			case 2:
				PushManager.getInstance().stopService(getApplicationContext());
				Context context2 = getApplicationContext();
				Intent lIntent2 = new Intent(context2,LoginNewAcitvity.class);
				startActivity(lIntent2);
				showToast(R.string.login_npError);
				finish();
				break;
			case 3:
				Context context3 = getApplicationContext();
				Intent lIntent3 = new Intent(context3,MainActivity.class);
				startActivity(lIntent3);
				finish();
				break;
			// Like 1 and 3, codes 8 and 9 go to the main screen; the login thread sends 9 when the
			// service answers with an error text.
			case 8:
				startActivity(new Intent(FlashActivity.this,MainActivity.class));
				finish();
				break;
			case 9:
				startActivity(new Intent(FlashActivity.this,MainActivity.class));
				finish();
				break;
			// 110 also arrives when no account is saved, not only when there is no network.
			case NETWORK_NOT_CONNECTION:
				PushManager.getInstance().stopService(getApplicationContext());
				startActivity(new Intent(FlashActivity.this,LoginNewAcitvity.class));
				finish();
				break;
			case 10:
				// The label counts down to 0 and the next tick finishes. With lastTime 5 the label
				// shows 4, 3, 2, 1, 0, then leaves after about 6 seconds, or waits there for the login.
				if (lastTime == 0) {
					timeTxt.setVisibility(View.GONE);
					if (dialog == null)
						dialog = Common.showWaitDialog(FlashActivity.this, getResources().getString(R.string.wait));
					// The login result is not in yet: the timer's next tick looks again.
					if (mMsg == -3 && mTime++ < 20)
						break;
					// mTime counts the checks 0 to 19 as waiting, so after about 20 more ticks,
					// some 20 s, a still-missing result becomes 123.
					if (mMsg == -3)
						mMsg = 123;
					Common.systemPrint("mMsg="+mMsg);
					// The result is re-sent as its own message, so a later pass of this switch
					// opens the matching screen.
					mHandler.sendEmptyMessage(mMsg);
					// Cancelling the timer and purging queued 10s keeps the result from being
					// dispatched twice.
					time.cancel();
					mHandler.removeMessages(10);
				} else {
					lastTime -= 1;
					timeTxt.setText(String.valueOf(lastTime) + "秒  跳过");
					break;
				}
				break;
			case 123:
				Context context123 = getApplicationContext();
				Intent lIntent123 = new Intent(context123,LoginNewAcitvity.class);
				startActivity(lIntent123);
				showToast("登录出现异常，请重新登录！");
				finish();
				break;
			// 145 follows the splash-settings fetch, whether it succeeded or not.
			case 145:
				intView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a FriendsBean from a friend JSON object and stores it under _pn: an existing row
	 * found by queryFriendPn is updated by its id, otherwise a new contact is inserted. A missing
	 * key makes getString throw before the database is queried, and that exception, like any other
	 * here, is swallowed.
	 */
	private void addFrind(JSONObject _object, int _type, String _pn) {
		try {
			FriendsBean bean = new FriendsBean();
			bean.setContermStatus(_type);
			bean.setPn(_pn);
			bean.setSn(_object.getString("SN"));
			bean.setCustno("");
			bean.setAccount(_object.getString("CUSTEMER_ACCOUNT"));
			bean.setName(_object.getString("CUSTOMER_NAME"));
			bean.setPhotoPath(_object.getString("PICTURE_NAME"));
			bean.setBirth("");
			bean.setMobile(_object.getString("MOBILE"));
			bean.setGendere(_object.getString("SEX"));
			bean.setAddress(_object.getString("ADDRESS"));
			FriendsBean fBean = dataBaseAdapter.queryFriendPn(_pn);
			if (fBean != null) {
				dataBaseAdapter.updateByFriend(fBean.id, bean);
			} else if (fBean == null) {
				dataBaseAdapter.insertContact(bean);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Treats a stored pn of "-1" or none as "not bound". In that case USERPN, which the login
	 * thread fills, is used and saved as a fallback.
	 */
	private void Init_Data() {
		String pn = SharedPre.get(this, SharedPre.user_pn);
		if (pn == null || pn.equals("-1")) {
			if (USERPN != null) {
				pn = USERPN;
				SharedPre.save(this, SharedPre.user_pn, pn);
			}
		}
		if (pn != null && !pn.equals("-1")) {
			account = SharedPre.get(this, SharedPre.MOBILE);
			// A stored band number (user_id) takes precedence over MOBILE as the login account; a customer
			// without a band has it stored empty.
			if (SharedPre.get(this, SharedPre.user_id) != null && !"".equals(SharedPre.get(this, SharedPre.user_id)))
				account = SharedPre.get(this, SharedPre.user_id);
			if (account == null && USERACCOUNT != null) {
				account = USERACCOUNT;
				SharedPre.save(this, SharedPre.MOBILE, account);
			}
			String mDateTime = SharedPre.get(this, "DateTime");
			// The last login's DateTime is only back-filled when nothing is stored yet.
			if (mDateTime == null && DATETIME != null) {
				SharedPre.save(this, "DateTime", DATETIME);
			}
			staus = "1";
			LODIAOG_STAUS = "1";
		} else {
			// Without a pn, a launcher shortcut is created if missing, and account stays null.
			if (!CreateLauncher.hasShortcut(this)) {
				new CreateLauncher(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The database adapter is opened in onCreate, so it is released here, and so is the countdown.
		if (time != null) {
			time.cancel();
		}
		if (dataBaseAdapter != null) {
			dataBaseAdapter.close();
		}
		super.onDestroy();
	}

	/**
	 * Pages are the ImageViews that intView builds before it sets this adapter; getCount uses
	 * imageResId, which has the same length as that list.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageResId.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, so identity decides the match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pages are rebuilt from imageViews.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * Each page gets its own listener holding its index; only index 2 opens login.
	 */
	private View.OnClickListener onClickImage(final int page) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (page == 2) {
					Intent i = new Intent(getApplicationContext(),LoginNewAcitvity.class);
					startActivity(i);
					finish();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcom:
			// Opens the splash link through any app handling the VIEW action; with a null or empty
			// link the tap does nothing.
			if (url != null && !url.equals("")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
			break;
		case R.id.timeTxt:
			timeTxt.setVisibility(View.GONE);
			dialog = Common.showWaitDialog(FlashActivity.this, getResources().getString(R.string.wait));
			// The countdown ends now; its tick waits for the login result.
			lastTime = 0;
			// Sent now instead of waiting up to a second for the next tick.
			mHandler.sendEmptyMessage(10);
			break;
		default:
			break;
		}
	}

	// index 0 loads the splash image info, any other index logs in with the saved account
	class MyThread extends Thread {
		/**
		 * 0 for the splash fetch, any other value for login.
		 */
		int index = 0;

		public MyThread(int count) {
			index = count;
		}

		@Override
		public void run() {
			Message msg = new Message();
			if (index == 0) {
				try {
					String mApps = web.GetImgInfo(SERVICE_TICKETS);
					// A null reply or one starting with "error" keeps the defaults that intView
					// falls back to.
					if (mApps != null && !mApps.startsWith("error")) {
						JSONObject object = new JSONObject(mApps);
						String img = object.getString("ImgName");
						if(img!=null && !img.equals("")){
							Common.welcomImg = FileUtil.getImageURIs(object.getString("ImgAddress")+img, img,480, 764);
						}
						Common.welcomUrl = object.getString("ImgUrl");
						Common.welcomTime = object.getInt("ImgTime");
					}
				} catch (Exception e) {
				}
				mHandler.sendEmptyMessage(145);
			}else if (account != null) {
				try {
					boolean isConnet = true;
					// Login needs the push ClientID. This polls every 5 s until it is non-empty, or
					// until the splash has given up or been left; ClientID is "" when none was saved.
					while( isConnet ){
						if( Common.ClientID !=null && !"".equals(Common.ClientID)){
							isConnet = false;
							continue;
						}
						if (isFinishing())
							return;
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					SharedPre.save(FlashActivity.this, "ClientID",Common.ClientID);
					// Reply codes: "0" and "100" give 123, text starting with "error" gives 9, and
					// a longer text is the user record.
					String lData = web.Login(account, Common.ClientID,SERVICE_TICKETS);
					if (lData != null && !lData.equals("null")) {
						if (lData.equals("0")) {
							mMsg = 123;
							return;
						} else if (lData.equals("100")) {
							// "100" also replaces SERVICE_TICKETS before failing.
							SERVICE_TICKETS = "SERVICE_TICKET_PLACEHOLDER";
							mMsg = 123;
							return;
						} else if (lData.startsWith("error")) {
							mMsg = 9;
							return;
						} else if (!lData.startsWith("error") && lData.length() > 5) {
							// The reply is a JSON array followed by a trailing text stored as
							// DateTime; for example "[{...}]abc" splits into "[{...}]" and "abc".
							// Only the first object is read.
							String jList = lData.substring(0,lData.lastIndexOf("]") + 1);
							String tems = lData.substring(lData.lastIndexOf("]") + 1,lData.length());
							JSONArray arrary = new JSONArray(jList);
							JSONObject object = arrary.getJSONObject(0);
							USERPN = object.getString("PN");
							USERACCOUNT = account;
							DATETIME = tems;
							SharedPre.save(FlashActivity.this,SharedPre.user_pn,object.getString("PN"));
							SharedPre.save(FlashActivity.this,SharedPre.user_account,object.getString("CUSTEMER_ACCOUNT"));
							SharedPre.save(FlashActivity.this, "DateTime",tems);
							SharedPre.save(FlashActivity.this, SharedPre.user_status, "true");
							SharedPre.save(FlashActivity.this,SharedPre.user_name,object.getString("CUSTOMER_NAME"));
							SharedPre.save(FlashActivity.this, SharedPre.MOBILE,object.getString("MOBILE"));
							SharedPre.save(FlashActivity.this, SharedPre.ID_NUMBER,object.getString("ID_NUMBER"));
							SharedPre.save(FlashActivity.this, SharedPre.BIRTHDAY,object.getString("BIRTHDAY"));
							SharedPre.save(FlashActivity.this, SharedPre.SEX,object.getString("SEX"));
							SharedPre.save(FlashActivity.this, SharedPre.ADDRESS,object.getString("ADDRESS"));
							SharedPre.save(FlashActivity.this,SharedPre.IMAGE_NAME,object.getString("PICTURE_NAME"));
							SharedPre.save(FlashActivity.this, SharedPre.cp1,object.getString("CP1"));
							SharedPre.save(FlashActivity.this, SharedPre.relation1,object.getString("RELATION_1"));
							SharedPre.save(FlashActivity.this, SharedPre.cptel1,object.getString("CPTEL1"));
							SharedPre.save(FlashActivity.this, SharedPre.cp2,object.getString("CP2"));
							SharedPre.save(FlashActivity.this, SharedPre.relation2,object.getString("RELATION_2"));
							SharedPre.save(FlashActivity.this, SharedPre.cptel2,object.getString("CPTEL2"));
							// MCARD_NO becomes user_id, which Init_Data prefers as the account on
							// the next start.
							SharedPre.save(FlashActivity.this, SharedPre.user_id,object.getString("MCARD_NO"));
							// Set only after every preference is written, so the main screen opens
							// with them saved.
							mMsg = 1;
						}
					} else {
						mMsg = 123;
					}
				} catch (Exception e) {
					// A missing key mid-way also ends with 123, though preferences saved before it
					// stay.
					mMsg = 123;
					e.printStackTrace();
				}
			} else {
				// No account: the handler stops push and opens login.
				mMsg = 0;
			}
		}
	}

	private void showToast(int resources) {
		Common.showToast(FlashActivity.this, getResources().getString(resources), Toast.LENGTH_SHORT);
	}
	private void showToast(String resources) {
		Common.showToast(FlashActivity.this, resources, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Runs on the timer's thread and only posts 10; the counting happens in the handler.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 10;
			mHandler.sendMessage(message);
		}
	};
	
	
}
