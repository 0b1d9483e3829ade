/*
 * Drives band scans from the home screen's scan and family-code rows and from the sign-in screen,
 * and checks the dialogs, toasts, forms and the backend's bound band number that follow. Each
 * scan-row case goes through its own SYSDialogActivity, which opens the scanner or keypad and gets
 * its result handed back. Helpers press keypad cells, wait for a dialog by its title and search
 * the home friend list. In the stored data pn 1001 has band 550000000001, pn 1002 has none,
 * 550000000003 has no owner and 550000000007 belongs to pn 1003.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.tool.SharedPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wristband QR sign-in, adding a band by QR code, and adding one by family code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandsTest extends AppTest {

	@Test
	public void scannedBandWithoutOwnerIsBoundThroughTheProfileForm() throws Exception {
		MainActivity main = Host.signIn("1002", "13800000003");
		// The scan row opens SYSDialogActivity, which opens the scanner; the band has no owner, so
		// the question is the bind one.
		main.findViewById(R.id.sysLayout).performClick();
		SYSDialogActivity sys = Host.next(SYSDialogActivity.class);
		Host.scan(sys, Host.bandQr("550000000003"), "bands-scanner");

		Dialog ask = dialogTitled(sys.getString(R.string.sys_bangdingname));
		Host.screenshot(sys, ask, "bands-bind-ask");
		ask.findViewById(R.id.button_ok).performClick();
		// The form receives the band number as its id extra; the ID number and the second phone
		// field typed here complete the profile before saving binds the band.
		CustomerInforActivity form = Host.next(CustomerInforActivity.class);
		assertEquals("550000000003", form.getIntent().getStringExtra("id"));
		((EditText) form.findViewById(R.id.cidtxt)).setText("110101198508080026");
		((EditText) form.findViewById(R.id.jjphonetxt)).setText("13800000002");
		Host.screenshot(form, "bands-profile-form");
		form.findViewById(R.id.savaBtn).performClick();
		Host.waitUntil("the binding", () -> form.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The bound number is stored locally as user_id as well as on the backend.
		assertEquals("550000000003", SharedPre.get(form, SharedPre.user_id));
		assertEquals("550000000003", Host.userInfo(backend, "1002").getString("MCARD_NO"));
	}

	@Test
	public void scannedBandOfAnotherCustomerMakesItsOwnerAFriend() throws Exception {
		MainActivity main = Host.signIn("1002", "13800000003");
		main.findViewById(R.id.sysLayout).performClick();
		SYSDialogActivity sys = Host.next(SYSDialogActivity.class);
		Host.scan(sys, Host.bandQr("550000000007"), null);

		Dialog ask = dialogTitled(sys.getString(R.string.sys_addname));
		Host.screenshot(sys, ask, "bands-friend-ask");
		ask.findViewById(R.id.button_ok).performClick();
		Host.waitUntil("the friend", () -> sys.isFinishing());
		assertEquals(sys.getString(R.string.send_no_ok), ShadowToast.getTextOfLatestToast());
		// After the friend is added, the backend's SweepImei answer for this pair is "3", and the
		// new friend is in the local store before the home list shows it.
		assertEquals("3", backend.soap("SweepImei", "pn", "1002", "ImeiOrMcard", "550000000007"));
		assertEquals("王五", new DataBaseAdapter(main).queryFriendPn("1003").name);
		Host.waitUntil("王五 in the list", () -> listShows(main, "王五"));
		Host.screenshot(main, "bands-home-new-friend");
	}

	@Test
	public void familyCodeFindsItsBandAndMovesTheBindingAfterAsking() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		main.findViewById(R.id.inputLayout).performClick();
		SYSDialogActivity sys = Host.next(SYSDialogActivity.class);
		InputNumberActivity keypad = Host.next(InputNumberActivity.class);
		// Typed 880000009, then cell 11 leaves 88000000; 03 completes 8800000003, and the keypad
		// finishes by itself once the code is found, returning the band number as result.
		type(keypad, "880000009");
		press(keypad, 11); // delete the mistyped digit
		Host.screenshot(keypad, "bands-keypad");
		type(keypad, "03");
		Host.waitUntil("the family code looked up", () -> keypad.isFinishing());
		assertEquals("550000000003", shadowOf(keypad).getResultIntent().getStringExtra("result"));
		// The keypad's result is handed back so SYSDialogActivity can act on the band number it
		// returned.
		Host.handBack(sys, keypad);

		// zhangsan's profile is complete, so the binding is tried at once; he has a band already
		Dialog ask = dialogTitled(sys.getString(R.string.sys_bangdingsh));
		Host.screenshot(sys, ask, "bands-change-ask");
		assertEquals("550000000001", Host.userInfo(backend, "1001").getString("MCARD_NO"));
		ask.findViewById(R.id.button_ok).performClick();
		Host.waitUntil("the binding", () -> sys.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("550000000003", Host.userInfo(backend, "1001").getString("MCARD_NO"));
	}

	@Test
	public void unknownFamilyCodeIsRefusedAndTheKeypadStays() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		main.findViewById(R.id.inputLayout).performClick();
		Host.next(SYSDialogActivity.class);
		InputNumberActivity keypad = Host.next(InputNumberActivity.class);
		// Five digits and five '#' keys; the code is unknown, so the toast comes and the keypad
		// stays open for another try.
		type(keypad, "12345#####");
		Host.waitUntil("the refusal", () -> "亲情码不存在,请重新输入亲情码！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(keypad.isFinishing());
	}

	@Test
	public void lockedDisabledAndUnknownBandsGiveTheirMessages() throws Exception {
		MainActivity main = Host.signIn("1002", "13800000003");
		String[][] cases = { { "550000000004", "该手环已被锁定" }, { "550000000005", "该手环已被停用" },
				{ "550000000099", "该手环不存在" } };
		// Each case opens a new SYSDialogActivity, as the previous one finished with its message.
		for (String[] c : cases) {
			main.findViewById(R.id.sysLayout).performClick();
			SYSDialogActivity sys = Host.next(SYSDialogActivity.class);
			Host.scan(sys, Host.bandQr(c[0]), null);
			Host.waitUntil(c[1], () -> sys.isFinishing());
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the three bands was bound to pn 1002.
		assertEquals("", Host.userInfo(backend, "1002").getString("MCARD_NO"));
	}

	@Test
	public void qrThatIsNotABandsIsRefused() throws Exception {
		MainActivity main = Host.signIn("1002", "13800000003");
		main.findViewById(R.id.sysLayout).performClick();
		SYSDialogActivity sys = Host.next(SYSDialogActivity.class);
		Host.scan(sys, "WIFI:S:home;T:WPA;P:secret;;", null);
		// Checked right after the scan without a wait: the refusal comes at once and the screen
		// closes.
		assertEquals("请重新扫描云手环！", ShadowToast.getTextOfLatestToast());
		assertTrue(sys.isFinishing());

		// a band code without its number
		ShadowToast.reset();
		// A new SYSDialogActivity is needed, as the first one finished.
		main.findViewById(R.id.sysLayout).performClick();
		SYSDialogActivity again = Host.next(SYSDialogActivity.class);
		Host.scan(again, Host.bandQr(""), null);
		assertEquals("请重新扫描云手环！", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	@Test
	public void backOnTheScannerClosesWithoutAMessage() throws Exception {
		MainActivity main = Host.signIn("1002", "13800000003");
		main.findViewById(R.id.sysLayout).performClick();
		SYSDialogActivity sys = Host.next(SYSDialogActivity.class);
		CaptureActivity capture = Host.next(CaptureActivity.class);
		// The scanner's back button returns the result "finish" instead of a code, and
		// SYSDialogActivity closes on it without a toast.
		capture.findViewById(R.id.title_bar_left).performClick();
		assertEquals("finish", shadowOf(capture).getResultIntent().getStringExtra("result"));
		Host.handBack(sys, capture);
		assertTrue(sys.isFinishing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrOfAnOwnedBandSignsItsOwnerIn() throws Exception {
		// Started without signing in: the owned band's code alone signs pn 1001 in as an existing
		// customer and stores its account and band number.
		LoginNewAcitvity login = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
		Host.screenshot(login, "bands-qr-sign-in-entry");
		login.findViewById(R.id.sysLogin).performClick();
		Host.scan(login, Host.bandQr("550000000001"), null);
		MainActivity main = Host.next(MainActivity.class);
		assertEquals("1001", main.getIntent().getStringExtra("pn"));
		assertEquals("false", main.getIntent().getStringExtra("isNew"));
		assertEquals("zhangsan", SharedPre.get(main, SharedPre.user_account));
		assertEquals("550000000001", SharedPre.get(main, SharedPre.user_id));
		Host.screenshot(main, "bands-qr-signed-in");
	}

	@Test
	public void qrOfTheBandAddressWithoutANumberIsRefused() throws Exception {
		LoginNewAcitvity login = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
		login.findViewById(R.id.sysLogin).performClick();
		Host.scan(login, Host.bandQr(""), null);
		assertEquals("请重新扫描云手环！", ShadowToast.getTextOfLatestToast());
		// Unlike on the scan row, the sign-in screen stays open after this refusal.
		assertFalse(login.isFinishing());
	}

	@Test
	public void qrOfABandWithoutOwnerAsksForThePhoneThenTheHomeScreenBindsIt() throws Exception {
		LoginNewAcitvity login = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
		login.findViewById(R.id.sysLogin).performClick();
		Host.scan(login, Host.bandQr("550000000002"), null);
		// An unowned band on the sign-in screen leads to phone verification instead of a sign-in.
		Host.waitUntil("the ask for the phone", () -> "手环未激活,请输入手机号码验证激活！".equals(ShadowToast.getTextOfLatestToast()));

		final Button get = (Button) login.findViewById(R.id.yzmBtn);
		((EditText) login.findViewById(R.id.account_number)).setText("13900000001");
		get.performClick();
		// Each poll also lets 200 ms pass on the host, so the code button's countdown label,
		// ending in 秒, shows once the request has gone out.
		Host.waitUntil("the countdown", () -> {
			Host.idleFor(200);
			return get.getText().toString().endsWith("秒");
		});
		((EditText) login.findViewById(R.id.phoneyzmtxt)).setText(backend.lastSms("13900000001"));
		login.findViewById(R.id.login).performClick();
		MainActivity main = Host.next(MainActivity.class);
		// The new customer's pn is assigned at sign-in, so it is read from the home screen's
		// intent for the checks below.
		String pn = main.getIntent().getStringExtra("pn");

		CustomerInforActivity form = Host.next(CustomerInforActivity.class);
		assertEquals("550000000002", form.getIntent().getStringExtra("id"));
		((EditText) form.findViewById(R.id.nameTxt)).setText("赵六");
		((EditText) form.findViewById(R.id.cidtxt)).setText("110101199001020037");
		((EditText) form.findViewById(R.id.jjphonetxt)).setText("13800000002");
		Host.screenshot(form, "bands-qr-new-profile-form");
		form.findViewById(R.id.savaBtn).performClick();
		Host.waitUntil("the binding", () -> form.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("550000000002", Host.userInfo(backend, pn).getString("MCARD_NO"));
		// The band is bound to the new customer, whose mobile is the verified number.
		assertEquals("13900000001", Host.userInfo(backend, pn).getString("MOBILE"));
	}

	// ---------------------------------------------------------------- the host's part and helpers

	private static void press(InputNumberActivity keypad, int position) {
		GridView grid = (GridView) keypad.findViewById(R.id.gridview1);
		// The cell's view is built from the adapter, and its position is passed as both position
		// and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Host.idle();
	}

	/** Taps the keys of the 10-key pad: 1-9 at 0-8, "#" at 9, 0 at 10. */
	private static void type(InputNumberActivity keypad, String keys) {
		for (char k : keys.toCharArray()) {
			// Digits 1 to 9 map by k - '1', so '3' gives cell 2; only digits and '#' are handled.
			press(keypad, k == '#' ? 9 : k == '0' ? 10 : k - '1');
		}
	}

	private static Dialog dialogTitled(String title) throws InterruptedException {
		Host.waitUntil("the dialog " + title, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.titleName) != null
					&& title.equals(((TextView) d.findViewById(R.id.titleName)).getText().toString());
		});
		// Returns the latest dialog as found by the wait.
		return ShadowDialog.getLatestDialog();
	}

	private static boolean listShows(MainActivity main, String name) {
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.friendlistview);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Matches on the item's string form, so the name only has to appear somewhere in it; a
			// list without an adapter shows nothing.
			if (String.valueOf(list.getAdapter().getItem(i)).contains(name)) {
				return true;
			}
		}
		return false;
	}
}
