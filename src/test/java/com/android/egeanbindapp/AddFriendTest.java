/*
 * Drives the add-friend screen against a fresh backend per test: open signs a stored customer in,
 * the test acts on the screen's views, then checks toasts, popups and dialogs, the backend's
 * friend lists and band numbers, and the local friend store. search and the scan helper end in
 * waits, so checks after them see the backend's answer. popup reads the screen's private
 * popupWindow field, so it gives the last popup shown, or null if none was.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.egeanbindapp.adapter.AddFriendAdapter;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The add-friend screen (AddFriendActivity): search by mobile or account, add with a greeting (the
 * other customer's phone, played through the backend, gets request message 35), scan a friend's band, bind
 * one's own band.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFriendTest extends AppTest {

	@Test
	public void searchFindsTheOtherCustomerAndNotOneself() throws Exception {
		// pn 1003 signs in with mobile 13800000004, so searching that number finds only oneself
		// and leaves the list hidden.
		AddFriendActivity add = open("1003", "13800000004");
		ListView list = (ListView) add.findViewById(R.id.listView);
		search(add, "13800000004");
		assertEquals(View.GONE, list.getVisibility());

		// The other mobile gives exactly one row, showing the name, the account rather than the
		// mobile searched, and the add label.
		search(add, "13800000003");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = Host.rowAt(list, 0);
		assertEquals("李四", text(row, R.id.name));
		assertEquals("lisi", text(row, R.id.number));
		assertEquals("添加", text(row, R.id.addbtn));
		Host.screenshot(add, "addfriend-search");
	}

	/** The list's letter index, as a fast-scrolling list asks it: the first row of each letter, titled by it. */
	@Test
	public void eachLetterIndexLeadsToTheFirstRowOfItsGroup() {
		List<Map<String, Object>> rows = new ArrayList<>();
		// Bob and Bill share a letter, so asking with 1 gives Bob's index 1, the first row of that
		// group, not Bill's 2; the last row is titled as a search result, and asking with 3 gives
		// its index 3.
		for (String type : new String[] { "Anna", "Bob", "Bill", "SOU搜SUO索" }) {
			Map<String, Object> row = new HashMap<>();
			row.put("type", type);
			row.put("name", type);
			row.put("staus", 0);
			rows.add(row);
		}
		AddFriendAdapter adapter = new AddFriendAdapter(RuntimeEnvironment.getApplication(), rows, null);
		assertEquals(1, adapter.getPositionForSection(1));
		assertEquals(3, adapter.getPositionForSection(3));
		// Row 3's view is passed back as the recycled view for row 1, so the second check also
		// shows that reuse rewrites the title.
		View search = adapter.getView(3, null, null);
		assertEquals("搜索结果", text(search, R.id.titletxt));
		assertEquals("B", text(adapter.getView(1, search, null), R.id.titletxt));
	}

	@Test
	public void anEmptyShortOrUnknownSearchIsRefusedWithItsMessage() throws Exception {
		AddFriendActivity add = open("1003", "13800000004");
		search(add, "");
		assertEquals("请输入要查找的账号", ShadowToast.getTextOfLatestToast());
		// A four-character account is refused by the length rule, which asks for six characters at
		// least.
		search(add, "lisi");
		assertEquals("账号不能少于6位", ShadowToast.getTextOfLatestToast());
		// Cleared so the next check can pass only on the unknown number's own toast.
		ShadowToast.reset();
		search(add, "13800000099");
		assertEquals(add.getString(R.string.user_npError), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, add.findViewById(R.id.listView).getVisibility());
	}

	@Test
	public void aCustomerAlreadyAFriendShowsAsAddedAndIsNotAskedAgain() throws Exception {
		AddFriendActivity add = open("1002", "13800000003");
		// The search waits until pn 1001 is in the local friend store, so the row is built after
		// the signed-in customer's friends were saved.
		Host.waitUntil("the friends stored", () -> new DataBaseAdapter(add).queryFriendPn("1001") != null);
		search(add, "zhangsan");
		View row = Host.rowAt((ListView) add.findViewById(R.id.listView), 0);
		assertEquals("张三", text(row, R.id.name));
		assertEquals("已添加", text(row, R.id.addbtn));
		// The added button opens nothing: the popup field stays null.
		row.findViewById(R.id.addbtn).performClick();
		Host.idle();
		assertEquals(null, popup(add));
	}

	@Test
	public void addingWithAGreetingMakesTheFriendOnBothSidesAndTheOtherPhoneGetsTheRequest() throws Exception {
		// Obtained before the add, so the request goes to a phone; the next test covers a customer
		// whose phone comes only after.
		String lisiPhone = Host.phoneOf(backend, "13800000003");
		AddFriendActivity add = open("1003", "13800000004");
		search(add, "13800000003");
		ListView list = (ListView) add.findViewById(R.id.listView);
		Host.rowAt(list, 0).findViewById(R.id.addbtn).performClick();
		Host.idle();

		View ask = popup(add).getContentView();
		((EditText) ask.findViewById(R.id.inputtext)).setText("我是王五");
		Host.screenshot(add, ask, "addfriend-greeting");
		ask.findViewById(R.id.okBtn).performClick();
		// Sending swaps the greeting box for the sent notice in the same field, so the wait looks
		// for a showing popup without an input field.
		Host.waitUntil("the sent notice", () -> popup(add).isShowing()
				&& popup(add).getContentView().findViewById(R.id.inputtext) == null);
		Host.screenshot(add, popup(add).getContentView(), "addfriend-sent");

		// Stored both ways on the backend; locally the friend gets status 2 here, where one made
		// by scanning a band gets 1.
		assertTrue(friends("1003").contains("1002"));
		assertTrue(friends("1002").contains("1003"));
		FriendsBean lisi = new DataBaseAdapter(add).queryFriendPn("1002");
		assertEquals("lisi", lisi.account);
		assertEquals(2, lisi.contermStatus);

		// lisi's phone: the push service hands it the request (message 35)
		List<String> got = new ArrayList<String>();
		// Every poll's batch is added to got, so anything fetched before the wait ends is kept and
		// checked.
		Host.waitUntil("the request on lisi's phone", () -> {
			got.addAll(backend.fetch(lisiPhone));
			return !got.isEmpty();
		});
		JSONObject request = new JSONObject(got.get(0));
		assertEquals(35, request.getInt("DEVICE_TYPE"));
		assertEquals("我是王五", request.getString("VALUE"));
		// FROM_ACCOUNT and PN name the sender, pn 1003; RELATIVES_ACCOUNT names the receiver.
		assertEquals("wangwu", request.getString("FROM_ACCOUNT"));
		assertEquals(1003, request.getInt("PN"));
		assertEquals("lisi", request.getString("RELATIVES_ACCOUNT"));
	}

	@Test
	public void theRequestToACustomerWithoutAPhoneIsKeptForItsNextSignIn() throws Exception {
		AddFriendActivity add = open("1003", "13800000004");
		search(add, "zhangsan");
		Host.rowAt((ListView) add.findViewById(R.id.listView), 0).findViewById(R.id.addbtn).performClick();
		Host.idle();
		View ask = popup(add).getContentView();
		((EditText) ask.findViewById(R.id.inputtext)).setText("老王");
		ask.findViewById(R.id.okBtn).performClick();
		// With no phone for pn 1001 yet, the wait is for the backend to keep the request under its
		// account; the friendship is already stored on its side.
		Host.waitUntil("the request kept", () -> !backend.kept("zhangsan").isEmpty());
		assertTrue(friends("1001").contains("1003"));

		String zhangsanPhone = Host.phoneOf(backend, "13800000002");
		// The offline-push query for that account and pro_sn P001 answers "0"; the kept request
		// then arrives as the first element of a JSON array, unlike the single object pushed live.
		assertEquals("0", backend.soap("SelectPushOffLine_Bind", "UserAccount", "zhangsan", "pro_sn", "P001"));
		JSONObject request = new JSONArray(backend.fetch(zhangsanPhone).get(0)).getJSONObject(0);
		assertEquals(35, request.getInt("DEVICE_TYPE"));
		assertEquals("老王", request.getString("VALUE"));
		assertEquals("wangwu", request.getString("FROM_ACCOUNT"));
	}

	@Test
	public void scanningAFriendsBandMakesItsOwnerAFriend() throws Exception {
		AddFriendActivity add = open("1002", "13800000003");
		Host.screenshot(add, "addfriend-screen");
		// Band 550000000007 is bound to pn 1003, so scanning it from the add row makes 1003 a
		// friend and closes the screen.
		add.findViewById(R.id.addlayout).performClick();
		Host.scan(add, Host.bandQr("550000000007"), "addfriend-scanner");
		Host.waitUntil("the friend made", () -> add.isFinishing());
		assertEquals(add.getString(R.string.send_no_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(friends("1002").contains("1003"));
		assertTrue(friends("1003").contains("1002"));
		FriendsBean wangwu = new DataBaseAdapter(add).queryFriendPn("1003");
		assertEquals("王五", wangwu.name);
		assertEquals(1, wangwu.contermStatus);
	}

	@Test
	public void aScannedCodeThatIsNoKnownBandIsRefused() throws Exception {
		AddFriendActivity add = open("1002", "13800000003");
		add.findViewById(R.id.addlayout).performClick();
		Host.scan(add, "WIFI:S:home;T:WPA;P:secret;;", null);
		// The refusal of a code that is not a band's is checked right after the scan, with no
		// wait.
		assertEquals("扫码错误", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addlayout).performClick();
		Host.scan(add, Host.bandQr("550000000099"), null);
		// A band code with an unknown number is refused after a wait, and the screen stays open.
		Host.waitUntil("the refusal", () -> add.getString(R.string.user_noErrors).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		// a band code without its number, to add a friend and to bind
		for (int row : new int[] {R.id.addlayout, R.id.divcelayout}) {
			// Reset each pass so the second row's check cannot see the first row's toast.
			ShadowToast.reset();
			add.findViewById(row).performClick();
			Host.scan(add, Host.bandQr(""), null);
			assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void bindingOwnBandAsksFirstWhenAnotherBandIsBound() throws Exception {
		AddFriendActivity add = open("1001", "13800000002");
		// pn 1001 already has band 550000000001, so the bind row asks before replacing it and the
		// backend keeps the old number until OK.
		add.findViewById(R.id.divcelayout).performClick();
		Host.scan(add, Host.bandQr("550000000003"), null);
		Host.waitUntil("the replace question", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.button_ok) != null;
		});
		Dialog ask = ShadowDialog.getLatestDialog();
		Host.screenshot(add, ask, "addfriend-replace-band");
		assertEquals("550000000001", Host.userInfo(backend, "1001").getString("MCARD_NO"));
		ask.findViewById(R.id.button_ok).performClick();
		Host.waitUntil("the binding", () -> add.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("550000000003", Host.userInfo(backend, "1001").getString("MCARD_NO"));
	}

	@Test
	public void bindingOwnBandWithoutAnotherIsDoneAtOnce() throws Exception {
		AddFriendActivity add = open("1002", "13800000003");
		add.findViewById(R.id.divcelayout).performClick();
		// pn 1002 has no band, so the same scan binds at once without a question.
		Host.scan(add, Host.bandQr("550000000003"), null);
		Host.waitUntil("the binding", () -> add.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("550000000003", Host.userInfo(backend, "1002").getString("MCARD_NO"));
	}

	@Test
	public void aBandBoundToAnotherCustomerIsNotBound() throws Exception {
		AddFriendActivity add = open("1002", "13800000003");
		add.findViewById(R.id.divcelayout).performClick();
		Host.scan(add, Host.bandQr("550000000007"), null);
		// 550000000007 belongs to pn 1003, so the refusal leaves 1002 with no band and 1003's
		// binding as it was.
		Host.waitUntil("the refusal", () -> "该手环已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals("", Host.userInfo(backend, "1002").getString("MCARD_NO"));
		assertEquals("550000000007", Host.userInfo(backend, "1003").getString("MCARD_NO"));
	}

	// ---------------------------------------------------------------- the host's part and helpers

	/** The stored customer signed in again; the add-friend screen opened as the contacts tab's scan row opens it. */
	private static AddFriendActivity open(String pn, String mobile) throws Exception {
		MainActivity main = Host.signIn(pn, mobile);
		// The screen is built from an intent started from the signed-in home screen and taken
		// through setup to resumed.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
				new Intent(main, AddFriendActivity.class)).setup().get();
		Host.idle();
		return add;
	}

	/** Types into the search field, taps 查找 and waits for the wait dialog to close. */
	private static void search(AddFriendActivity add, String text) throws Exception {
		((EditText) add.findViewById(R.id.seletext)).setText(text);
		add.findViewById(R.id.selectbtn).performClick();
		Host.idle();
		// Also passes when no dialog was ever shown.
		Host.waitUntil("the search", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The popup the screen shows last (the greeting box or the sent notice). */
	private static PopupWindow popup(AddFriendActivity add) {
		try {
			// A rename of the private popupWindow field makes every test using popup fail with
			// this AssertionError.
			Field f = AddFriendActivity.class.getDeclaredField("popupWindow");
			f.setAccessible(true);
			return (PopupWindow) f.get(add);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String friends(String pn) {
		// The backend's friend list for pn as one string, searched by callers with contains.
		return backend.soap("GetGoodFriendByPn", "pn", pn);
	}
}
