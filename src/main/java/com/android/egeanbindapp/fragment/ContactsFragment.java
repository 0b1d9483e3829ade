/*
 * Shows the contact list: two fixed rows (scan and customer-service chat) followed by friends read
 * from the local database and sorted by unread count. When the database holds no friends, a worker
 * thread fetches them from the web service, stores them and posts message 8, which rebuilds the
 * list through intView. Deleting a friend starts at handler message 4: a server call on
 * MyThread(0), then, on success, updateData removes local data and notifies the friend over XMPP.
 * Worker threads and the broadcast receiver never touch views; they post codes to mHandler
 * instead.
 */
package com.android.egeanbindapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.egeanbindapp.AddFriendActivity;
import com.android.egeanbindapp.BaseActivity;
import com.android.egeanbindapp.ChatMessageActivity;
import com.android.egeanbindapp.R;
import com.android.egeanbindapp.adapter.FriendAdapter;
import com.android.egeanbindapp.database.Constant;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.database.SetMessageBean;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;
import com.android.egeanbindapp.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 联系人列表
 *
 */
@SuppressLint("NewApi") public class ContactsFragment extends Fragment {

	private Context mContext;
	
	/**
	 * While false, msgReceiver ignores broadcasts; onPause clears it and onResume sets it again,
	 * both only while isShowContacts is true.
	 */
	public static boolean isRqest=true;
	/**
	 * Set outside this class; onPause and onResume skip their own work unless it is true.
	 */
	public static boolean isShowContacts=false;
	
	private String account;
	private View frView;

	private ListView friendList;
	/**
	 * Each row is a map with keys id, pn, name, account, msg, cId, imgNameBim and imgName; friend
	 * rows also carry img, the photo file path. Indexes 0 and 1 are the fixed rows.
	 */
	private List<Map<String, Object>> friendData;
	private String pn;
	/**
	 * cPn, id, position and receiver describe the friend chosen for deletion; handler message 4
	 * fills them before MyThread(0) and updateData read them.
	 */
	private String cPn;
	private int id;
	private int position;

	private String receiver;
	private Button BtnDelete;

	/**
	 * friendimg and friendName are indexed together by getData, one entry per fixed row.
	 */
	private int[] friendimg = { R.drawable.saoyisao,
	R.drawable.egean_friend_kf };

	private String[] friendName = { "扫一扫", "客服消息" };

	private String[] friendMsg = { "健康资讯", "", "" };

	/**
	 * True while no delete button is shown; the long-press listener sets it to false when it
	 * reveals one.
	 */
	private boolean IsShowButton = true;
	private int isShow = 0;

	/**
	 * Becomes true once inData has run, so a message 8 arriving before the first load is ignored;
	 * message 8 clears it before rebuilding.
	 */
	private boolean isPay = false;
	FriendAdapter adapter;
	LoadingDialog dialog;
	
	int count=0;
	
	/**
	 * Every code first dismisses the wait dialog if one exists, so any reply from a worker thread
	 * ends the spinner, even codes with no case below.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (dialog != null) {
				Common.cancelWaitDialog(mContext, dialog);
			}
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, R.string.user_npError, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:

				Toast.makeText(mContext, R.string.network_exception,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:

				Toast.makeText(mContext, R.string.network_dataError,
						Toast.LENGTH_SHORT).show();
				break;
			// The bundle carries pn, account, id and position of the row to delete; they go into
			// fields because MyThread(0) and later updateData read them from there.
			case 4:
				cPn = msg.getData().getString("pn");
				receiver = msg.getData().getString("account");
				id = msg.getData().getInt("id");
				position = msg.getData().getInt("position");

				boolean flag = webService.isNetworkConnected(mContext);

				if (flag) {
					dialog = Common.showWaitDialog(mContext,
							mContext.getResources().getString(R.string.wait));
					MyThread thread = new MyThread(0);
					thread.start();
				} else {
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);
				}
				break;
			case 5:
				updateData();
				break;
			// Opens the chat for the row in the bundle (pn, account, cId), first hiding any open
			// delete button, the same steps as clicking a friend row.
			case 7:
				if (!IsShowButton) {
					if (BtnDelete != null) {
						BtnDelete.setAnimation(AnimationUtils.loadAnimation(
								mContext, R.anim.delete_btn_hide));
						BtnDelete.setVisibility(View.GONE);
						IsShowButton = true;
					}
				}
				FriendAdapter.pont = -1;

				String fpn = msg.getData().getString("pn");
				String sreceiver = msg.getData().getString("account");
				String cId = msg.getData().getString("cId");

				Intent intent = new Intent(mContext,
						ChatMessageActivity.class);
				intent.putExtra("receiver", sreceiver);
				intent.putExtra("cId", cId);
				intent.putExtra("pn", fpn);
				startActivity(intent);
				break;

			case 8:
				// intView calls inData, which sets isPay back to true when it finishes.
				if (isPay) {
					isPay = false;
					intView();
				}
				break;
			case 9:
				Toast.makeText(mContext, R.string.oracle_message,
						Toast.LENGTH_SHORT).show();
				break;
			// Posted by the thumbnail thread in inData after it has stored new bitmaps in the row
			// maps.
			case 11:
				 adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	private WebService webService;

	private DataBaseAdapter dataBaseAdapter;
	
	int isRish=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// pn, account and both helpers must be set before intView, which uses them while loading
		// rows.
		frView = inflater.inflate(R.layout.friend_layout, null);
		mContext = getActivity();
		pn = SharedPre.get(mContext, SharedPre.user_pn);
		dataBaseAdapter = new DataBaseAdapter(mContext);
		webService = new WebService(mContext);
		account = SharedPre.get(mContext, SharedPre.user_account);
		intView();
		// 广播
		registerBoardcastReceiver();
		return frView;
	}

	/**
	 * Every call rebuilds friendData and replaces the list's adapter with a new one around it.
	 */
	private void intView() {

		getData();
		friendList = (ListView) frView.findViewById(R.id.friendlistview);
		adapter = new FriendAdapter(mContext, friendData, mHandler);
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Row 0 opens the add-friend screen and row 1 the chat with Common.andminUser; any
				// other index is a friend row.
				if (position == 0) {
					Intent intent = new Intent(mContext, AddFriendActivity.class);
					startActivity(intent);
				} else if (position == 1) {

					Intent intent = new Intent(mContext,
							ChatMessageActivity.class);
					intent.putExtra("receiver", Common.andminUser);
					startActivity(intent);
				} else {

					if (!IsShowButton) {
						if (BtnDelete != null) {
							BtnDelete.setAnimation(AnimationUtils
									.loadAnimation(mContext,
											R.anim.delete_btn_hide));
							BtnDelete.setVisibility(View.GONE);
							IsShowButton = true;
						}
					}
					// FriendAdapter.pont is set to the long-pressed row when its delete button
					// appears and reset to -1 when it is hidden.
					FriendAdapter.pont = -1;

					Intent intent = new Intent(mContext,
							ChatMessageActivity.class);
					intent.putExtra("receiver",
							(String) friendData.get(position).get("account"));
					intent.putExtra("cId", (String) friendData.get(position).get("cId"));
					intent.putExtra("pn", (String) friendData.get(position).get("pn"));
					startActivity(intent);
				}
			}
		});

		friendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any shown delete button is hidden first, so at most one row shows it at a time.
				if (BtnDelete != null) {
					BtnDelete.setAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.delete_btn_hide));
					BtnDelete.setVisibility(View.GONE);
					IsShowButton = true;
				}
				// Only friend rows get a delete button; the fixed rows at 0 and 1 never do.
				if (position > 1) {
					BtnDelete = (Button) view.findViewById(R.id.delebtn);

					if (IsShowButton) {
						BtnDelete.setAnimation(AnimationUtils.loadAnimation(
								mContext, R.anim.delete_btn_show));
						BtnDelete.setVisibility(View.VISIBLE);
						IsShowButton = false;

						FriendAdapter.pont = position;
						adapter.notifyDataSetChanged();

					}
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});

	}

	private void getData() {
		try {

			// Clearing before replacing empties the list the previous adapter still refers to.
			if (friendData != null) {
				friendData.clear();
			}
			friendData = new ArrayList<Map<String, Object>>();

			for (int i = 0; i < friendName.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", i);
				// Fixed rows get pn "02" plus the index, e.g. "021" for the customer-service row.
				map.put("pn", "02" + i);
				map.put("name", friendName[i]);
				map.put("account", "");
				map.put("msg", 0);
				// The customer-service row shows how many messages queryIsReadMessageAll returns
				// for Common.andminUser and the current account; a null result leaves 0.
				if (i == 1) {
					map.put("account", Common.andminUser);
					MessageBean[] mBean = dataBaseAdapter
							.queryIsReadMessageAll(Common.andminUser, account);
					if (mBean != null) {
						map.put("msg", mBean.length);
					}
				} else if(i==2){
					FriendsBean[] mBean = dataBaseAdapter.queryFriendStatusAll();
					if (mBean != null) {
						map.put("msg", mBean.length);
					}
				}
				map.put("cId", "");
				map.put("imgNameBim", FileUtil.getDiskBitmap(mContext, friendimg[i]));
				map.put("imgName", "");
				friendData.add(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		inData();
	}

	private void inData() {
		try {

			List<Map<String, Object>> friendDatas = new ArrayList<Map<String, Object>>();

			FriendsBean[] mBean = dataBaseAdapter.queryFriendAll();
			// With an empty local table the list shows only the fixed rows until the fetch posts
			// 8; isPay is set here because the return skips the assignment at the end.
			if (mBean == null) {
				isPay = true;
				MyThread thread = new MyThread(1);
				thread.start();
				return;
			}

			if (mBean != null) {
				for (int i = 0; i < mBean.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", mBean[i].id);
					map.put("pn", mBean[i].pn);
					map.put("name", mBean[i].name);
					map.put("account", mBean[i].account);
					map.put("cId", "");
					map.put("msg", 0);
					// The path is the head directory, pn, a slash, then photoPath plus ".jpg",
					// e.g. pn "100" and photoPath "a" give the directory followed by "100/a.jpg".
					String photoPath = ChangeAddress
							.getcollectionheadAddress(mContext)
							+ mBean[i].pn
							+ "/"
							+ mBean[i].photoPath + ".jpg";
					Bitmap bitmapCache = FileUtil.getImageURI(photoPath,
							mBean[i].photoPath, 50, 50);
					map.put("img",  photoPath);
					map.put("imgName", mBean[i].photoPath);
					map.put("imgNameBim", bitmapCache);
					friendDatas.add(map);
				}
			}
			
			// Called before sorting, so whatever it stores under msg decides the order.
			dataBaseAdapter.queryIsReadMessageCount(friendDatas,account);// 数量
			
			if(friendDatas!=null&&friendDatas.size()>0){
				try {
					count++;
					// Selects the legacy merge sort for the Collections.sort call below.
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					/* 数据排序
					 * */
					Collections.sort(friendDatas, new ComparatorValues());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Only friend rows are sorted; they are appended after the fixed rows, which keep
			// indexes 0 and 1.
			friendData.addAll(friendDatas);
			
			// A worker thread reloads bitmaps from the last row down to index 3, then posts 11 to
			// redraw; an exception in it is swallowed and then no redraw is posted.
			if (friendData.size() > 3) {
				new Thread() {
					public void run() {
						try {
						for (int i = friendData.size() - 1; i > 2; i--) {
								Bitmap bitmap = FileUtil.getImageURI(
										friendData.get(i).get("img").toString(),
										friendData.get(i).get("imgName")
												.toString(), 50, 50);
								friendData.get(i).put("imgNameBim", bitmap);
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
	 * Runs one network job chosen by index: 0 deletes the friend in cPn on the server, 1 downloads
	 * the friend list for pn; results return as handler codes.
	 */
	class MyThread extends Thread {

		int index = 0;

		public MyThread(int count) {
			this.index = count;
		}

		public void run() {
			Message message = new Message();
			if (index == 0) {
				// pn and cPn must be numeric strings, since Integer.parseInt converts both here.
				String vule = webService.DeleCustomer(
						Integer.parseInt(pn), Integer.parseInt(cPn),BaseActivity.SERVICE_TICKETS);

				// Only "0" leads to local deletion (5) and "9" to the notice toast (9); "4", any
				// other reply and null give 6, which no handler case matches, so only the wait
				// dialog closes.
				if (vule != null) {
					if (vule.equals("4")) {
						message.what = 6;
					} else if (vule.equals("9")) {
						message.what = 9;
					} else if (vule.equals("0")) {
						message.what = 5;
					} else {
						message.what = 6;
					}

				} else {
					message.what = 6;
				}
				mHandler.sendMessage(message);
			} else if (index == 1) {

				try {
					String vule = webService.GetFriend(pn);

					// A null reply throws on equals and, like any JSON or insert failure, ends in
					// code 3.
					if (vule.equals("0")) {
						message.what = 6;
					} else if (vule.equals("100")) {
						message.what = 6;
					} else if (vule.equals("error")) {
						message.what = 3;
					} else {
						JSONArray jsonArray = new JSONArray(vule);
						// Friends are stored before code 8 is posted, so the rebuild reads them
						// from the database.
						dataBaseAdapter.insertContacts(jsonArray);
						message.what = 8;
					}
				} catch (Exception e) {
					message.what = 3;
				}

				mHandler.sendMessage(message);
			}
			super.run();
		}

	}

	public void onPause() {
		// While paused the receiver stops refreshing, and isShow records that onResume must reload
		// the list.
		if (isShowContacts) {
			isRqest=false;
			isShow = 1;
			if (dataBaseAdapter != null) {
				dataBaseAdapter.close();
			}
			Common.systemPrint("界面暂停了...");
		}
		super.onPause();
	}

	public void onResume() {
		Common.systemPrint(".."+isShowContacts);
		if (isShowContacts) {
			Common.systemPrint("界面huif...");
			isRqest=true;
			// Posting 8 rebuilds through intView, provided isPay allows it.
			if (isShow > 0) {
				isShow = 0;

				Message message = new Message();
				message.what = 8;
				mHandler.sendMessage(message);
			}
		}
		super.onResume();
	}
	

	/**
	 * Orders rows by descending msg; equal counts return 0, and Collections.sort is stable, so
	 * those rows keep database order. E.g. counts 0, 3, 1 sort to 3, 1, 0. Every row needs an
	 * Integer under msg or the cast fails.
	 */
	static final class ComparatorValues implements Comparator<Map<String, Object>>{
		@Override
		public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
			int msgLhs = (Integer) lhs.get("msg");
			int msgRhs = (Integer) rhs.get("msg");
			if (msgLhs>msgRhs) {//从大到小排序
				return -1;
	        } else if (msgLhs<msgRhs){
	        	return 1;
	        }
			return 0;
		}
		
	}

	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView.
		mContext.unregisterReceiver(msgReceiver);
	}

	/**
	 * Runs after the server accepted the deletion: removes the friend and its messages locally,
	 * drops the row at position, then notifies the friend with a set-message.
	 */
	private void updateData() {// 删除好友

		// msg数据
		String message = "del";
		dataBaseAdapter.deleCustomer(id);
		Toast.makeText(mContext, R.string.dele_success, Toast.LENGTH_SHORT).show();

		MessageBean[] mBean = dataBaseAdapter.queryTheMessageAll(receiver,
				SharedPre.get(mContext, SharedPre.user_account));
		if (mBean != null) {
			for (int i = 0; i < mBean.length; i++) {
				dataBaseAdapter.deleteMessageById(mBean[i].id);
				// Audio messages also have a local file, which is deleted along with the record.
				if (mBean[i].fileType == Constant.FILETYPE_AUDIO) {
					FileUtil.deleteFile(mBean[i].localPath);
				}
			}
		}
		
		// position is the list index saved by message 4; removing it before notifyDataSetChanged
		// keeps the adapter in step.
		friendData.remove(position);
		adapter.notifyDataSetChanged();
		

		String messageId = Common.getGUID();
		String date = WebService.getCurrentTimes();
		// Type 36 equals Constant.SEND_DECLINE, and the body is "del".
		String cString = SendMessage.objectToJson(pn, message, 36, receiver,
				messageId, date,
				SharedPre.get(mContext, SharedPre.user_account));
		SetMessageBean setMessageBean = new SetMessageBean();
		setMessageBean.setMessageId(messageId);
		setMessageBean.setCenter(cString);
		setMessageBean.setReceiver(receiver);
		setMessageBean.setStatus(0);
		setMessageBean.setRemark("");

		// The notice is stored with status 0 first; its row id, narrowed to int, is passed to
		// sendSetMsgToSingleUser.
		long rowId = dataBaseAdapter.insertSetMessage(setMessageBean);
		int fileid = (int) rowId;
		XmppMessageService.sendSetMsgToSingleUser(receiver, cString,
				dataBaseAdapter, mContext, fileid);
	}

	// 接收 msg add and update 数据
	public BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Common.systemPrint("-----------ddd-----" + intent.getAction());
			
			// The refresh is posted as code 8 so the rebuild runs on the handler's thread, not the
			// receiver's.
			if (isRqest) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						message.what = 8;
						mHandler.sendMessage(message);

					}
				}).start();
			}
		}
	};

	/** 注册msg广播 */
	private void registerBoardcastReceiver() {
		// Listens for four app-defined data actions; all lead to the same refresh.
		IntentFilter discoveryFilter = new IntentFilter(
				"android.egean.recevier.data");
		discoveryFilter.addAction("android.egean.recevier.frienddata");
		discoveryFilter.addAction("android.egean.recevier.msgdata");
		discoveryFilter.addAction("android.egean.recevier.sudata");// update
		mContext.registerReceiver(msgReceiver, discoveryFilter);

	}
}
