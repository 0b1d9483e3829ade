/*
 * Runs the main screen of the app: a sliding left drawer with the user's masked phone, gender,
 * age, photo and a three-entry menu, plus a contact list made of fixed service rows followed by
 * friends stored in the local database. On start, when the network is up, MyThread(1) pulls the
 * friend list from the web service, upserts each friend locally, and posts a code to mHandler.
 * mHandler runs on the UI thread and rebuilds the list through intView, getData and inData, in
 * that order. Deleting a contact follows a set order: handler message 4 fills cPn, receiver, id
 * and position, MyThread(0) calls the server, and on success updateData removes local data and
 * sends a "del" notice. Broadcasts on three actions and returns from child screens also trigger
 * rebuilds.
 */
package com.android.egeanbindapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autoUpdate.AutoUpdate;
import com.android.egeanbindapp.adapter.FriendAdapter;
import com.android.egeanbindapp.adapter.MenuAdapter;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.database.SetMessageBean;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SaveIntoSharePreferences;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;
import com.android.egeanbindapp.util.DateUtil;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.view.CircleImageView;
import com.android.egeanbindapp.view.SlidingLayout;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Static handle to the live activity; finish() sets it back to null.
	 */
	public static MainActivity instances;
	private ListView menuListView;
	/**
	 * menuimg and menuName are parallel arrays: index i gives the drawer row's icon and label, and
	 * the menu click handler acts on the row index.
	 */
	private int[] menuimg = { R.drawable.main_zn, R.drawable.main_about,
			R.drawable.main_zx };
	private String[] menuName = { "使用指南", "关于", "注销" };

	/**
	 * Parallel arrays for the fixed rows at the top of the contact list; getData replaces both
	 * with two-entry arrays once a user id is known.
	 */
	private int[] friendimg = { R.drawable.main_kf };
	private String[] friendName = { "客服消息" };
	private List<Map<String, Object>> friendData;
	private ListView friendList; // 联系列表
	FriendAdapter adapter;

	/**
	 * Overlay view that is shown while the left drawer is open and hidden when it closes; clicking
	 * it closes the drawer.
	 */
	public static LinearLayout bglayout;
	private WebService webService;
	private String pn;
	private TextView phoneTxt, userInfo;
	private String moblie, sex, birthday;
	private String receiver;
	private String cPn;
	private String account;
	private String mId, mIsNew;
	private CircleImageView userinfoImg;
	Bitmap photoBitmap;
	LoadingDialog dialog;
	private RelativeLayout sysLayout, inputLayout, wsLayout;

	/**
	 * True while no delete button is showing on any row; set to false when a long press reveals
	 * one and back to true when it is hidden again.
	 */
	private boolean IsShowButton = true;
	private Button BtnDelete = null;

	private DataBaseAdapter dataBaseAdapter;

	public static boolean isRqest = true;

	public static boolean isShowContacts = false;

	private SlidingLayout slidingLayout;

	/**
	 * id and position are filled by handler message 4 and later read by updateData, which uses
	 * them to delete the database row and remove the list entry.
	 */
	private int id;

	private int position;

	/**
	 * Set by the first back press and cleared 2000 ms later by exitmHandler; a second back press
	 * within that window finishes the activity.
	 */
	private boolean isExit;

	private int isShow = 0;

	private boolean isPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pulls pn from the intent, or from stored preferences when the intent lacks it, before
		// any thread or view uses it.
		setContentView(R.layout.mian_new_layout);
		Common.isClose = true;
		FileUtil.createDirectorySD();
		WindowManager wm = this.getWindowManager();
		Intent intent = this.getIntent();
		instances = this;
		int width = wm.getDefaultDisplay().getWidth();
		if (intent.getStringExtra("pn") != null) {
			pn = intent.getStringExtra("pn");
		} else {
			pn = SharedPre.get(this, SharedPre.user_pn);
		}
		mId = intent.getStringExtra("id");
		mIsNew = intent.getStringExtra("isNew");

		dataBaseAdapter = new DataBaseAdapter(this);
		webService = new WebService(this);
		account = SharedPre.get(this, SharedPre.user_account);
		moblie = SharedPre.get(this, SharedPre.MOBILE);
		sex = SharedPre.get(this, SharedPre.SEX);
		birthday = SharedPre.get(this, SharedPre.BIRTHDAY);

		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setImageResource(R.drawable.main_mune);
		backImg.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titleTxt);
		title.setText(R.string.app_name);
		bglayout = (LinearLayout) findViewById(R.id.bglayout);
		bglayout.setOnClickListener(this);
		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		slidingLayout.setScrollEvent(bglayout);

		FileUtil.createDirectoryPhotoSD();
		// The contact list is never built here directly; intView runs only on handler codes 6 or
		// 8, on a broadcast, or when request 1 returns, so offline start shows only the toast
		// until one of those happens.
		if (webService.isNetworkConnected(this)) {
			dialog = Common.showWaitDialog(this, "加载中...");
			MyThread myThread = new MyThread(1);
			myThread.start();
		} else {
			showToast(R.string.internet_notuse);
		}

		sysLayout = (RelativeLayout) findViewById(R.id.sysLayout);
		inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
		wsLayout = (RelativeLayout) findViewById(R.id.wsLayout);
		sysLayout.setOnClickListener(this);
		inputLayout.setOnClickListener(this);
		wsLayout.setOnClickListener(this);
		inLeftView();
		startService();
		registerBoardcastReceiver();
		// A "true" isNew extra opens the customer-info screen immediately, passing along the id
		// and pn received from the caller.
		if(mIsNew!=null&&mIsNew.equals("true")){
			Intent intents = new Intent(MainActivity.this,CustomerInforActivity.class);
			Common.systemPrint("pn=="+pn+","+mId);
			intents.putExtra("id", mId);
			intents.putExtra("pn", pn);
			startActivity(intents);
		}

	}

	/**
	 * Sends the oppsmsreceiver broadcast, then starts ReceiverService; the IntentFilter built here
	 * is not registered anywhere.
	 */
	private void startService() {
		// 创建过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.oppsmsreceiver");
		Intent i = new Intent("android.intent.action.oppsmsreceiver");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 发送广播
		sendBroadcast(i);
		Intent ins = new Intent(this, ReceiverService.class);
		startService(ins);

	}

	/**
	 * 注册广播接收器
	 */
	private void registerBoardcastReceiver() {
		String ACTION = "android.egean.recevier.data";
		IntentFilter discoveryFilter = new IntentFilter(ACTION);
		discoveryFilter.addAction("android.egean.recevier.msgdata");
		discoveryFilter.addAction("android.egean.recevier.sudata");
		registerReceiver(fileReceiver, discoveryFilter);
	}

	public BroadcastReceiver fileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.systemPrint("int==" + intent.getAction());
			mHandler.sendEmptyMessage(8);
		}
	};

	/**
	 * Rebuilds the rows through getData, creates a new adapter each time, and rebinds both click
	 * listeners; the adapter receives mHandler so rows can post messages back.
	 */
	private void intView() {
		getData();
		friendList = (ListView) findViewById(R.id.friendlistview);
		adapter = new FriendAdapter(this, friendData, mHandler);
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any visible delete button is hidden first, and FriendAdapter.pont is reset to
				// -1, so opening a chat also clears the pending delete state.
				if (!IsShowButton) {
					if (BtnDelete != null) {
						BtnDelete.setAnimation(AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.delete_btn_hide));
						BtnDelete.setVisibility(View.GONE);
						IsShowButton = true;
					}
				}
				FriendAdapter.pont = -1;
				Common.systemPrint(friendData.get(position).get("account")
						+ "======ww======" + account);
				// The service row and the user's own row only pass "receiver"; friend rows also
				// pass cId and pn to the chat screen.
				if (friendData.get(position).get("account")
						.equals(Common.andminUser)) {
					Intent intent = new Intent(MainActivity.this,
							ChatMessageActivity.class);
					intent.putExtra("receiver", Common.andminUser);
					startActivity(intent);
				} else if (friendData.get(position).get("account")
						.equals(account)) {
					Intent intent = new Intent(MainActivity.this,
							ChatMessageActivity.class);
					intent.putExtra("receiver", account);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							ChatMessageActivity.class);
					intent.putExtra("receiver",
							(String) friendData.get(position).get("account"));
					intent.putExtra("cId",
							(String) friendData.get(position).get("cId"));
					intent.putExtra("pn",
							(String) friendData.get(position).get("pn"));
					startActivity(intent);
				}

			}
		});
		friendList
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long arg3) {
						// A long press first hides any delete button from an earlier press, so at
						// most one row shows its button at a time.
						if (BtnDelete != null) {
							BtnDelete.setAnimation(AnimationUtils
									.loadAnimation(MainActivity.this,
											R.anim.delete_btn_hide));
							BtnDelete.setVisibility(View.GONE);
							IsShowButton = true;
						}
						// The service row and the user's own row cannot be deleted, so a long
						// press on them shows nothing.
						if (friendData.get(position).get("account")
								.equals(Common.andminUser)|| friendData.get(position).get("account")
								.equals(account)) {
						} else {
							BtnDelete = (Button) view
									.findViewById(R.id.delebtn);
							if (IsShowButton) {
								BtnDelete.setAnimation(AnimationUtils
										.loadAnimation(MainActivity.this,
												R.anim.delete_btn_show));
								BtnDelete.setVisibility(View.VISIBLE);
								IsShowButton = false;
								// Records the row index in FriendAdapter.pont and redraws the
								// list, so the adapter can keep the button on that row after a
								// refresh.
								FriendAdapter.pont = position;
								adapter.notifyDataSetChanged();
							}
						}

						// Returning true consumes the long press, so Android does not also deliver
						// a normal item click for it.
						return true;
					}
				});
	}

	/**
	 * Builds the fixed top rows and then calls inData to append friends. With a user id the rows
	 * are index 0, the service row with account Common.andminUser and pn "020", and index 1, the
	 * wristband row with the user's own account, pn "021" and photoBitmap.
	 */
	private void getData() {

		String userId = SharedPre.get(this, SharedPre.user_id);
		Common.systemPrint(Common.userId + "===" + userId);
		// A non-null Common.userId, other than the text "null", overrides the stored id.
		if (Common.userId != null && !Common.userId.equals("null")) {
			userId = Common.userId;
		}
		if (userId != null && userId.length() > 0) {
			friendimg = new int[] { R.drawable.main_kf, R.drawable.main_kf };
			friendName = new String[] { "客服消息", "我的手环" };
		}

		try {
			if (friendData != null) {
				friendData.clear();
			}
			friendData = new ArrayList<Map<String, Object>>();
			String user = null;
			for (int i = 0; i < friendName.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", i);
				map.put("pn", "02" + i);
				map.put("name", friendName[i]);
				user = Common.andminUser;
				map.put("img", friendimg[i]);
				map.put("imgNameBim", null);
				if (i == 1) {
					user = account;
					map.put("imgNameBim", photoBitmap);
				}
				map.put("account", user);
				// The length of the returned array becomes the row's "msg" count. For example,
				// three beans give msg 3, which later moves the row ahead of rows with 0 in the
				// sort.
				MessageBean[] beans = dataBaseAdapter.queryIsReadMessageAll(
						user, account);
				if (beans != null) {
					map.put("msg", beans.length);
				} else {
					map.put("msg", 0);
				}
				MessageBean[] beanss = dataBaseAdapter
						.queryIsReadMessageAlls(user, account);
				if (beanss != null) {
					// The last element of the second query supplies the preview type, time, name
					// and read flag. When that query returns null, the row falls back to msgtype
					// 12 with no time.
					map.put("msgtype", beanss[beanss.length - 1].fileType);
					map.put("msgtime",
							DateUtil.getlistMin(beanss[beanss.length - 1].time));
					Common.systemPrint(beanss[beanss.length - 1].fileName);
					map.put("msgname", beanss[beanss.length - 1].fileName);
					map.put("msgisRed", beanss[beanss.length - 1].isRead);
				} else {
					map.put("msg", 0);
					map.put("msgisRed", 1);
					map.put("msgtype", 12);
					map.put("msgtime", null);
					map.put("msgname", null);
				}
				map.put("cId", "");
				map.put("imgName", "");
				friendData.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		inData();
	}

	/**
	 * Worker thread for network calls; index 0 deletes the contact cPn for pn, index 1 fetches the
	 * friend list. Each branch posts exactly one code to mHandler, and the handler always closes
	 * the wait dialog first.
	 */
	class MyThread extends Thread {
		int index = 0;

		public MyThread(int count) {
			index = count;
		}

		public void run() {
			Message msg = new Message();
			if (index == 0) {
				// Server result "0" means the deletion succeeded and posts code 5, which runs
				// updateData. Every other result, and null, posts code 6, which only rebuilds the
				// list.
				String result = webService.DeleCustomer(
						Integer.parseInt(pn), Integer.parseInt(cPn), SERVICE_TICKETS);
				if (result != null) {
					if (result.equals("4")) {
						msg.what = 6;
					} else if (result.equals("9")) {
						msg.what = 6;
					} else if (result.equals("0")) {
						msg.what = 5;
					} else {
						msg.what = 6;
					}
				} else {
					msg.what = 6;
				}
				mHandler.sendMessage(msg);

			} else if (index == 1) {
				// 更新
				AutoUpdate update = new AutoUpdate(MainActivity.this);
				try {

					String friendsJson = webService.GetFriend(pn);
					if (friendsJson != null) {
						// "0" and "100" post code 6, "error" or any parse failure posts code 3 (a
						// toast, with no rebuild), and null posts code 8. A JSON array upserts
						// each friend and then posts code 8.
						if (friendsJson.equals("0")) {
							msg.what = 6;
						} else if (friendsJson.equals("100")) {
							msg.what = 6;
						} else if (!friendsJson.equals("error")) {
							JSONArray jsonArray = new JSONArray(
									friendsJson);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String fpn = jsonObject.getString("FOLLOW_PN");
								int status = 1;
								addFrind(jsonObject, status, fpn);
							}
							msg.what = 8;
						} else {
							msg.what = 3;
						}
					} else {
						msg.what = 8;
					}
				} catch (Exception e) {
					msg.what = 3;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
			super.run();
		}

	}

	/**
	 * Turns every stored friend into a row with msg 0 and preview type 16, loads its avatar at
	 * 80x80 when it has a photo name, and appends the rows after the fixed rows in friendData.
	 */
	private void inData() {
		try {
			List<Map<String, Object>> friendDatas = new ArrayList<Map<String, Object>>();
			FriendsBean[] friendsBeans = dataBaseAdapter.queryFriendAll();
			if (friendsBeans != null) {
				for (int i = 0; i < friendsBeans.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", friendsBeans[i].id);
					map.put("pn", friendsBeans[i].pn);
					map.put("name", friendsBeans[i].name);
					map.put("account", friendsBeans[i].account);
					map.put("cId", "");
					map.put("msg", 0);
					map.put("msgisRed", 1);
					map.put("msgtype", 16);
					map.put("msgtime", null);
					map.put("msgname", null);
					String img = null;
					Bitmap bitmap = null;
					String imgs = friendsBeans[i].photoPath;
					Common.systemPrint("imgs=" + imgs);
					if (imgs != null && imgs.length() > 0) {
						// The avatar path is the head-image base address, then the friend's pn as
						// a folder, then photoPath plus ".jpg".
						img = ChangeAddress.getcollectionheadAddress(this)
								+ friendsBeans[i].pn + "/"
								+ friendsBeans[i].photoPath + ".jpg";
						bitmap = FileUtil
								.getImageURI(img, friendsBeans[i].photoPath,
										80, 80);
					}
					map.put("img", img);
					map.put("imgName", friendsBeans[i].photoPath);
					map.put("imgNameBim", bitmap);
					friendDatas.add(map);
				}
			}
			// The friend rows and the account are handed to the database adapter here, before they
			// are merged into friendData.
			dataBaseAdapter.queryIsReadMessageCount(friendDatas,
					account);
			friendData.addAll(friendDatas);
			if (friendData != null && friendData.size() > 0) {
				try {
					count++;
					System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
					// Sorts by "msg" in descending order. Collections.sort is stable, so rows with
					// equal counts keep their order and the fixed rows stay ahead of friends with
					// the same count.
					Collections.sort(friendData, new ComparatorValues());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only rows at index 3 and beyond get their avatars reloaded in the background;
			// indexes 0 to 2 are skipped.
			if (friendData.size() > 3) {
				// The thread walks its own copy of the rows: a rebuild clears and replaces
				// friendData on the UI thread meanwhile.
				final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(friendData);
				new Thread() {
					@SuppressWarnings("deprecation")
					public void run() {
						try {
							for (int j = rows.size() - 1; j > 2; j--) {
								Bitmap bitmap = FileUtil.getImageURI(
										rows.get(j).get("img").toString(),
										rows.get(j).get("imgName")
												.toString(), 80, 80);
								// The copied list shares the same map objects with friendData, so
								// this put changes the rows the adapter shows; message 11 then
								// redraws them. An exception ends the loop, and message 11 is not
								// sent.
								rows.get(j).put("imgNameBim", bitmap);
							}
							mHandler.sendEmptyMessage(11);
						} catch (Exception e) {
						}
					};
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isPay = true;
	}

	/**
	 * 删除客户
	 */
	private void updateData() {
		String message = "del";
		dataBaseAdapter.deleCustomer(id);
		Toast.makeText(this, R.string.dele_success, Toast.LENGTH_SHORT).show();
		MessageBean[] mBean = dataBaseAdapter.queryTheMessageAll(receiver,
				SharedPre.get(this, SharedPre.user_account));
		if (mBean != null) {
			for (int i = 0; i < mBean.length; i++) {
				dataBaseAdapter.deleteMessageById(mBean[i].id);
				if (mBean[i].fileType == 33) {
					FileUtil.deleteFile(mBean[i].localPath);
				}
			}
		}

		friendData.remove(position);
		adapter.notifyDataSetChanged();

		String messageId = Common.getGUID();
		String date = WebService.getCurrentTimes();
		// The notice has type 36 and body "del", and is addressed to receiver. It is stored as a
		// SetMessageBean with status 0, and its row id, cast to int, goes to the XMPP send call
		// along with the JSON.
		String cString = SendMessage.objectToJson(pn, message, 36, receiver,
				messageId, date, SharedPre.get(this, SharedPre.user_account));
		// 将信息保存在数据库
		SetMessageBean setMessageBean = new SetMessageBean();
		setMessageBean.setMessageId(messageId);
		setMessageBean.setCenter(cString);
		setMessageBean.setReceiver(receiver);
		setMessageBean.setStatus(0);
		setMessageBean.setRemark("");
		long rowId = dataBaseAdapter.insertSetMessage(setMessageBean);
		int fileid = (int) rowId;
		XmppMessageService.sendSetMsgToSingleUser(receiver, cString,
				dataBaseAdapter, this, fileid);

	}

	/**
	 * Dispatches worker results on the UI thread. Every message first closes the wait dialog if
	 * one exists, so every path that shows the dialog must end in a message here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				Common.cancelWaitDialog(MainActivity.this, dialog);
			}
			switch (msg.what) {
			case 18:
				if (photoBitmap != null) {
					userinfoImg.setImageBitmap(photoBitmap);
				} else {
					userinfoImg.setImageResource(R.drawable.main_myphoto);
				}
				break;
			case 1:
				showToast(R.string.user_npError);
				break;
			case 2:
				showToast(R.string.network_exception);
				break;
			case 3:
				showToast(R.string.network_dataError);
				break;
			case 4:

				// These four fields must be set before MyThread(0) starts, because the thread
				// reads cPn and updateData later reads receiver, id and position.
				cPn = msg.getData().getString("pn");
				receiver = msg.getData().getString("account");
				id = msg.getData().getInt("id");
				position = msg.getData().getInt("position");

				boolean flag = webService.isNetworkConnected(MainActivity.this); // 判断网络是否连接成功，若连接则返回true，否则返回false
				if (flag) {
					dialog = Common.showWaitDialog(MainActivity.this, getResources().getString(R.string.wait));
					MyThread thread = new MyThread(0);
					thread.start();
				} else {
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}
				break;
			case 5:// 删除客户
				updateData();
				break;
			case 6:
				intView();
				break;
			case 7:

				// Code 7 opens a chat with the pn, account and cId from the message bundle, after
				// clearing any delete button the same way an item click does.
				if (!IsShowButton) {
					if (BtnDelete != null) {
						BtnDelete.setAnimation(AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.delete_btn_hide));
						BtnDelete.setVisibility(View.GONE);
						IsShowButton = true;
					}
				}
				FriendAdapter.pont = -1;
				String fpn = msg.getData().getString("pn");
				String sreceiver = msg.getData().getString("account");
				String cId = msg.getData().getString("cId");
				Intent intent = new Intent(MainActivity.this,
						ChatMessageActivity.class);
				intent.putExtra("receiver", sreceiver);
				intent.putExtra("cId", cId);
				intent.putExtra("pn", fpn);
				startActivity(intent);
				break;
			case 9:
				showToast(R.string.oracle_message);
				break;
			case 11:
				adapter.notifyDataSetChanged();
				break;
			case 8:
				intView();
				break;
			}
		}
	};

	/**
	 * 添加或更新朋友
	 */
	private void addFrind(JSONObject jsonObject, int status, String fpn) {
		try {
			FriendsBean friendsBean = new FriendsBean();
			friendsBean.setContermStatus(status);
			friendsBean.setPn(fpn);
			friendsBean.setSn(jsonObject.getString("SN"));
			friendsBean.setCustno("");
			friendsBean.setAccount(jsonObject.getString("CUSTEMER_ACCOUNT"));
			friendsBean.setName(jsonObject.getString("CUSTOMER_NAME"));
			friendsBean.setPhotoPath(jsonObject.getString("PICTURE_NAME"));
			friendsBean.setMobile("");
			friendsBean.setGendere("");
			FriendsBean fBean = dataBaseAdapter.queryFriendPn(fpn);
			if (fBean != null) {
				dataBaseAdapter.updateByFriend(fBean.id, friendsBean);
			} else if (fBean == null) {
				dataBaseAdapter.insertContact(friendsBean);
			}
			String imgs = jsonObject.getString("PICTURE_NAME");
			Common.systemPrint("imgs=" + imgs);
			if (imgs != null && imgs.length() > 0) {
				String img = ChangeAddress.getcollectionheadAddress(this) + fpn
						+ "/" + imgs + ".jpg";
				FileUtil.getImageURI(img, imgs, 80, 80);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the drawer header and builds the three-entry menu: index 0 opens the guide, index 1
	 * opens About, and index 2 asks to log out. Returning from request 0 calls this again, which
	 * rebuilds the menu and reloads the header.
	 */
	private void inLeftView() {
		phoneTxt = (TextView) findViewById(R.id.phoneTxt);
		userInfo = (TextView) findViewById(R.id.sexandbrithTxt);
		userinfoImg = (CircleImageView) findViewById(R.id.photoImg);
		userinfoImg.setOnClickListener(this);
		RelativeLayout menu_head=(RelativeLayout) findViewById(R.id.menu_head);
		menu_head.setOnClickListener(this);

		// 初始化menu
		menuListView = (ListView) findViewById(R.id.menulistview);
		List<Map<String, Object>> menulist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menuimg.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", menuimg[i]);
			map.put("name", menuName[i]);
			menulist.add(map);
		}

		MenuAdapter maAdapter = new MenuAdapter(this, menulist);
		menuListView.setAdapter(maAdapter);

		menuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				if (position == 0) {
					intent = new Intent(MainActivity.this,
							PitaschioActivity.class);
				} else if (position == 1) {
					intent = new Intent(MainActivity.this, AboutActivity.class);
				} else if (position == 2) {
					deleMessage();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		inLeftData();

	}

	private void inLeftData() {
		if (moblie != null && moblie.length() > 0) {
			// Keeps the first 3 and last 4 digits, so "13812345678" becomes "138****5678". The
			// masked value is stored back in moblie; on a later call the same substrings leave it
			// unchanged.
			moblie = moblie.substring(0, 3) + "****"
					+ moblie.substring(moblie.length() - 4);
			phoneTxt.setText(moblie);
		} else {
			phoneTxt.setText("未知");
		}
		String isNum = SharedPre.get(this, SharedPre.ID_NUMBER);
		String info = "";
		// Gender and age are shown only when an ID number is stored; otherwise the text is "未知".
		if (isNum != null && isNum.length() > 0) {
			if (sex != null && sex.equals("F")) {
				info = "女";
			} else if (sex != null && sex.equals("M")) {
				info = "男";
			}
			if (birthday != null&&!birthday.equals("")) {
				birthday=birthday.replace("-", "/");
				// For example, "1990-05-20 00:00:00" becomes "1990/05/20 00:00:00", then
				// "1990/05/20", which gives year 1990, zero-based month 4 and day 20.
				String[] birth = birthday.split(" ")[0].split("/");
				int year = Integer.parseInt(birth[0]);
				int moth = Integer.parseInt(birth[1]) - 1;
				int day = Integer.parseInt(birth[2]);
				Calendar nowDate = Calendar.getInstance();
				Calendar oldDate = Calendar.getInstance();
				nowDate.setTime(new Date()); // 当前日期
				oldDate.set(year, moth, day); // 出生日期。月份减1
				long timeNow = nowDate.getTimeInMillis();
				long timeOld = oldDate.getTimeInMillis();
				long sui2 = (timeNow - timeOld) / (1000 * 60 * 60 * 24);
				// The age is whole days divided by 365 using integer division, so 12,410 days
				// gives 34. The text then reads like "女,34岁", or ",34岁" when gender is neither F
				// nor M.
				int sui = (int) (sui2 / 365);
				info = info + "," + sui + "岁";
			}
		} else {
			info = "未知";
		}
		userInfo.setText(info);
		new Thread() {
			public void run() {
				String img = null;
				String imgs = SharedPre.get(MainActivity.this,
						SharedPre.IMAGE_NAME);
				Common.systemPrint("imgs=" + imgs);
				if (imgs != null && imgs.length() > 0) {
					img = ChangeAddress.getcollectionheadAddress(MainActivity.this)
							+ pn + "/" + imgs + ".jpg";
					// The photo is decoded off the UI thread at 100x100, and message 18 applies
					// it. With no stored image name, no message is sent and the view keeps its
					// layout image.
					photoBitmap = FileUtil.getImageURI(img, imgs, 100, 100);
					mHandler.sendEmptyMessage(18);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The menu icon and the overlay toggle the drawer the same way: an open drawer hides the
		// overlay and scrolls right, a closed one shows the overlay and scrolls left.
		case R.id.backImg:
			Common.isClose = true;
			if (slidingLayout.isLeftLayoutVisible()) {// 如果左布局可见,就滑动到右布局
				bglayout.setVisibility(View.GONE);
				slidingLayout.scrollToRightLayout();
				break;
			} else {
				bglayout.setVisibility(View.VISIBLE);
				slidingLayout.scrollToLeftLayout();
			}

			break;
		case R.id.bglayout:
			Common.isClose = true;
			if (slidingLayout.isLeftLayoutVisible()) {// 如果左布局可见,就滑动到右布局
				bglayout.setVisibility(View.GONE);
				slidingLayout.scrollToRightLayout();
				break;
			} else {
				bglayout.setVisibility(View.VISIBLE);
				slidingLayout.scrollToLeftLayout();
			}
			break;
		case R.id.photoImg:
			Intent intent = new Intent(this, UpdatePhotoActivity.class);
			// Request 0 refreshes the drawer on return, whatever the result code; the
			// customer-info screen below uses the same code.
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_head:
			Intent intents = new Intent(this, CustomerInforActivity.class);
			intents.putExtra("pn", pn);
			intents.putExtra("id", "flas");
			startActivityForResult(intents, 0);
			break;
		case R.id.sysLayout:
			Intent intent1 = new Intent(this, SYSDialogActivity.class);
			intent1.putExtra("type", 0);
			// Request 1 rebuilds the contact list on return; type 0 and type 1 select which dialog
			// SYSDialogActivity shows.
			startActivityForResult(intent1, 1);
			break;
		case R.id.inputLayout:
			Intent intent2 = new Intent(this, SYSDialogActivity.class);
			intent2.putExtra("type", 1);
			startActivityForResult(intent2, 1);
			break;
		case R.id.wsLayout:
			showToast("功能开发中！");
			break;
		}
	}

	/**
	 * Shows the logout confirmation. The view with id cancel is labelled OK and performs the
	 * logout, while the view with id deleall is labelled No and only closes the dialog.
	 */
	private void deleMessage() {
		Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_dele);
		dialog.setCancelable(true);
		TextView title = (TextView) dialog.findViewById(R.id.messageid);
		title.setText(R.string.dialog_zxtxt);
		Button okbtn = (Button) dialog.findViewById(R.id.cancel);
		okbtn.setText(R.string.dialog_ok);
		Button nobtn = (Button) dialog.findViewById(R.id.deleall);
		nobtn.setText(R.string.dialog_no);
		okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preferences are cleared first, and PROJECT_SN, the status flags and the saved
				// state are written afterwards, so those values survive the clear. The session
				// fields, database and SD-card files are wiped before the login screen opens.
				SharedPre.clear(MainActivity.this);
				USERPN = null;
				USERACCOUNT = null;
				USERPWD = null;
				DATETIME = null;
				Common.userId = null;
				dataBaseAdapter.deleteAll();
				String path = FileUtil.getDirectorySD();
				FileUtil.delAllFile(path);
				new SaveIntoSharePreferences().save(0, MainActivity.this);
				SharedPre.save(MainActivity.this, SharedPre.lodiaog_staus,"1");
				LODIAOG_STAUS="1";
				stopService(new Intent(MainActivity.this,
						ReceiverService.class));
				SharedPre.save(MainActivity.this,
						SharedPre.power_saving_status, "1");
				Common.systemPrint("Common.PROJECT_SN1=" + Common.PROJECT_SN);
				SharedPre.save(MainActivity.this, "PROJECT_SN", Common.PROJECT_SN);
				if (MainActivity1.instances != null) {
					MainActivity1.instances.finish();
				}
				PushManager.getInstance().stopService(getApplicationContext());
				Intent intent = new Intent(MainActivity.this,LoginNewAcitvity.class);
				startActivity(intent);
				finish();
				dialog.dismiss();
			}
		});
		nobtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	int count = 0;
	/**
	 * Orders rows by their Integer "msg" value, largest first: 3 against 1 returns -1, so the row
	 * with 3 comes first.
	 */
	static final class ComparatorValues implements Comparator<Map<String, Object>> {
		@Override
		public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
			int msg1 = (Integer) lhs.get("msg");
			int msg2 = (Integer) rhs.get("msg");
			return msg1 > msg2 ? -1 : (msg1 < msg2 ? 1 : 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database and unregisters the broadcast receiver; an exception from
		// unregistering is ignored, for example when the receiver was never registered.
		if (dataBaseAdapter != null) {
			dataBaseAdapter.close();
		}
		try {
			unregisterReceiver(fileReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			inLeftView();
			break;
		case 1:
			intView();
			break;
		case 1112:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		}
	}

	@Override
	public void finish() {
		// Clearing the static handle lets other screens see that this activity is gone.
		instances = null;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// The back key never reaches the default handler; exit() decides whether to warn or to
		// finish, and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次返回键退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			exitmHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// On the confirmed exit, power-saving mode "开启" saves status "1" and stops
			// ReceiverService before Common.isStart is set to -1.
			String type = SharedPre.get(this, SharedPre.power_saving_mode);
			if (type != null && type.equals("开启")) {
				SharedPre.save(this, SharedPre.power_saving_status, "1");
				stopService(new Intent(this, ReceiverService.class));
			}
			Common.isStart = -1;
			finish();
		}
	}

	Handler exitmHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Looks up the string resource and shows it as a short toast through Common; the String
	 * overload below shows the text as given.
	 */
	private void showToast(int resources) {
		Common.showToast(MainActivity.this, getResources()
				.getString(resources), Toast.LENGTH_SHORT);
	}

	private void showToast(String resources) {
		Common.showToast(MainActivity.this, resources,
				Toast.LENGTH_SHORT);
	}

}
