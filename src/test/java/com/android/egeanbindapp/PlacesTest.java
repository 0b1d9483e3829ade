/*
 * Exercises the location, band, meter and schedule messages from both ends of a chat. The sending
 * side signs in, opens a chat from the home list, acts on the chat's extra panel and checks what
 * the backend received or pushed; the receiving side is simulated by clearing preferences and the
 * database, starting a new process, signing the friend in and running the captured push. Helpers
 * wait for a home row, its unread count, the chat screen, and the newest chat message of a given
 * file type, since every list fills in the background. Message JSON is built with the app's own
 * SendMessage.objectToJson so the receiving code parses what the service would send.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.egeanbindapp.database.MessageBean;
import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My location sent in a chat, band and meter messages, schedule reminders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesTest extends AppTest {

	@Test
	public void sentLocationIsStoredSentAndOpensOnTheFriendsMapWithItsAddress() throws Exception {
		// Handle for the pushes the backend sends to lisi's phone.
		String lisiPhone = Host.phoneOf(backend, "13800000003");
		MainActivity main = Host.signIn("1001", "13800000002");
		ChatMessageActivity chat = openChat(main, "李四");

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The location screen reads this last known GPS fix as the place to send.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		chat.findViewById(R.id.display_btn).performClick();
		chat.findViewById(R.id.location_btn).performClick();
		ItemizedOverlayNew pick = Host.next(ItemizedOverlayNew.class);
		// The pick screen's result is the latitude and longitude joined by a comma.
		assertEquals("31.2304,121.4737", pick._result);
		Host.screenshot(pick, "places-send-map");
		pick.findViewById(R.id.button_send).performClick();

		// sent: the friend's phone (online) gets the location message
		final List<String> pushed = new ArrayList<String>();
		// addAll returns true only once something was fetched, which ends the wait.
		Host.waitUntil("the push to lisi", () -> pushed.addAll(backend.fetch(lisiPhone)));
		JSONObject message = new JSONObject(pushed.get(0));
		// Type 34 is the location message; its VALUE is a JSON array text whose first entry holds
		// the coordinates and, here, an address equal to the coordinate pair.
		assertEquals(34, message.getInt("DEVICE_TYPE"));
		assertEquals("zhangsan", message.getString("FROM_ACCOUNT"));
		assertEquals("lisi", message.getString("RELATIVES_ACCOUNT"));
		JSONObject value = new JSONArray(message.getString("VALUE")).getJSONObject(0);
		assertEquals("31.2304", value.getString("lat_string"));
		assertEquals("121.4737", value.getString("lon_string"));
		assertEquals("31.2304,121.4737", value.getString("address"));

		// stored: shown in my chat, opened again from the list (the open chat picks a new message up only when
		// the shared database is not closed under it at that moment)
		chat.finish();
		chat = openChat(main, "李四");
		MessageBean mine = lastMessage(chat, 34);
		// The stored copy starts with the coordinates followed by a comma and more fields.
		assertTrue(mine.localPath, mine.localPath.startsWith("31.2304,121.4737,"));
		Host.screenshot(chat, "places-send-chat");

		// the friend's phone (the app without zhangsan's preferences and database): lisi signs in, the message arrives
		chat.finish();
		main.finish();
		// Clearing zhangsan's preferences and database makes the next sign-in behave like a
		// separate phone.
		SharedPre.clear(RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().deleteDatabase("egeanbindapp.db");
		Host.newProcess();
		MainActivity lisiMain = Host.signIn("1002", "13800000003");
		// The exact push lisi's phone got earlier is replayed into the new process.
		backend.operatorMessage("lisi", pushed.get(0));
		Host.runPushes(1);
		ChatMessageActivity lisiChat = openChat(lisiMain, "张三");
		MessageBean got = lastMessage(lisiChat, 34);
		assertEquals("31.2304,121.4737", got.fileName);
		Host.screenshot(lisiChat, "places-friend-chat");

		rowView(lisiChat).findViewById(R.id.message).performClick();
		LocationMapActivity map = Host.next(LocationMapActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		Host.waitUntil("the marker", () -> mapView.getChildCount() > 0);
		mapView.getChildAt(0).performClick();
		// Clicking the marker is what fills the map screen's address field.
		Host.waitUntil("the address", () -> map.adrress != null);
		assertEquals("31.2304,121.4737", map.adrress);
		Host.idle();
		Host.screenshot(map, "places-friend-map");
	}

	@Test
	public void aLocationLeftBeforeItsMapIsDrawnIsNotDrawnLater() throws Exception {
		// the map a chat's location message opens (ChatAdapter's extras), left at once with the back button
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LocationMapActivity.class)
				.putExtra("type", "chatmessage").putExtra("message", "[{\"GET_GPS_DATE\":\"2025-01-01 08:00:00\","
						+ "\"types\":\"1\",\"address\":\"31.2304,121.4737\",\"LONGITUDE\":\"121.4737\",\"LATITUDE\":\"31.2304\"}]");
		ActivityController<LocationMapActivity> map = Robolectric.buildActivity(LocationMapActivity.class, open).setup();
		MapView mapView = (MapView) map.get().findViewById(R.id.bmapView);
		map.get().findViewById(R.id.backTxt).performClick();
		map.pause().stop().destroy();
		// A real-time sleep and then an idle let anything posted before the screen was destroyed
		// run; the map must still have no children.
		Thread.sleep(6500);
		Host.idle();
		assertEquals(0, mapView.getChildCount());
	}

	@Test
	public void bandSosFromAFriendsBandShowsInTheChatAndOpensOnTheMap() throws Exception {
		MainActivity main = Host.signIn("1002", "13800000003");
		// Waiting for the friend's row makes sure the home list exists before pushes arrive.
		row(main, "张三");
		// zhangsan's band reports an SOS with its position (DEVICE_TYPE 8, MAKR "4"), then a help call (16)
		backend.operatorMessage("lisi", message("1001", "[{\"LAT_STRING\":\"31.2304\",\"LON_STRING\":\"121.4737\","
				+ "\"ADDRESS\":\"上海市黄浦区人民大道\",\"MAKR\":\"4\"}]", 8, "lisi", "zhangsan"));
		Host.runPushes(1);
		// Each push raises the friend's unread count by one, so 1 and then 2 confirm both were
		// received in order.
		waitUnread(main, "张三", 1);
		backend.operatorMessage("lisi", message("1001", "[{\"LAT_STRING\":\"31.2304\",\"LON_STRING\":\"121.4737\","
				+ "\"ADDRESS\":\"<html><body>【求助信息】<br/>姓名：张三<br/>手环：550000000001<br/>位置：上海市黄浦区人民大道"
				+ "<br/>时间：2025-01-01 08:00:00<br/>类型：SOS求助</body><html>\"}]", 16, "lisi", "zhangsan"));
		Host.runPushes(1);
		waitUnread(main, "张三", 2);
		Host.screenshot(main, "places-sos-home");

		ChatMessageActivity chat = openChat(main, "张三");
		lastMessage(chat, 16);
		ListView list = (ListView) chat.findViewById(R.id.msglistview);
		// The item before the help call is the SOS, stored as type 8 with a sentence built around
		// the reported address.
		MessageBean sos = (MessageBean) list.getAdapter().getItem(list.getAdapter().getCount() - 2);
		assertEquals(8, sos.fileType);
		assertTrue(sos.fileName, sos.fileName.startsWith("【SOS信息】您关注的好友在") && sos.fileName.endsWith("位置为上海市黄浦区人民大道附近。"));
		View help = rowView(chat);
		assertEquals("上海市黄浦区人民大道", ((TextView) help.findViewById(R.id.maptext)).getText().toString());
		Host.screenshot(chat, "places-sos-chat");

		help.findViewById(R.id.maplayout).performClick();
		MapNewActivity map = Host.next(MapNewActivity.class);
		assertEquals("上海市黄浦区人民大道", ((TextView) map.findViewById(R.id.adrrsTxt)).getText().toString());
		assertEquals("SOS求助", ((TextView) map.findViewById(R.id.typeTxt)).getText().toString());
		// One child on the map view is the single marker for the help call's position.
		assertEquals(1, ((MapView) map.findViewById(R.id.bmapView)).getChildCount());
		Host.screenshot(map, "places-sos-map");
	}

	@Test
	public void meterReadingShowsInMyBandAndAServiceMessageInCustomerService() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		// The list must be loaded before the reading arrives.
		row(main, "李四");
		// a blood-pressure meter reading about lisi, whom zhangsan follows, for zhangsan's own feed
		backend.operatorMessage("zhangsan", message("1002", "<html><body>【血压计】<br/>收缩压：118 mmHg<br/>舒张压：76 mmHg"
				+ "<br/>脉搏：72 次/分</body></html>", 1, "zhangsan", "zhangsan"));
		Host.runPushes(1);
		waitUnread(main, "我的手环", 1);
		// Type 10 from kefu with pn 1 lands in the customer-service row.
		backend.operatorMessage("zhangsan", message("1", "<html><body>【系统消息】<br/>服务器将于今晚 23:00 维护。</body></html>",
				10, "zhangsan", "kefu"));
		Host.runPushes(1);
		waitUnread(main, "客服消息", 1);
		Host.screenshot(main, "places-meter-home");

		ChatMessageActivity band = openChat(main, "我的手环");
		assertEquals(1, lastMessage(band, 1).type);
		TextView text = (TextView) rowView(band).findViewById(R.id.message);
		assertTrue(text.getText().toString(), text.getText().toString().contains("收缩压：118 mmHg"));
		Host.screenshot(band, "places-meter-chat");
	}

	@Test
	public void scheduleReminderIsKeptByTheBackendOnceEveryFieldIsFilled() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		ChatMessageActivity chat = openChat(main, "李四");
		chat.findViewById(R.id.display_btn).performClick();
		chat.findViewById(R.id.rc_btn).performClick();
		Host.idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View send = pop.findViewById(R.id.send_btn);

		// Each empty field is reported in turn, name, content, date, then time; the send only goes
		// through when all four are set.
		send.performClick();
		assertEquals(chat.getString(R.string.et_name_hint), ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.et_name)).setText("复诊\"心内科\"");
		send.performClick();
		assertEquals(chat.getString(R.string.et_content_hint), ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.et_content)).setText("上午去医院复查血压");
		send.performClick();
		assertEquals(chat.getString(R.string.et_date_hint), ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.set_date_btn).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 2 is March and is kept as "2027-3-15"; the month is not
		// zero-padded while the time is, giving "09:05:00".
		date.updateDate(2027, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		send.performClick();
		assertEquals(chat.getString(R.string.et_time_hint), ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.setting_time_btn).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Host.screenshot(chat, pop, "places-schedule-pop");
		send.performClick();

		Host.waitUntil("the schedule kept", () -> !backend.schedules().isEmpty());
		Map<String, String> kept = backend.schedules().get(0);
		// PN is the friend the schedule is for and SET_PN is the customer who set it.
		assertEquals("1002", kept.get("PN"));
		assertEquals("1001", kept.get("SET_PN"));
		assertEquals("复诊\"心内科\"", kept.get("SCHEDULE_NAME"));
		assertEquals("上午去医院复查血压", kept.get("SCHEDULE_CONTENT"));
		assertEquals("2027-3-15 09:05:00", kept.get("LAUNCH_DATE"));
		// The chat also gets a type-38 message for the new schedule.
		lastMessage(chat, 38);
		Host.screenshot(chat, "places-schedule-chat");
	}

	// ------------------------------------------------------------------ the host's part and helpers

	/** The home screen's row for that name, once the list holds it. */
	private static int row(MainActivity main, final String name) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.friendlistview);
		// One-element array so the lambda can hand the found position back; -1 stays only if the
		// wait gives up.
		final int[] row = {-1};
		Host.waitUntil("the row of " + name, () -> {
			if (list.getAdapter() == null) {
				return false;
			}
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	private static void waitUnread(MainActivity main, final String name, final int count) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.friendlistview);
		Host.waitUntil(count + " unread from " + name, () -> {
			// Called after row, so the adapter is already set; "msg" holds the unread count, which
			// must be a boxed Integer to be equal.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(i);
				if (name.equals(item.get("name")) && Integer.valueOf(count).equals(item.get("msg"))) {
					return true;
				}
			}
			return false;
		});
	}

	private static ChatMessageActivity openChat(MainActivity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.friendlistview);
		int i = row(main, name);
		// Uses the child at the row's position, which holds only while the list is not scrolled.
		list.performItemClick(list.getChildAt(i), i, i);
		final ChatMessageActivity chat = Host.next(ChatMessageActivity.class);
		// The location button getting its listener marks the chat screen as set up.
		Host.waitUntil("the chat screen", () -> chat.findViewById(R.id.location_btn).hasOnClickListeners());
		return chat;
	}

	/** The newest message in the chat list, once it is one of that type. */
	private static MessageBean lastMessage(ChatMessageActivity chat, final int fileType) throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.msglistview);
		// Requires more than one item and the last one of the given type before returning it.
		Host.waitUntil("a message of type " + fileType, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& ((MessageBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).fileType == fileType);
		return (MessageBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	/** The list row showing the newest message. */
	private static View rowView(ChatMessageActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.msglistview);
		// Idles first so the list has laid out the newest row; the last visible child is taken.
		Host.idle();
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** A message as the service sends it (SendMessage.objectToJson). */
	private static String message(String pn, String value, int type, String to, String from) {
		// Each message gets a fresh GUID and a fixed send time.
		return SendMessage.objectToJson(pn, value, type, to, Common.getGUID(), "2025-01-01 08:00:00", from);
	}
}
