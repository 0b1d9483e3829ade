/*
 * Drives the chat between the signed-in account zhangsan and the friend account lisi from end to
 * end. The tests act on the real screens, while lisi's side is played by SOAP calls and fetches
 * through `backend` and by pushes built the way the app's message service builds them. Each test
 * signs in through Host and waits on conditions with Host.waitUntil. It also runs started services
 * itself, because Robolectric does not run them on its own. Results are read back from the app's
 * SQLite database and from the list adapters rather than from what is drawn.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.listview.MMPullDownView;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.GetuiSdkHttpPost;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.WebService;
import com.android.egeanbindapp.tool.XmppMessageService;
import com.android.egeanbindapp.util.DateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Text chat between zhangsan (the app) and his friend lisi, whose
 * phone is played through the backend stand-in (its push client, its SOAP calls, what reaches it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {
	/** lisi's push client id once her phone has signed in */
	private String lisi;
	/**
	 * Payloads fetched from lisi's phone but not yet consumed. One fetch can return several, and
	 * nextToLisi hands them out oldest first.
	 */
	private final List<String> toLisi = new ArrayList<String>();

	@Test
	public void textToOnlineFriendIsPushedToHerPhoneAndMarkedSent() throws Exception {
		// lisi signs in first, so zhangsan's send finds her online and pushes the text instead of
		// leaving it with the server.
		lisiSignsIn();
		ChatMessageActivity chat = openChat(Host.signIn("1001", "13800000002"), "lisi");

		send(chat, "你好[可爱]");
		JSONObject m = new JSONObject(nextToLisi());
		// 13 is the type friendSends also uses for plain texts, and PN is the sender's pn, not
		// lisi's.
		assertEquals(13, m.getInt("DEVICE_TYPE"));
		assertEquals("你好[可爱]", m.getString("VALUE"));
		assertEquals("zhangsan", m.getString("FROM_ACCOUNT"));
		assertEquals("lisi", m.getString("RELATIVES_ACCOUNT"));
		assertEquals(1001, m.getInt("PN"));
		// The send runs on XmppMessageService's own looper thread; the row is read only after that
		// thread has ended.
		Host.waitUntil("the send's thread ended", () -> !Host.looping(XmppMessageService.class));

		View row = bubble(chat, "你好[可爱]");
		// A hidden failure mark and isSenderComplete 0 mean the text was sent; the failed-send
		// test below sees 2 and a visible mark.
		assertEquals(View.GONE, row.findViewById(R.id.sendstaus).getVisibility());
		assertEquals(0, stored("你好[可爱]").isSenderComplete);
		TextView text = (TextView) row.findViewById(R.id.message);
		// The [可爱] code in the text is drawn as exactly one image span.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
		Host.screenshot(chat, "chat-sent");
		Host.waitUntil("the sending thread to end", () -> !Host.looping(ChatMessageActivity.class));
	}

	@Test
	public void textToOfflineFriendIsKeptAndReachesHerAtSignIn() throws Exception {
		ChatMessageActivity chat = openChat(Host.signIn("1001", "13800000002"), "lisi");

		send(chat, "晚上见");
		// lisi never signed in, so the send ends with the server keeping the text for her.
		Host.waitUntil("the server keeps it", () -> !backend.kept("lisi").isEmpty());
		assertEquals(0, stored("晚上见").isSenderComplete);
		assertEquals(View.GONE, bubble(chat, "晚上见").findViewById(R.id.sendstaus).getVisibility());

		lisiSignsIn();
		// The call lisi's phone makes at sign-in to have its kept texts pushed; the server answers
		// "0".
		assertEquals("0", backend.soap("SelectPushOffLine_Bind", "UserAccount", "lisi", "pro_sn", "P001"));
		// Kept texts arrive together as one JSON array, not as one payload each.
		JSONArray kept = new JSONArray(nextToLisi());
		assertEquals(1, kept.length());
		assertEquals("晚上见", kept.getJSONObject(0).getString("VALUE"));
		assertEquals("zhangsan", kept.getJSONObject(0).getString("FROM_ACCOUNT"));
	}

	@Test
	public void incomingTextIsStoredNotifiedAndATapOpensTheChatThatShowsTheNext() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		friendRow(main, "lisi");
		// Each runStartedServices call runs the services the app has asked for so far; nothing
		// else starts them.
		Host.runStartedServices();

		lisiSends("在吗？");
		// The push is handled in a service the app starts, so the wait keeps running started
		// services until lisi's row shows a count of 1.
		Host.waitUntil("the unread mark in the list", () -> {
			Host.runStartedServices();
			return unread(main, 1);
		});
		Host.screenshot(main, "chat-unread-in-list");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification shows lisi's display name 李四, not her account.
		assertTrue(String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("李四"));

		shown.get(0).contentIntent.send();
		ChatMessageActivity chat = Host.next(ChatMessageActivity.class);
		Host.waitUntil("the chat", () -> bubble(chat, "在吗？") != null);
		// Opening the chat through the notification marks the text as read.
		assertEquals(1, stored("在吗？").isRead);

		lisiSends("[笑脸]我到了");
		Host.waitUntil("the text in the open chat", () -> {
			Host.runStartedServices();
			return bubble(chat, "[笑脸]我到了") != null;
		});
		assertEquals(1, stored("[笑脸]我到了").type);
		Host.screenshot(chat, "chat-received");
	}

	@Test
	public void failedTextIsResentFromItsMenu() throws Exception {
		lisiSignsIn();
		ChatMessageActivity chat = openChat(Host.signIn("1001", "13800000002"), "lisi");

		// With no network the send fails, and the app reports this with the broadcast awaited
		// below.
		network(false);
		send(chat, "收到请回复");
		Host.waitUntil("the failure reported", () -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.egean.recevier.sudata".equals(i.getAction())));
		Host.idle();
		// 2 marks a failed send: the bubble shows its mark, and nothing has reached lisi.
		assertEquals(2, stored("收到请回复").isSenderComplete);
		assertEquals(View.VISIBLE, bubble(chat, "收到请回复").findViewById(R.id.sendstaus).getVisibility());
		Host.screenshot(chat, "chat-failed");
		assertTrue(backend.fetch(lisi).isEmpty());

		network(true);
		longPress(chat, "收到请回复");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// A failed text's menu has a third entry, resend, at index 2; a sent text's menu has only
		// two entries (see the delete test).
		assertEquals(3, menu.getListView().getAdapter().getCount());
		assertEquals("重新发送", menu.getListView().getAdapter().getItem(2));
		shadowOf(menu).clickOnItem(2);
		// The resend pushes the same text again, and the status goes back to 0 with the mark
		// hidden.
		assertEquals("收到请回复", new JSONObject(nextToLisi()).getString("VALUE"));
		Host.idle();
		assertEquals(0, stored("收到请回复").isSenderComplete);
		assertEquals(View.GONE, bubble(chat, "收到请回复").findViewById(R.id.sendstaus).getVisibility());
	}

	@Test
	public void deleteRemovesOneTextAndClearRemovesTheChat() throws Exception {
		lisiSignsIn();
		ChatMessageActivity chat = openChat(Host.signIn("1001", "13800000002"), "lisi");
		send(chat, "第一条");
		send(chat, "第二条");
		// Waits until both pushes have reached lisi, which also leaves toLisi empty.
		nextToLisi();
		nextToLisi();

		longPress(chat, "第一条");
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, menu.getListView().getAdapter().getCount());
		// Entry 0 deletes only the pressed text, both from the list and from the database.
		shadowOf(menu).clickOnItem(0);
		Host.idle();
		assertNull(bubble(chat, "第一条"));
		assertNotNull(bubble(chat, "第二条"));
		assertNull(stored("第一条"));

		longPress(chat, "第二条");
		// Entry 1 clears the whole chat; the list empties some time later, hence the wait.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.waitUntil("the chat cleared", () -> items(chat).getCount() == 0);
		assertNull(stored("第二条"));

		// the cleared chat goes on: a long press still picks the pressed text
		send(chat, "第三条");
		send(chat, "第四条");
		// After the clear, the long press must still map to the pressed row, so 第三条 is deleted and
		// 第四条 stays.
		longPress(chat, "第三条");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idle();
		assertNull(stored("第三条"));
		assertNotNull(stored("第四条"));
	}

	/** With more than 120 messages each older page holds the next 60, none twice. */
	@Test
	public void olderPagesHoldEachMessageOnce() throws Exception {
		// zhangsan is not signed in yet, so friendSends has the server keep all 200 texts, and
		// they are fetched after sign-in.
		for (int i = 1; i <= 200; i++) {
			lisiSends("消息" + i);
		}
		MainActivity main = Host.signIn("1001", "13800000002");
		friendRow(main, "lisi");
		Host.runStartedServices();
		waitForUnread(main, 200);
		ChatMessageActivity chat = openChat(main, "lisi");
		Adapter items = items(chat);
		// The first page holds the newest 60, texts 141 to 200, since 200 − 60 + 1 = 141.
		assertEquals(60, items.getCount());
		assertEquals("消息141", ((MessageBean) items.getItem(0)).fileName);
		// Each pull adds up to 60 older texts: 60 + 60 = 120, then 180, and then only 20 remain,
		// giving 200.
		int[] expected = {120, 180, 200};
		for (int count : expected) {
			pullDown(chat);
			assertEquals(count, items.getCount());
		}
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < items.getCount(); i++) {
			// add returns false on a repeated id, so any text shown twice fails here.
			assertTrue(seen.add(((MessageBean) items.getItem(i)).messageId));
		}
		assertEquals("消息1", ((MessageBean) items.getItem(0)).fileName);
		Host.screenshot(chat, "chat-oldest-page");
		// A pull with nothing older left keeps the count at 200.
		pullDown(chat);
		assertEquals(200, items.getCount());
	}

	/** A kept file message whose address the app cannot read (no "_" before the id) leaves the texts kept with it. */
	@Test
	public void keptTextArrivesBesideAKeptFileWithAnUnreadableAddress() throws Exception {
		// zhangsan is offline, so the file message (type 9) and the text after it are both kept by
		// the server. The unread count of 1 shows the text is still counted beside the file
		// message.
		friendSends("1002", "lisi", 9, SendMessage.objectToJsonFile(3, "http://127.0.0.1:" + Host.PORT + "/files/voice.amr"));
		lisiSends("早上好");
		MainActivity main = Host.signIn("1001", "13800000002");
		friendRow(main, "lisi");
		Host.runStartedServices();
		waitForUnread(main, 1);
	}

	/** Stopping the service (sign-out asks the system to) ends its worker thread. */
	@Test
	public void stoppedServiceEndsItsWorkerThread() throws Exception {
		ServiceController<ReceiverService> service = Robolectric.buildService(ReceiverService.class).create();
		// The worker thread is reached by reflection through the private field uploadThread_2.
		Field worker = ReceiverService.class.getDeclaredField("uploadThread_2");
		worker.setAccessible(true);
		Thread thread = (Thread) worker.get(service.get());
		service.destroy();
		// join waits at most 10 seconds, so a thread that never ends fails the assertion instead
		// of hanging the run.
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void backgroundServiceFetchesKeptTextsAfterSignInOnTheAlarmAndOnNetworkChange() throws Exception {
		lisiSends("早上好");
		MainActivity main = Host.signIn("1001", "13800000002");
		friendRow(main, "lisi");
		Host.runStartedServices();
		waitForUnread(main, 1);

		// This text goes straight to the server's store even though zhangsan is online, so only a
		// fetch can bring it in.
		keptForZhangsan("中午好");
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull(alarm);
		// The fetch repeats every 8 minutes: 8 × 60 × 1000 = 480000 ms.
		assertEquals(8 * 60 * 1000, alarm.getIntervalMs());
		// Firing the alarm by hand runs the fetch at once; the unread count rising to 2 shows it
		// happened.
		shadowOf(am).fireAlarm(alarm);
		waitForUnread(main, 2);

		keptForZhangsan("晚上好");
		// A connectivity change also triggers a fetch, taking the count to 3.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForUnread(main, 3);
		Host.screenshot(main, "chat-kept-fetched");
	}

	@Test
	public void friendAddedOrRemovedOnTheOtherSideShowsInTheList() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		friendRow(main, "lisi");
		Host.runStartedServices();

		// wangwu's phone adds zhangsan, then tells him (message 35)
		assertEquals("0", backend.soap("AddCustomerRelation410", "pn", "1003", "followpn", "1001"));
		// wangwu's notice (type 35, value "add") is sent after the server-side change, so the list
		// reload it causes finds him.
		friendSends("1003", "wangwu", 35, "add");
		Host.waitUntil("wangwu in the list", () -> {
			Host.runStartedServices();
			return Host.positionOf(list(main), "wangwu") >= 0;
		});

		// lisi's phone removes zhangsan, then tells him (message 36)
		assertEquals("0", backend.soap("DelCustRelation410", "pn", "1002", "followPn", "1001"));
		// The removal notice is type 36 with value "del", sent after the server has already
		// dropped the relation.
		friendSends("1002", "lisi", 36, "del");
		Host.waitUntil("lisi gone from the list", () -> {
			Host.runStartedServices();
			return Host.positionOf(list(main), "lisi") < 0;
		});
		Host.screenshot(main, "chat-friend-changes");
		assertTrue(backend.soap("GetGoodFriendByPn", "pn", "1001").contains("wangwu"));
		assertFalse(backend.soap("GetGoodFriendByPn", "pn", "1001").contains("lisi"));
	}

	// ------------------------------------------------------------------ lisi's phone (played)

	private void lisiSignsIn() {
		// Keeps lisi's push client id, which fetch needs to read what reaches her phone.
		lisi = Host.phoneOf(backend, "13800000003");
	}

	private void lisiSends(String text) throws Exception {
		friendSends("1002", "lisi", 13, text);
	}

	/** A friend's phone sends to zhangsan as XmppMessageService does: pushed when he is online, else kept by the server. */
	private void friendSends(String pn, String from, int type, String value) throws Exception {
		// Builds the payload as the app does, with a fresh GUID as the message id and the current
		// time.
		String json = SendMessage.objectToJson(pn, value, type, "zhangsan", Common.getGUID(), WebService.getCurrentTimes(), from);
		// While zhangsan's push client is connected the server answers "Online," followed by his
		// client id; any other answer means offline.
		String status = backend.soap("getUserStatus", "UserAccount", "zhangsan", "pro_sn", "P001");
		if (status.startsWith("Online,")) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "pushmessage");
			param.put("appkey", "localAppKey01");
			param.put("appid", "localAppId01");
			param.put("data", json);
			param.put("time", DateUtil.getCurrentTime());
			// The client id is the part after "Online,", so the push is addressed to zhangsan's
			// phone alone.
			param.put("clientid", status.substring("Online,".length()));
			param.put("expire", 3600);
			// The sign is put in last, so makeSign is given the map with every other entry already
			// in it.
			param.put("sign", GetuiSdkHttpPost.makeSign("MASTERSECRET_LOCAL", param));
			GetuiSdkHttpPost.httpPost(param, 1, 0, app());
		} else {
			// When zhangsan is offline the server keeps the payload and answers "0".
			assertEquals("0", backend.soap("OffLineMes", "fromAccount", from, "toAccount", "zhangsan", "projectSn", "P001", "msg", json));
		}
	}

	/** lisi's text that the server keeps for zhangsan (as when his phone could not be reached). */
	private void keptForZhangsan(String text) {
		String json = SendMessage.objectToJson("1002", text, 13, "zhangsan", Common.getGUID(), WebService.getCurrentTimes(), "lisi");
		assertEquals("0", backend.soap("OffLineMes", "fromAccount", "lisi", "toAccount", "zhangsan", "projectSn", "P001", "msg", json));
	}

	/** The next payload that reaches lisi's phone. */
	private String nextToLisi() throws InterruptedException {
		// Each poll adds whatever arrived, so payloads from one fetch are not lost when only the
		// first is returned.
		Host.waitUntil("a payload on lisi's phone", () -> {
			toLisi.addAll(backend.fetch(lisi));
			return !toLisi.isEmpty();
		});
		// Removes the oldest payload; the rest stay for the next call.
		return toLisi.remove(0);
	}

	// ------------------------------------------------------------------ the host's part and the screens

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Saved by network(false) and restored by network(true). network(true) needs an earlier
	 * network(false), or this is null.
	 */
	private NetworkInfo savedNetwork;

	/** The phone loses its network (no active one, mobile and Wi-Fi down) or gets it back. */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			// Restores both the per-type entry and the active network, undoing both changes made
			// when switching off.
			shadowOf(cm).setNetworkInfo(savedNetwork.getType(), savedNetwork);
			shadowOf(cm).setActiveNetworkInfo(savedNetwork);
		} else {
			// This is the only copy kept of the network to restore.
			savedNetwork = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			// Both type entries are marked disconnected too, so no lookup by type finds a
			// connected network.
			for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
				shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						type, 0, false, NetworkInfo.State.DISCONNECTED));
			}
		}
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.friendlistview);
	}

	private static ListView list(ChatMessageActivity chat) {
		return (ListView) chat.findViewById(R.id.msglistview);
	}

	/** The home screen's row of a friend, once the list shows it. */
	private static View friendRow(MainActivity main, String account) throws InterruptedException {
		// Polls until the adapter holds the account, then builds its row.
		Host.waitUntil(account + " in the list", () -> Host.positionOf(list(main), account) >= 0);
		return shownRow(main, account);
	}

	private static View shownRow(MainActivity main, String account) {
		ListView list = list(main);
		int p = Host.positionOf(list, account);
		// The row is built fresh from the adapter, so it reflects the data even before the list
		// has laid out; an account that is missing gives null.
		return p < 0 ? null : list.getAdapter().getView(p, null, list);
	}

	private static boolean unread(MainActivity main, int n) {
		View row = shownRow(main, "lisi");
		TextView count = row == null ? null : (TextView) row.findViewById(R.id.count);
		// True only for a visible count whose text is exactly n, so a count of 10 does not pass a
		// wait for 1.
		return count != null && count.getVisibility() == View.VISIBLE && count.getText().toString().equals(String.valueOf(n));
	}

	/** Plays the system's part while waiting for lisi's row to show n unread texts. */
	private void waitForUnread(MainActivity main, int n) throws InterruptedException {
		// Runs started services on every poll, because the fetch and its storing happen in
		// services the app starts.
		Host.waitUntil(n + " unread from lisi", () -> {
			Host.runStartedServices();
			return unread(main, n);
		});
	}

	private ChatMessageActivity openChat(MainActivity main, String account) throws Exception {
		View row = friendRow(main, account);
		ListView list = list(main);
		int p = Host.positionOf(list, account);
		// The position is passed as the id as well.
		list.performItemClick(row, p, p);
		final ChatMessageActivity chat = Host.next(ChatMessageActivity.class);
		// A title with text is the sign used here that the chat screen has loaded its friend.
		Host.waitUntil("the chat screen", () -> ((TextView) chat.findViewById(R.id.titleTxt)).getText().length() > 0);
		return chat;
	}

	/** Types the text into the message box (switching from voice to keyboard first) and taps Send. */
	private static void send(ChatMessageActivity chat, String text) {
		// The text box is hidden in voice mode; cut_btn switches to the keyboard.
		if (chat.findViewById(R.id.et_sendmessagelayout).getVisibility() != View.VISIBLE) {
			chat.findViewById(R.id.cut_btn).performClick();
		}
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		// Lets work posted by setText run before Send is tapped.
		Host.idle();
		chat.findViewById(R.id.send_btn).performClick();
		Host.idle();
	}

	/** The chat's messages (the list's adapter without its header). */
	private static Adapter items(ChatMessageActivity chat) {
		// The list has a header view, so its adapter is a HeaderViewListAdapter; unwrapping it
		// gives indexes that match the messages.
		return ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
	}

	private static int indexOf(ChatMessageActivity chat, String text) {
		Adapter items = items(chat);
		for (int i = 0; i < items.getCount(); i++) {
			// Matches on fileName, which holds the text of a text message. The first match wins,
			// so repeated texts are not told apart.
			if (text.equals(((MessageBean) items.getItem(i)).fileName)) {
				return i;
			}
		}
		return -1;
	}

	/** The chat row the list shows for the text, or null. */
	private static View bubble(ChatMessageActivity chat, String text) {
		int i = indexOf(chat, text);
		// Built fresh from the adapter, like shownRow, so no layout pass is needed.
		return i < 0 ? null : items(chat).getView(i, null, list(chat));
	}

	private static void longPress(ChatMessageActivity chat, String text) {
		ListView list = list(chat);
		// Listener positions count header rows, so the header count is added: with one header,
		// message 0 is at position 1.
		int p = list.getHeaderViewsCount() + indexOf(chat, text);
		list.getOnItemLongClickListener().onItemLongClick(list, bubble(chat, text), p, p);
		Host.idle();
	}

	/**
	 * The stored message with that text between lisi and zhangsan, or null. Read through a connection of
	 * the test's own: the app's threads close and reopen their shared one at any time.
	 */
	private static MessageBean stored(String text) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("egeanbindapp.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Texts zhangsan sends are looked up with the same sender and receiver pair as lisi's, as
		// the tests above do; only the first matching row is read.
		try (Cursor c = db.rawQuery("select isSenderComplete, isRead, type from message where sender=? and receiver=? and fileName=?",
				new String[] {"lisi", "zhangsan", text})) {
			if (!c.moveToFirst()) {
				return null;
			}
			MessageBean m = new MessageBean();
			m.isSenderComplete = c.getInt(0);
			m.isRead = c.getInt(1);
			m.type = c.getInt(2);
			return m;
		} finally {
			// try-with-resources closes the cursor before this finally block closes the database.
			db.close();
		}
	}

	/** Scrolls the chat to its top and pulls it down as a finger would. */
	private static void pullDown(ChatMessageActivity chat) {
		ListView list = list(chat);
		list.setSelection(0);
		Host.idleFor(100);
		MMPullDownView pull = (MMPullDownView) chat.findViewById(R.id.chatting_pull_down_view);
		long t = SystemClock.uptimeMillis();
		float x = 100;
		// One down event at y = 100, moves to 130 and 200, and an up at 300, each 50 ms apart: a
		// 200-pixel drag straight down at a fixed x.
		float[] ys = {100, 130, 200, 300};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, x, ys[i], 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
		// Gives the page load that the pull started time to reach the adapter.
		Host.idleFor(100);
	}
}
