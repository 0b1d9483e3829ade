/*
 * Shows a one-to-one chat with the account named by the "receiver" extra, reading history from the
 * local message database in pages of up to 60 rows and showing it through a ChatAdapter built over
 * two parallel lists, one of messages and one of time labels. Sending goes through addMessage,
 * which stores the row, appends it to both lists and then hands off to send, sendFile or addRc on
 * worker threads. Results come back as broadcasts that the receiver turns into handler codes.
 * Startup has a fixed order: onCreate loads face data on a worker thread and then posts code 6,
 * which builds the views in inView, and getmessageData must run before refshView because the
 * adapter is created over the lists it builds. Hold-to-talk recording is driven by onTouchEvent
 * while isDown is set, with a SoundMeter polled every 300 ms, and the isShow, isCut and isDown
 * flags switch the bottom area between the keyboard, voice and extras panels.
 */
package com.android.egeanbindapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.egeanbindapp.adapter.ChatAdapter;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.listview.MMPullDownView;
import com.android.egeanbindapp.listview.OnListViewBottomListener;
import com.android.egeanbindapp.listview.OnListViewTopListener;
import com.android.egeanbindapp.listview.OnRefreshAdapterDataListener;
import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.LoadingDialog;
import com.android.egeanbindapp.tool.ReceiveMessage;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;
import com.android.egeanbindapp.util.BitmapUtil;
import com.android.egeanbindapp.util.DateUtil;
import com.android.egeanbindapp.util.FaceConversionUtil;
import com.android.egeanbindapp.util.FileUtil;
import com.android.egeanbindapp.util.LocationUtil;
import com.android.egeanbindapp.util.SoundMeter;
import com.android.egeanbindapp.view.DragImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Also serves as the DatePickerDialog listener for the schedule form, so a chosen date arrives in
 * onDateSet.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ChatMessageActivity extends BaseActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	// Delay in milliseconds between amplitude reads while recording; mPollTask reposts itself at
	// this rate until stop removes it.
	private static final int POLL_INTERVAL = 300;

	TextView tile;
	private EditText mSendmessageEdtxt;
	private LinearLayout mSendmessageLayout;
	// Messages the adapter shows, oldest first. Index i pairs with timelist entry i, so every
	// insert or removal must touch both lists at the same index.
	private List<MessageBean> messageBean;
	private MessageBean[] messageBeans;
	private View view;// 底部表情
	private ImageView imgFace;
	private ListView messageList;
	private ChatAdapter adapter;
	private MMPullDownView mmPullDownView;
	private Button send_btn;
	private View listViewHeadView;
	// true means the extras panel rl_bottom is hidden, so the next display_btn click opens it.
	private boolean isShow = true;// 显示或关闭
	// Flipped on each cut_btn click: false means the next click shows the text field, true means
	// it shows the hold-to-talk button.
	private boolean isCut = false;// 语音与键盘的切换
	private Button display_btn, cut_btn;
	private RelativeLayout rl_bottom;
	private TextView audio_btn;
	// While true, onTouchEvent treats activity-level touches as recording gestures; text mode and
	// the read-only chats clear it.
	private boolean isDown = true;
	private LinearLayout del_re;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_tooshort;
	private LinearLayout volumeall;
	private View rcChat_popup;
	private ImageView volume;
	// Recording state for onTouchEvent: 1 waits for a press on the record button, 2 means
	// recording has started and the next release ends it.
	private int flag = 1;
	// Set when a recording lasted under one second, so the delayed switch from the loading hint to
	// the recording hint is skipped; cleared when the too-short hint hides again.
	private boolean isShosrt = false;
	// Both ends get the same offset added, so it cancels out of endVoiceT minus startVoiceT and
	// only the difference is used.
	private long startVoiceT, endVoiceT;
	// File name of the current recording, recaudio_ plus the press time as yyyyMMdd_HHmmss plus
	// .amr; it becomes the message fileName and lives in the audio directory.
	private String voiceName;
	private ImageView sc_img1;
	// true while the finger is above the record button, which makes the release discard the
	// recording instead of sending it.
	private boolean isDelet = false;
	// Together with account, keys every database query and is the target of outgoing messages.
	private String receiver;// 发送人
	// Running count of this chat's messages: set from the database in getmessageData, raised on
	// sends and arrivals, lowered on delete and zeroed on clear. addData uses a local of the same
	// name instead.
	int pageSize = 0;
	private String account;

	// Avatars decoded at 80x80 on a worker thread in inView: photBitmap from localAvatarPath, the
	// user's own picture, and rphotBitmap from rlocalAvatarPath, the partner's.
	Bitmap photBitmap = null;
	Bitmap rphotBitmap = null;
	String localAvatarPath;
	String rlocalAvatarPath;

	// Set by handler code 1 from the message's data bundle: the row id to mark read and its index
	// in messageBean.
	int mId;
	int position;
	// One entry per message: the time string when that message starts a new label group, otherwise
	// the literal "0".
	List<String> timelist;
	// Time of the last message that got a label. The next message gets a label only when
	// DateUtil.getExpiredMin from this time is above 4: a result of 3 stores "0" and keeps
	// lastTime, a result of 5 stores the time and moves lastTime to it.
	String lastTime = null;

	private String pn;
	private String cId;

	private int inShow = 0;
	// Total stored messages at the last getmessageData; onScroll compares the list count against
	// it to decide what to pass to the pull-down view.
	private int dataCount = 0;
	// Paging state for addData: page is the number of 60-row pages, refreshTime how many have been
	// loaded, startCount the offset of the next query, count the running end of loaded rows.
	private int page = 0;
	private int count = 0;
	private int startCount = 0;
	private int refreshTime = 0;

	// Wait dialog for location and long-press actions; every handler message dismisses it, and
	// showProgressDialog only creates one while the field is null.
	private LoadingDialog dialog;
	// Shared by the image viewer and the schedule form; opening either replaces the reference to
	// the other.
	private PopupWindow popupWindow;
	private ViewTreeObserver viewTreeObserver;
	// Status bar height, measured on the first global layout of the image viewer; 0 means not yet
	// measured.
	private int state_height;

	boolean isSendFile = false;

	private boolean isSend = false;

	// Text passed in the "msg" extra. refshView sends it once as a type 13 message and then clears
	// it, so a later rebuild does not send it again.
	private String messageTxt = null;
	WebService webService;
	private ProgressDialog mpDialog;

	// Created on the main thread with the activity, so workers and the broadcast receiver post
	// codes here instead of touching views. Every code first dismisses the wait dialog.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (dialog != null) {
				dialog.dismiss();
			}

			switch (msg.what) {
			// 设置日程表失败！
			case 12:
				// The rejected message leaves both lists at its index, keeping them aligned.
				int rejected = messageBean.indexOf(msg.obj);
				if (rejected >= 0) {
					messageBean.remove(rejected);
					timelist.remove(rejected);
				}
				adapter.notifyDataSetChanged();
				Toast.makeText(ChatMessageActivity.this, "设置日程失败！",
						Toast.LENGTH_LONG).show();
				break;
				
			// Posted on a msgdata broadcast: when the newest stored row differs from the last
			// shown one, that single newest row is appended, with its time label pushed first so
			// both lists grow together.
			case 0:
				 {
					try {
						MessageBean[] mBeans = dataBaseAdapter
								.queryTheMessageAll(receiver, account);
						// Example: the list ends with id 41 and the newest stored row has id 42,
						// so the row is new; an empty list takes the newest row whenever one
						// exists.
						if ((mBeans != null && messageBean.size() == 0)|| (mBeans != null&& mBeans[mBeans.length - 1].id != messageBean.get(messageBean.size() - 1).id)) {
							Common.systemPrint("mBeans="+ mBeans[mBeans.length - 1].fileName+ ",messageBean=" + messageBean.size());
							int i = mBeans.length - messageBean.size();
							pageSize++;

							int status = 1;
							// A type 1 row, unlike the type 0 rows addMessage writes, is marked
							// read as soon as it is shown: 2 for fileType 33, 1 otherwise. The
							// data broadcast follows.
							if (mBeans[mBeans.length - 1].type == 1) {
								if (mBeans[mBeans.length - 1].fileType == 33) {
									dataBaseAdapter.updateMsgIsRead(mBeans[mBeans.length - 1].id, 2);
									status = 2;
								} else {
									dataBaseAdapter.updateMsgIsRead(mBeans[mBeans.length - 1].id, 1);
								}
								sendBroadcast(new Intent("android.egean.recevier.data"));
							}

							if (lastTime == null) {
								timelist.add(mBeans[mBeans.length - 1].time);
								lastTime = mBeans[mBeans.length - 1].time;
							} else {
								if (DateUtil.getExpiredMin(lastTime,mBeans[mBeans.length - 1].time) > 4) {
									timelist.add(mBeans[mBeans.length - 1].time);
									lastTime = mBeans[mBeans.length - 1].time;
								} else {
									timelist.add("0");
								}
							}

							if (messageBean.size() == 0|| mBeans[mBeans.length - 1].id != messageBean.get(messageBean.size() - 1).id) {
							 messageBean.add(mBeans[mBeans.length - 1]);
							}

							Common.systemPrint("mBeans=" + mBeans.length	+ ",messageBean=" + messageBean.size());

							// Copies the chosen read status onto the shown object, so the adapter
							// draws it without a reload; for type 0 rows it stays 1.
							messageBean.get(messageBean.size() - 1).isRead = status;
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
			
				}
				break;
			// Codes 8, 1, 2, 3 and 4 are not posted in this class; refshView hands this handler to
			// ChatAdapter.
			case 8:
				adapter.notifyDataSetChanged();
				break;
			// Posted on a sudata broadcast: passes the shown list to queryTheMessageByIds and
			// redraws so changed send flags appear. Errors are ignored.
			case 7:
				try {
					dataBaseAdapter.queryTheMessageByIds(messageBean);
					if (adapter != null && messageBean != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				break;

			// Posted after the face data has loaded, so inView, and the list it builds, wait for
			// that worker thread.
			case 6:
				inView();
				break;
			// Marks one message read in the database and on the shown object; position must be a
			// valid index into messageBean.
			case 1:
				mId = msg.getData().getInt("id");
				position = msg.getData().getInt("position");
				dataBaseAdapter.updateMsgIsRead(mId, 1);
				messageBean.get(position).isRead = 1;
				break;

			// Posted after the chat is cleared: reloads from the database and rebuilds the list
			// and adapter.
			case 5:
				getmessageData();
				refshView();
				break;
			case 2:
				refshView();
				break;

			case 4:
				getmessageData();
				refshView();
				break;
			case 3:
				openImagePopupwin();
				break;
			default:
				break;
			}
		};
	};
	// Forwards list touches to the pull-down container and returns false, so the list still
	// scrolls and handles clicks itself.
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mmPullDownView.onTouchEvent(event);
			return false;
		}

	};
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with that child's top at exactly 10, the pull-down view starts
			// its top scroll.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// scroll to top
				View topView = messageList.getChildAt(messageList.getFirstVisiblePosition());
				if (null != topView) {
					if (10 == topView.getTop()) {
						mmPullDownView.startTopScroll();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mmPullDownView != null) {

				// getCount includes the header row. With 130 stored messages and one 60-row page
				// loaded, the count is 61, which is under 130, so false is passed.
				if (messageList.getCount() < dataCount) {
					mmPullDownView.setIsCloseTopAllowRefersh(false);// 不可开启顶部
				} else {
					mmPullDownView.setIsCloseTopAllowRefersh(true);// 可开启顶部
				}
			}

		}

	};
	// Called by the pull-down view when the user pulls at the top: loads the next older page and
	// keeps the view on the message that was first before the insert.
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		@Override
		public void refreshData() {
			int onLoadDataCount = addData();
			if (onLoadDataCount > 0) {
				adapter.notifyDataSetChanged();
				// With 60 new rows and the header at position 0, the old first message moves to
				// position 61, so selecting 61 holds the reading position.
				messageList.setSelectionFromTop(onLoadDataCount + 1,
						listViewHeadView.getHeight()
								+ mmPullDownView.getTopViewHeight());
			} else {
				// Nothing loaded: position 1 is the first message after the header.
				messageList.setSelectionFromTop(1,
						mmPullDownView.getTopViewHeight());
			}
		}
	};

	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

		@Override
		public boolean getIsListViewToBottom() {
			// && binds tighter than ||, so the list counts as at the bottom when it has no last
			// child, or when that child ends within the list height while the last adapter row is
			// visible.
			return null == messageList.getChildAt(messageList.getChildCount() - 1)
					|| messageList.getChildAt(messageList.getChildCount() - 1).getBottom() <= messageList.getHeight()
					&& messageList.getLastVisiblePosition() == messageList.getAdapter().getCount() - 1;
		}
	};

	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

		@Override
		public boolean getIsListViewToTop() {
			// True only when the child at the first visible position has its top at exactly 0.
			View topView = messageList.getChildAt(messageList.getFirstVisiblePosition());
			return null != topView && 0 == topView.getTop();
		}
	};

	// Last value returned by sendMsgToSingleUser, written from worker threads and passed to
	// LocationUtil.
	private String UserStatus;

	/************* 语音***********************/
	private Runnable mSleepTask = new Runnable() {
		// stop removes this task, but this class never posts it.
		public void run() {
			stop();
		}
	};
	// Reads the meter amplitude, updates the volume icon and reposts itself every 300 ms; only
	// stop's removeCallbacks ends the cycle.
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	// Created in inView, so recording works only after the views are built.
	SoundMeter mSensor;
 

	// Reads the chat partner and any text to send, then opens the database and registers the
	// receiver. Views are built later, by code 6, after face data has loaded on a worker thread.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatm_layout);

		webService = new WebService(this);

		Intent intent = getIntent();
		receiver = intent.getStringExtra("receiver");
		messageTxt = intent.getStringExtra("msg");
		// account and pn come from shared preferences rather than the intent; account is the
		// signed-in user.
		account = SharedPre.get(this, SharedPre.user_account);
		pn = SharedPre.get(this, SharedPre.user_pn);
		cId = intent.getStringExtra("cId");

		dataBaseAdapter = new DataBaseAdapter(this);

		new Thread() {
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
				mHandler.sendEmptyMessage(6);
			};
		}.start();
		// Paired with unregisterReceiver in onDestroy.
		registerBoardcastReceiver();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "type" extra decides which ReceiveMessage static id is reset to 0.
		if (intent.getIntExtra("type", 0) != 0) {
			ReceiveMessage.HELLO_IDS = 0;
		} else {
			ReceiveMessage.HELLO_ID = 0;
		}

		// A different partner resets the paging counters and reloads the whole screen through code
		// 6, as onCreate does.
		if (!intent.getStringExtra("receiver").equals(receiver)) {

			receiver = intent.getStringExtra("receiver");
			account = SharedPre.get(this, SharedPre.user_account);
			pn = SharedPre.get(this, SharedPre.user_pn);
			cId = intent.getStringExtra("cId");

			dataCount = 0;
			page = 0;
			count = 0;
			startCount = 0;
			refreshTime = 0;

			new Thread() {
				public void run() {
					FaceConversionUtil.getInstace().getFileText(getApplication());
					mHandler.sendEmptyMessage(6);
				};
			}.start();
		} else {

			// Same partner: rows returned by queryIsReadMessageAll are marked read, 2 for fileType
			// 33 and 1 for the rest, without rebuilding the list.
			MessageBean[] messageBeanss = dataBaseAdapter.queryIsReadMessageAll(receiver, account);
			if (messageBeanss != null) {
				for (int i = 0; i < messageBeanss.length; i++) {
					if (messageBeanss[i].fileType == 33) {
						dataBaseAdapter.updateMsgIsRead(messageBeanss[i].id,2);
					} else {
						dataBaseAdapter.updateMsgIsRead(messageBeanss[i].id,1);
					}
				}
			}

		}
	}

	// 聊天记录
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen marks this chat's pending rows read. It then sends the data
		// action, on which this screen's own onReceive takes no action.
		MessageBean[] messageBeanss = dataBaseAdapter.queryIsReadMessageAll(receiver, account);
		if (messageBeanss != null) {
			for (int i = 0; i < messageBeanss.length; i++) {
				if (messageBeanss[i].fileType == 33) {
					dataBaseAdapter.updateMsgIsRead(messageBeanss[i].id, 2);
				} else {
					dataBaseAdapter.updateMsgIsRead(messageBeanss[i].id, 1);
				}
			}
			sendBroadcast(new Intent("android.egean.recevier.data"));
		}

	}

	// 初始化控件
	private void inView() {
		// Builds every control on the main thread, from handler code 6. At the end it loads the
		// history and shows it, then decodes the avatars on a worker thread.
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setImageResource(R.drawable.haed_back);
		backImg.setOnClickListener(this);
		tile = (TextView) findViewById(R.id.titleTxt);

		Button locationBtn = (Button) findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(this);

		Button photo_btn = (Button) findViewById(R.id.photo_btn);
		photo_btn.setOnClickListener(this);

		Button rc_btn = (Button) findViewById(R.id.rc_btn);
		rc_btn.setOnClickListener(this);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		display_btn = (Button) findViewById(R.id.display_btn);
		display_btn.setOnClickListener(this);

		cut_btn = (Button) findViewById(R.id.cut_btn);
		cut_btn.setOnClickListener(this);

		audio_btn = (TextView) findViewById(R.id.audios_btn);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		volumeall = (LinearLayout) findViewById(R.id.volumeall);
		rcChat_popup = findViewById(R.id.rcdlayout);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		volume = (ImageView) findViewById(R.id.volume);
		mSensor = new SoundMeter();

		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);

		view = findViewById(R.id.ll_facechoose);
		imgFace = (ImageView) findViewById(R.id.et_face);
		imgFace.setOnClickListener(this);

		mSendmessageLayout = (LinearLayout) findViewById(R.id.et_sendmessagelayout);

		// The admin account and the user's own account get a read-only view: no text field, voice,
		// extras or face buttons, and recording gestures are switched off.
		if (receiver.equals(Common.andminUser) || receiver.equals(SharedPre.get(this, SharedPre.user_account))) {
			audio_btn.setVisibility(View.GONE);

			display_btn.setVisibility(View.GONE);
			cut_btn.setVisibility(View.GONE);

			imgFace.setVisibility(View.GONE);
			mSendmessageLayout.setVisibility(View.GONE);

			if (receiver.equals(Common.andminUser)) {
				tile.setText("客服");
				localAvatarPath=null;
				rlocalAvatarPath=null;
			} else {
				tile.setText("我的手环");
				String img = SharedPre.get(this, SharedPre.IMAGE_NAME);	
				if (img != null) {
					// Own chat: both avatar paths point at the user's picture in the head folder
					// for pn.
					localAvatarPath = ChangeAddress.getcollectionheadAddress(this) + pn + "/" + SharedPre.get(this,SharedPre.IMAGE_NAME)+ ".jpg";
					rlocalAvatarPath = ChangeAddress.getcollectionheadAddress(this) + pn + "/" + SharedPre.get(this,SharedPre.IMAGE_NAME)+ ".jpg";
				}
			}

			isDown = false;
		}

		mSendmessageEdtxt = (EditText) findViewById(R.id.et_sendmessage);

		mSendmessageEdtxt.setOnClickListener(this);

		mSendmessageEdtxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text present shows send and hides the extras toggle; empty text does the
				// reverse. The admin chat leaves display_btn untouched.
				int isSend = View.GONE;
				int display = View.VISIBLE;
				if (mSendmessageEdtxt.getText().length() > 0) {
					isSend = View.VISIBLE;
					display = View.GONE;
				}
				send_btn.setVisibility(isSend);
				if (!receiver.equals(Common.andminUser)) {
					display_btn.setVisibility(display);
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

		// Consumes nothing, leaving the TextView's own touch handling in place; recording itself
		// is driven by the activity's onTouchEvent.
		audio_btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Order matters: getmessageData creates the lists and avatar paths that refshView hands to
		// the adapter.
		getmessageData();
		refshView();

		// Decodes both avatars at 80x80 off the main thread, passing the part after the last slash
		// as the file name; failures are ignored and leave the bitmap null.
		new Thread() {
			public void run() {
				try {
					super.run();
					if (rlocalAvatarPath != null
							&& !"".equals(rlocalAvatarPath)) {
						rphotBitmap = FileUtil
								.getImageURI(
										rlocalAvatarPath,
										rlocalAvatarPath.toString().substring(
												rlocalAvatarPath
														.lastIndexOf("/") + 1),
										80, 80);
					}

					if (localAvatarPath != null && !"".equals(localAvatarPath)) {
						photBitmap = FileUtil
								.getImageURI(
										localAvatarPath,
										localAvatarPath.toString().substring(
												localAvatarPath
														.lastIndexOf("/") + 1),
										80, 80);
					}

				} catch (Exception e) {
				}

			};
		}.start();

	}

	// Marks pending rows read, recounts the chat, replaces both lists with a fresh first page from
	// addData, and sets the title and avatar paths from the friend record.
	private void getmessageData() {// 获取聊天数据
		MessageBean[] messageBeanss = dataBaseAdapter.queryIsReadMessageAll(receiver, account);
		if (messageBeanss != null) {
			for (int i = 0; i < messageBeanss.length; i++) {
				// For fileType 33 the read flag is set only when the local file exists; otherwise
				// the receive-complete flag is set to 2 instead.
				if (messageBeanss[i].fileType == 33) {
					File f = new File(messageBeanss[i].localPath);
					if (f.exists()) {
						dataBaseAdapter.updateMsgIsRead(messageBeanss[i].id,2);
					} else {
						dataBaseAdapter.updateMsgIsReceiveComplete(messageBeanss[i].id, 2);
					}
				} else {
					dataBaseAdapter.updateMsgIsRead(messageBeanss[i].id, 1);
				}
			}
		}

		// dataCount and pageSize change only for a non-empty result; an empty chat keeps their
		// previous values.
		MessageBean[] messageBeans = dataBaseAdapter.queryTheMessageAll(receiver, account);
		if (messageBeans != null && messageBeans.length > 0) {
			dataCount = messageBeans.length;
			pageSize = messageBeans.length;
		}

		// These are new list objects rather than cleared ones, so the adapter must be rebuilt
		// afterwards, and every caller here follows this with refshView.
		timelist = new ArrayList<String>();
		messageBean = new ArrayList<MessageBean>();
		addData();

		// A friend record supplies the partner name for the title and the partner avatar path;
		// without one, the title keeps what inView set.
		FriendsBean friendsBean = dataBaseAdapter.queryFriendAccount(receiver);
		if (friendsBean != null) {
			follPN = friendsBean.pn;
			tile.setText(friendsBean.name);
			String fimg = friendsBean.photoPath;
			if (fimg != null) {
				rlocalAvatarPath = ChangeAddress.getcollectionheadAddress(this)
						+ friendsBean.pn + "/" + friendsBean.photoPath + ".jpg";
			}
			
		}

		String img = SharedPre.get(this, SharedPre.IMAGE_NAME);
		if (img != null) {
			localAvatarPath = ChangeAddress.getcollectionheadAddress(this) + pn
					+ "/" + SharedPre.get(this, SharedPre.IMAGE_NAME) + ".jpg";
		}

		sendBroadcast(new Intent("android.egean.recevier.data"));
	}

	// Loads the next older page of up to 60 messages and prepends it, with its time labels, to
	// both lists. Returns 60 whenever a page was queried and 0 once every page is in.
	private int addData() {
		// 计算总页数
		int pageSize = 60;
		// Example with 130 messages: page is 3. Calls query offsets 0, 60 and 120, and on the
		// third call count becomes the remainder 10. A fourth call finds refreshTime equal to page
		// and returns 0.
		page = dataCount / pageSize;
		if (dataCount % pageSize > 0) {
			page = page + 1;
		}
		if (refreshTime < page) {
			startCount = count;

			if (refreshTime == page - 1 && dataCount % pageSize > 0) {
				count = dataCount % pageSize;
			} else {
				count = count + pageSize;
			}

			List<MessageBean> messagelist = new ArrayList<MessageBean>();
			List<String> timelists = new ArrayList<String>();

			// Labels restart on every page, so the oldest message of each loaded page gets a time
			// label.
			lastTime = null;
			// LIMIT offset,rows: at most pageSize rows from startCount (count is no row count)
			MessageBean[] messageBeans = dataBaseAdapter.queryTheMessageAllByPage(receiver, account, startCount, pageSize);
			// Counted even when the query returns null, so later calls move on to the next offset.
			refreshTime++;
			if (messageBeans != null) {

				// Walks the page backwards before prepending it, so a page that arrives newest
				// first lands oldest first above the rows already shown.
				for (int i = messageBeans.length - 1; i >= 0; i--) {
					if (lastTime == null) {
						lastTime = messageBeans[i].time;
						timelists.add(lastTime);
					} else {

						if (DateUtil.getExpiredMin(lastTime,messageBeans[i].time) > 4) {
							lastTime = messageBeans[i].time;
							timelists.add(messageBeans[i].time);
						} else {
							timelists.add("0");
						}
					}
					
					messagelist.add(messageBeans[i]);
				}

				// Both inserts use index 0, so timelist and messageBean stay paired.
				timelist.addAll(0, timelists);
				messageBean.addAll(0, messagelist);
				return pageSize;
			}
		} else {
			pageSize = 0;
		}

		return pageSize;
	}

	// Builds a new ChatAdapter over the current lists and rewires the list's listeners and the
	// pull-down view. It runs after each list rebuild, in inView and for codes 2, 4 and 5.
	private void refshView() {// 刷新聊天列表
		messageList = (ListView) findViewById(R.id.msglistview);
		adapter = new ChatAdapter(ChatMessageActivity.this, messageBean,mHandler,localAvatarPath, rlocalAvatarPath,timelist,cId);
		// The header is added once; a rebuild keeps it, so list positions stay one past the items.
		if (messageList.getHeaderViewsCount() == 0) {
			listViewHeadView = getLayoutInflater().inflate(R.layout.chatting_list_header, null);
			messageList.addHeaderView(listViewHeadView);
		}

		messageList.setAdapter(adapter);
		 
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ChatMessageActivity.this,
						android.R.layout.simple_list_item_1,
						getResources().getStringArray(R.array.menu_ss_arrys));
				
				// Converts a list position, which counts the header, into a messageBean index.
				// Position 5 gives 4; with 10 messages, position 11 first becomes 10 and then 9.
				int pont = position;
				if(position>messageBean.size()){
					pont=position-1;
				}
				
				if(pont>0){
					pont=pont-1;
				}
				
				// An own message (type 0) whose send flag is 2 gets the menu_ss_arry menu, and the
				// rest get menu_ss_arrys; deleData acts on choices 0, 1 and 2 by index.
				if(messageBean.get(pont).type==0&&messageBean.get(pont).isSenderComplete==2){
					arrayAdapter = new ArrayAdapter<String>(ChatMessageActivity.this,
							android.R.layout.simple_list_item_1,
							getResources().getStringArray(R.array.menu_ss_arry));
				}
				deleData(messageBean.get(pont).id, pont,arrayAdapter);
				return false;
			}
		});

		messageList.setOnScrollListener(mOnScrollListener);
		// The list follows new rows only when it is already showing the bottom.
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		messageList.setOnTouchListener(mOnTouchListener);

		messageList.setKeepScreenOn(true);

		// Posted so that the jump to the last row happens after the new adapter has laid out.
		messageList.post(new Runnable() {
			@Override
			public void run() {
				messageList.setSelection(messageList.getCount());
			}
		});
		registerForContextMenu(messageList);
		mmPullDownView = (MMPullDownView) findViewById(R.id.chatting_pull_down_view);
		mmPullDownView.setTopViewInitialize(true);// TopView初始化完成
		mmPullDownView.setIsCloseTopAllowRefersh(false);// 不可开启顶部
		mmPullDownView.setHasbottomViewWithoutscroll(false);// 无底部部分
		mmPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		mmPullDownView.setOnListViewTopListener(mOnListViewTopListener);
		mmPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

		if (messageTxt != null) {
			addMessage(messageTxt,13);
			messageTxt=null;
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut_btn:// 语音与键盘的切换

			if (!receiver.equals(Common.andminUser)) {

				if (view.getVisibility() == View.VISIBLE) {
					imgFace.setImageResource(R.drawable.img_face1);
					view.setVisibility(View.GONE);
				}

				display_btn.setBackgroundResource(R.drawable.selector_show_icon);
				rl_bottom.setVisibility(View.GONE);

				// isCut false switches to the text field and turns recording gestures off; true
				// shows the hold-to-talk button and turns them on.
				if (!isCut) {
					cut_btn.setBackgroundResource(R.drawable.selector_audio_icon);
					mSendmessageLayout.setVisibility(View.VISIBLE);
					audio_btn.setVisibility(View.GONE);
					isDown = false;
				} else {
					cut_btn.setBackgroundResource(R.drawable.selector_jp_icon);
					mSendmessageLayout.setVisibility(View.GONE);
					audio_btn.setVisibility(View.VISIBLE);

					isDown = true;
				}
				isCut = isCut ? false : true;
			}
			close();
			break;
		case R.id.et_sendmessage:// 点击文本框收起表情
			if (view.getVisibility() == View.VISIBLE) {
				imgFace.setImageResource(R.drawable.img_face1);
				view.setVisibility(View.GONE);
			}
			break;
		case R.id.et_face:// 表情
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
				imgFace.setImageResource(R.drawable.img_face1);
			} else {
				view.setVisibility(View.VISIBLE);
				imgFace.setImageResource(R.drawable.img_face2);
			}
			if (!isShow) {
				display_btn.setBackgroundResource(R.drawable.selector_show_icon);
				rl_bottom.setVisibility(View.GONE);
				isShow = true;
			}

			close();

			break;

		case R.id.send_btn:
			String contString = mSendmessageEdtxt.getText().toString();
			// Empty text sends nothing, though the face panel still closes.
			if (contString.length() > 0) {
				addMessage(contString, 13);
			}

			if (view.getVisibility() == View.VISIBLE) {
				imgFace.setImageResource(R.drawable.img_face1);
				view.setVisibility(View.GONE);
			}
			break;

		case R.id.display_btn:// 切换显示隐藏
			close();
			// Opening the extras also switches to text mode and sets isCut to true, so the next
			// cut_btn click goes to voice.
			if (isShow) {
				rl_bottom.setVisibility(View.VISIBLE);
				display_btn.setBackgroundResource(R.drawable.selector_display_icon);
				cut_btn.setBackgroundResource(R.drawable.selector_audio_icon);

				mSendmessageLayout.setVisibility(View.VISIBLE);
				audio_btn.setVisibility(View.GONE);
				isCut = true;
				isDown = false;
			} else {
				display_btn.setBackgroundResource(R.drawable.selector_show_icon);
				rl_bottom.setVisibility(View.GONE);
			}
			if (view.getVisibility() == View.VISIBLE) {
				imgFace.setImageResource(R.drawable.img_face1);
				view.setVisibility(View.GONE);
			}
			isShow = isShow ? false : true;

			break;
		// 图片
		case R.id.photo_btn:
			display_btn.setBackgroundResource(R.drawable.selector_show_icon);
			rl_bottom.setVisibility(View.GONE);
			isShow = true;
			// Photos are picked and sent in PhotographActivity, which gets the same receiver,
			// account and pn.
			Intent intent = new Intent(this, PhotographActivity.class);
			intent.putExtra("receiver", receiver);
			intent.putExtra("account", account);
			intent.putExtra("pn", pn);
			startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
			break;
		// 定位
		case R.id.location_btn:
			// The wait dialog is handed to LocationUtil. Handler messages and onDestroy dismiss
			// it, and onDestroy also stops the LocationUtil.
			dialog = Common.showWaitDialog(ChatMessageActivity.this,getResources().getString(R.string.wait));
			display_btn.setBackgroundResource(R.drawable.selector_show_icon);
			rl_bottom.setVisibility(View.GONE);
			isShow = true;
			locationUtil = new LocationUtil(this, dialog, receiver, cId,UserStatus);
			locationUtil.onceStartMyLocation();
			break;
		case R.id.rc_btn:
			display_btn.setBackgroundResource(R.drawable.selector_show_icon);
			rl_bottom.setVisibility(View.GONE);
			isShow = true;
			// Opens the schedule form, whose send button creates a type 38 message.
			openTodoPopupwin();
			break;
		case R.id.backImg:
			finish();
			break;

		default:
			break;
		}
	}

	// Runs first, so playback ends even when the activity is only going into the background.
	@Override
	protected void onPause() {
		// The player is a static field on ChatAdapter. Releasing and clearing it here ends playback
		// when the screen leaves the foreground.
		if (ChatAdapter.player != null) {
			ChatAdapter.player.release();
			ChatAdapter.player = null;
		}
		super.onPause();
	}

	// Hides the soft keyboard using the decor view's window token; it does nothing before the
	// decor view exists.
	private void close() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// Creates an outgoing row for this chat, stores it, and appends it to the screen. Then routes
	// it by fileType: 33 and 31 upload a file, 38 posts a schedule, and anything else goes out as
	// a chat message.
	private void addMessage(String fileName, int fileType) {
		String msgId = Common.getGUID();
		String date = WebService.getCurrentTimes();
		// record message in database
		MessageBean mBean = new MessageBean();
		mBean.fileName = fileName;
		mBean.fileSize = 0;
		mBean.fileType = fileType;
		mBean.messageId = msgId;
		mBean.remark = "";
		mBean.status = 1;
		mBean.localPath = "";
		// 33 rows point into the audio directory and 31 rows into the image directory, the same
		// directories sendFile uploads from.
		if (fileType == 33) {
			mBean.localPath = getFilePath(3) + fileName;
		} else if (fileType == 31) {
			mBean.localPath = getFilePath(1) + fileName;
		}
		
		mBean.serverPath = "";
		mBean.isReceiveComplete = 0;
		// Without a network the row is stored already flagged 2; otherwise its send flag starts at
		// 0.
		if (new WebService(this).checkInternet(this)) {
			mBean.isSenderComplete = 0;
		} else {
			mBean.isSenderComplete = 2;
		}

		// sender is set to the partner and receiver to the user.
		mBean.sender = receiver;
		mBean.receiver = account;
		mBean.point = "100";
		mBean.isRead = 1;
		mBean.time = date;
		mBean.type = 0;
		mBean.remark = "";
		// The new row id becomes the bean id so later updates, deletes and resends can find the
		// row.
		long fag = dataBaseAdapter.insertMessage(mBean);
		int fileid = (int) fag;
		Common.systemPrint("fileid=" + fileid);
		
		if (lastTime == null) {
			timelist.add(date);
			lastTime = date;
		} else {

			if (DateUtil.getExpiredMin(lastTime, date) > 4) {
				timelist.add(date);
				lastTime = date;
			} else {
				timelist.add("0");
			}
		}
		
		mBean.id = fileid;
		messageBean.add(mBean);
		adapter.notifyDataSetChanged();
		messageList.post(new Runnable() {
			@Override
			public void run() {
				messageList.setSelection(messageList.getCount());
			}
		});
		registerForContextMenu(messageList);
		pageSize++;
		// Clearing the field makes the text watcher hide send and show the extras toggle again.
		mSendmessageEdtxt.setText("");

		isSend = true;
		if (fileType == 33) {
			sendFile(fileName, msgId, date, fileid, 3);
		} else if (fileType == 31) {
			sendFile(fileName, msgId, date, fileid, 1);
		} else if (fileType == 38) {
			addRc(fileName, fileid, mBean);
		} else {
			send(fileName, msgId, date, fileid, fileType);
		}

	}

	// Builds the JSON payload on the calling thread and sends it on a worker thread; the send
	// result is stored in UserStatus.
	private void send(final String contString, final String msgId,
			final String date, final int fileid, final int fileType) {

		final String teStrings = SendMessage.objectToJson(pn, contString,
				fileType, receiver, msgId, date, account);

		new Thread(new Runnable() {
			public void run() {
				// prepare() gives this worker thread a message queue for code in the call that
				// needs one. Its looper quits once the call is done, so loop() returns and the
				// thread ends.
				Looper.prepare();
				UserStatus = XmppMessageService.sendMsgToSingleUser(receiver,	teStrings, dataBaseAdapter, ChatMessageActivity.this, fileid);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	private void sendFile(final String fileName, final String msgId,
			final String date, final int fileid, final int fileType) {

		// With no network the row is flagged 2 and a sudata broadcast redraws it through code 7,
		// but the upload thread below still starts.
		if (!ReceiveMessage.isNetworkConnected(this)) {
			Toast toast = Toast.makeText(this, "对不起，当前网络不可用!", Toast.LENGTH_SHORT);
			toast.show();
			dataBaseAdapter.updateMsgIsSendComplete(fileid, 2);
			sendBroadcast(new Intent("android.egean.recevier.sudata"));
		}

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// 上传文件（名称后接 "_" + msgId，接收方取 "_" 前的部分为文件名），再把下载地址作为文件消息（DEVICE_TYPE 9）发出；上传失败则标为未发送
				try {
					String url = FileUtil.upload(ChangeAddress.getUploadAddress(ChatMessageActivity.this) + fileName + "_" + msgId, getFilePath(fileType) + fileName);
					UserStatus = XmppMessageService.sendMsgToSingleUser(receiver, SendMessage.objectToJson(pn, SendMessage.objectToJsonFile(fileType, url), 9, receiver, msgId, date, account), dataBaseAdapter, ChatMessageActivity.this, fileid);
				} catch (Exception e) {
					// Any failure in the upload or the send flags the row 2 and triggers the same
					// sudata redraw.
					dataBaseAdapter.updateMsgIsSendComplete(fileid, 2);
					sendBroadcast(new Intent("android.egean.recevier.sudata"));
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	// Drives hold-to-talk while isDown is true: a press starts recording, a release sends or
	// discards it, and moves switch between the record and cancel displays. Only touches that no
	// child view consumed reach this method.
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Recordings are written under external storage, so without it nothing starts.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(ChatMessageActivity.this, "No SDCard",
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (isDown) {
			int[] location = new int[2];
			audio_btn.getLocationInWindow(location);
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];

			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {

				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatMessageActivity.this, "No SDCard",
							Toast.LENGTH_LONG).show();
					return false;
				}

				// A press counts when it is below the button's top and more than 100 px to the
				// right of its left edge.
				if (event.getY() > btn_rc_Y && event.getX() - 100 > btn_rc_X) {// 判断是否在录音按钮上面
					audio_btn.setText(R.string.chat_audio_ntxt);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 500 ms the loading hint gives way to the recording hint, unless a
					// too-short attempt is still showing.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
					volumeall.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					Date date = new Date();
					startVoiceT = System.currentTimeMillis() + 3600000;
					String timeStamp = timeStampFormat.format(date);
					voiceName = "recaudio_" + timeStamp + ".amr";

					start(voiceName);

					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成

				audio_btn.setText(R.string.chat_audio_txt);

				// Released in cancel mode: stop, delete the partial file and send nothing.
				if (isDelet) {
					rcChat_popup.setVisibility(View.GONE);
					volumeall.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(getFilePath(3) + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {

					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis() + 3600000;
					flag = 1;
					long time = endVoiceT - startVoiceT;

					// Recordings under one second are not sent. At 850 ms the too-short hint shows
					// for 500 ms; at 500 ms the popup just closes after 500 ms with no hint.
					if (time < 1000) {
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						if (time > 700) {
							voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						}

						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort
										.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					// Long enough: the file goes out as a type 33 message through addMessage and
					// sendFile.
					addMessage(voiceName, 33);
					rcChat_popup.setVisibility(View.GONE);
				}
				isDelet = false;
			}

			// Runs on every event, moves included: above the button, cancel mode is armed, and the
			// icon animates while the finger is over the delete zone.
			if (event.getY() < btn_rc_Y) {// 滑动相应的高度
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,R.anim.cancel_rc2);
				del_re.setVisibility(View.VISIBLE);
				volumeall.setVisibility(View.GONE);
				isDelet = true;
				if (event.getY() >= del_Y && event.getY() <= del_Y+ del_re.getHeight()
						&& event.getX() >= del_x&& event.getX() <= del_x+ del_re.getWidth()) {
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} else {
				isDelet = false;
				volumeall.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
			}
		}
		return super.onTouchEvent(event);
	}

	// Starts the meter writing to the named file and begins amplitude polling.
	private void start(String name) {

		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	// Removes both runnables before stopping the meter, so no poll reads a stopped sensor;
	// exceptions are ignored.
	private void stop() {
		try {
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.audio1);
		} catch (Exception e) {
		}
	}

	// Truncates the amplitude to an int before choosing an icon. For example, 5.8 becomes 5 and
	// shows audio3; 8 and 9 also map back to audio3, and 10 or more, or -1 or less, shows audio5.
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.audio1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.audio2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.audio3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.audio4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.audio3);

			break;
		default:
			volume.setImageResource(R.drawable.audio5);
			break;
		}

	}

	/**
	 * @param type
	 * int 1图片 其他录音
	 * @return 目录路径，目录无法创建时为 null
	 */
	private String getFilePath(int type) {

		File mediaStorageDir;
		if (type == 1) { // 图片
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), "egean"
							+ File.separator + "v_imgs");
		} else {
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), "egean"
							+ File.separator + "audio");
		}

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// The trailing separator lets callers append a file name directly, so getFilePath(3) +
		// voiceName is a path inside egean/audio.
		return mediaStorageDir.getPath() + File.separator;
	}

	// Reuses any existing dialog object and creates one only while the field is null.
	private void showProgressDialog() {
		if (dialog == null) {
			dialog = Common.showWaitDialog(ChatMessageActivity.this, getResources().getString(R.string.wait));
		}
	}

	// Three actions are registered; onReceive maps msgdata to code 0 and sudata to code 7 and does
	// nothing for data.
	private void registerBoardcastReceiver() {
		IntentFilter discoveryFilter = new IntentFilter(
				"android.egean.recevier.data");
		discoveryFilter.addAction("android.egean.recevier.msgdata");
		discoveryFilter.addAction("android.egean.recevier.sudata");
		registerReceiver(msgReceiver, discoveryFilter);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates, closes the database, dismisses the dialog and unregisters the
		// receiver registered in onCreate.
		super.onDestroy();

		if (locationUtil != null) {
			locationUtil.stop();
		}

		if (dataBaseAdapter != null) {
			dataBaseAdapter.close();
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		unregisterReceiver(msgReceiver);
	}

	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The first Back press broadcasts msgdata, finishes and slides out; other keys return
	        // false without reaching super.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	sendBroadcast(new Intent("android.egean.recevier.msgdata"));
	            finish();
	            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	            return true;
	        }
	        return false;
	    }
	  
	@Override
	public void finish() {
		// When MainActivity.instances is null, starts MainActivity with the extra "piont" set to 3
		// before finishing.
		if (MainActivity.instances == null) {
			Intent resultIntent = new Intent(this, MainActivity.class);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.putExtra("piont", 3);
			startActivity(resultIntent);
		}
		super.finish();
	}

	public void head_xiaohei(View view) {

	}

	public BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives on the main thread but still goes through the handler codes, so both
			// updates share the handler's path.
			String messages = intent.getAction();
			if (messages.equals("android.egean.recevier.msgdata")) {

				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);

			} else if (messages.equals("android.egean.recevier.sudata")) {
				Message message = new Message();
				message.what = 7;
				mHandler.sendMessage(message);
			}
		}

	};

	int isRish = 0;

	// 打开图片
	@SuppressLint("NewApi")
	private void openImagePopupwin() {
		// Opens a full-screen popup with a DragImageView showing the bgimg drawable, scaled to the
		// display minus 40 px each way; a tap on popAll dismisses it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.image_pop,null, true);

		WindowManager manager = getWindowManager();
		final int window_width = manager.getDefaultDisplay().getWidth() - 40;
		final int window_height = manager.getDefaultDisplay().getHeight() - 40;

		final DragImageView image_pop_id = (DragImageView) menuView
				.findViewById(R.id.image_pop_id);

		menuView.findViewById(R.id.popAll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		Bitmap bmp = BitmapUtil.ReadBitmapById(ChatMessageActivity.this, R.drawable.bgimg, window_width, window_height);

		image_pop_id.setImageBitmap(bmp);
		image_pop_id.setmActivity(this);
		viewTreeObserver = image_pop_id.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Measured once: a 1280 px tall display gives window_height 1240, and with
						// a 50 px status bar the image view gets 1190.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;

							image_pop_id.setScreen_H(window_height
									- state_height);
							image_pop_id.setScreen_W(window_width);
						}

					}
				});

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.chat_main_lay),
				Gravity.CENTER, 0, 0);

		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();

	}

	// Shows the long-press menu. Choice 0 deletes one message, 1 clears the whole chat on a worker
	// thread, and 2 resends. positions must be the messageBean index of the row with this id.
	private void deleData(final int id, final int positions,
			ArrayAdapter<String> arrayAdapter) {

		new android.app.AlertDialog.Builder(this)
				.setTitle("请选择")
				.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogs,
									int which) {
								dialogs.dismiss();
								showProgressDialog();
								if (which == 0) {// 删除

									MessageBean mBean = dataBaseAdapter.queryTheMessageById(id);
									if (mBean != null) {
										dataBaseAdapter.deleteMessageById(mBean.id);
										if (mBean.fileType == 33 || mBean.fileType == 31) {
											FileUtil.deleteFile(mBean.localPath);
										}
										pageSize--;

										// lastTime moves to the previous message's time so the
										// next new message is labelled against it; deleting the
										// first message clears it.
										if (positions > 0) {
											lastTime = messageBean.get(positions - 1).time;
										} else {
											lastTime = null;
										}

										// Both lists lose the same index, keeping them paired.
										messageBean.remove(positions);
										timelist.remove(positions);
									}
									adapter.notifyDataSetChanged();
									dialog.dismiss();
								} else if (which == 1) {// 清空
									// Deletes every stored row, and the local file of 33 and 31
									// rows, off the main thread, then code 5 rebuilds the list
									// from the emptied database.
									new Thread() {
										public void run() {
											super.run();
											MessageBean[] mBean = dataBaseAdapter.queryTheMessageAll(receiver,account);
											if (mBean != null) {
												for (int i = 0; i < mBean.length; i++) {
													
													dataBaseAdapter.deleteMessageById(mBean[i].id);
													
													// 图片， 语音删除 文件
													if (mBean[i].fileType == 33 || mBean[i].fileType == 31) {
														FileUtil.deleteFile(mBean[i].localPath);
													}
													pageSize = 0;
												}
											}
											lastTime = null;
											inShow = 0;
											Message message = new Message();
											message.what = 5;
											mHandler.sendMessage(message);
										};
									}.start();
								} else if (which == 2) {// 重发

									// Resends with the stored message id and time, files by their
									// directory type; the row is flagged 0 in the database and on
									// screen right after the worker starts.
									MessageBean mBean = dataBaseAdapter.queryTheMessageById(id);
									if (mBean != null) {
										if (mBean.fileType == 33) {
											sendFile(mBean.fileName,
													mBean.messageId, mBean.time,
													mBean.id,
													3);
										} else if (mBean.fileType == 31) {
											sendFile(mBean.fileName,
													mBean.messageId, mBean.time,
													mBean.id,
													1);
										} else {// 发送数据
											send(mBean.fileName,
													mBean.messageId, mBean.time,
													mBean.id, mBean.fileType);
										}
										dataBaseAdapter.updateMsgIsSendComplete(mBean.id,0);
										messageBean.get(positions).isSenderComplete = 0;
									}

									adapter.notifyDataSetChanged();
									dialog.dismiss();
								}

							}
						}).show();

	}

	LocationUtil locationUtil;
	// Opened in onCreate and closed in onDestroy; the main thread and every worker thread here
	// share it.
	DataBaseAdapter dataBaseAdapter;
	// Partner pn from the friend record; the schedule payload pairs it with the user's own pn.
	private String follPN;

	// Fields so that onDateSet and the time listener can write into the open schedule form.
	EditText et_date;
	EditText et_time;

	// Shows the schedule form; the date and time fields open pickers when a touch is released, and
	// send requires name, content, date and time all non-blank.
	private void openTodoPopupwin() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.todosend_pop,
				null, true);

		final EditText et_name = (EditText) menuView.findViewById(R.id.et_name);
		final EditText et_content = (EditText) menuView.findViewById(R.id.et_content);
		et_time = (EditText) menuView.findViewById(R.id.et_time);
		et_date = (EditText) menuView.findViewById(R.id.et_date);

		Button setting_time_btn = (Button) menuView.findViewById(R.id.setting_time_btn);
		Button set_date_btn = (Button) menuView.findViewById(R.id.set_date_btn);

		Button send_btn = (Button) menuView.findViewById(R.id.send_btn);
		Button close_btn = (Button) menuView.findViewById(R.id.close_btn);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.chat_main_lay),
				Gravity.CENTER, 0, 0);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();

		setting_time_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowTimeDialog();
			}
		});

		// 时间
		et_time.setClickable(true);
		et_time.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onShowTimeDialog();
				}
				return false;
			}
		});

		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		et_date.setClickable(true);
		et_date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onShowDateDialog();
				}
				return false;
			}
		});

		// 日期
		set_date_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowDateDialog();
			}
		});

		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String names = et_name.getText().toString();
				String content = et_content.getText().toString();
				String date = et_date.getText().toString();
				String time = et_time.getText().toString();

				if (names != null && names.trim().length() > 0) {
					if (content != null && content.trim().length() > 0) {
						if (date != null && date.trim().length() > 0) {

							if (time != null && time.trim().length() > 0) {
								String uuid = UUID.randomUUID().toString()
										.replace("-", "");
								String pn = SharedPre.get(
										ChatMessageActivity.this,
										SharedPre.user_pn);
								String content_string = SendMessage
										.objectRCToJson(follPN, pn, names,
												content, uuid, date + time);
								Common.systemPrint(content_string);
								// Type 38 takes this JSON to addRc, which posts it to the web
								// service rather than over the chat connection.
								addMessage(content_string,
										38);
								popupWindow.dismiss();
							} else {
								Toast.makeText(ChatMessageActivity.this,
										R.string.et_time_hint,
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(ChatMessageActivity.this,
									R.string.et_date_hint, Toast.LENGTH_LONG)
									.show();
						}

					} else {
						Toast.makeText(ChatMessageActivity.this,
								R.string.et_content_hint, Toast.LENGTH_LONG)
								.show();
					}

				} else {
					Toast.makeText(ChatMessageActivity.this,
							R.string.et_name_hint, Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	// Runs the web service call on a worker thread so the main thread does not wait; id is the
	// stored row and mBean the shown object that code 12 removes.
	private void addRc(final String strJson, final int id,
			final MessageBean mBean) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// Reply "0" posts what 11, which no case handles, so the handler only
					// dismisses the wait dialog. The listed codes remove the stored message and
					// post 12 with it, which takes it off the list and shows the failure toast.
					// null or any other reply leaves the message in place.
					String value = webService.customerSchedule_Add411(strJson,	SERVICE_TICKETS);
					if (value != null) {
						if (value.equals("0")) {
							mHandler.sendEmptyMessage(11);
						} else if (value.equals("2") || value.equals("3") || value.equals("4") || value.equals("5")
										|| value.equals("6") || value.equals("7") || value.equals("9")) {
							dataBaseAdapter.deleteMessageById(id);
							mHandler.sendMessage(mHandler.obtainMessage(12, mBean));
						}

					}
				} catch (Exception e) {
				}
			};
		}.start();
	}

	// Opens a picker on today's date with this activity as listener, so the choice lands in
	// onDateSet.
	private void onShowDateDialog() {
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datedialog = new DatePickerDialog(this, this, year,
				month, day);
		datedialog.show();

	}

	// The picker shows a 12-hour clock, but hourOfDay arrives as 0 to 23 and is written as
	// hh:mm:00; 21 and 5 give 21:05:00.
	private void onShowTimeDialog() {
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		Calendar cc = Calendar.getInstance();
		int mHour = cc.get(Calendar.HOUR_OF_DAY);
		int mMinute = cc.get(Calendar.MINUTE);
		TimePickerDialog datedialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String s = pad(hourOfDay);
						String s1 = pad(minute);
						et_time.setText(s + ":" + s1 + ":00");
					}
				}, mHour, mMinute, false);
		datedialog.show();
	}

	// Two digits for values 0 to 99: 7 gives "07" and 12 stays "12".
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	// The picker's month is zero-based, so 0 is written as 1. Month and day are not padded, and
	// the trailing space separates the time added on send.
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		et_date.setText(year + "-" + (month + 1) + "-" + day + " ");
	}

}
