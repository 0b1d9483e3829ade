/*
 * Covers phone sign-in by SMS code and the start-up that signs a stored customer in again. The
 * code button asks the backend to send a code and then counts down in seconds; deliverSms builds a
 * real SMS-DELIVER broadcast so the app's own receiver fills the code field from the message text.
 * A successful sign-in stores the customer's pn in shared preferences, which the later start reads
 * back after a simulated new process. waitForCountdown must run after the button is tapped,
 * because the countdown label only appears once the backend's reply arrives.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.android.egeanbindapp.tool.SharedPre;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A stored customer signed in again at start, and phone sign-in by SMS code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSignInTest extends AppTest {

	@Test
	public void newPhoneGetsCodeBySmsAndSignsInToHome() throws Exception {
		// The splash screen shows a guide pager; its last page's button leads to the phone
		// sign-in.
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final ViewPager pager = (ViewPager) flash.findViewById(R.id.viewpage);
		Host.waitUntil("the guide", () -> pager.getAdapter() != null);
		// Jumps straight to the third page without animation, so the last child is that page's
		// view.
		pager.setCurrentItem(2, false);
		Host.idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		LoginNewAcitvity login = Host.next(LoginNewAcitvity.class);

		EditText phone = (EditText) login.findViewById(R.id.account_number);
		EditText code = (EditText) login.findViewById(R.id.phoneyzmtxt);
		final Button get = (Button) login.findViewById(R.id.yzmBtn);
		phone.setText("13900000009");
		get.performClick();
		waitForCountdown(get);
		// The countdown starts at 59 and drops one per second of looper time: 3000 ms later it
		// reads 56.
		assertEquals("59秒", get.getText().toString());
		Host.idleFor(3000);
		assertEquals("56秒", get.getText().toString());

		// The code the backend sent is read back and delivered as an SMS, so the field is filled
		// by the app, not by the test.
		String sms = backend.lastSms("13900000009");
		deliverSms("106900000001", "【验证码】" + sms + "，您正在登录，5分钟内有效。");
		assertEquals(sms, code.getText().toString());
		Host.screenshot(login, "phone-code-filled");

		login.findViewById(R.id.login).performClick();
		MainActivity main = Host.next(MainActivity.class);
		// The pn the app passed on must be the one the backend holds for that phone number.
		String pn = new JSONArray(backend.soap("SelectCustByMobileOrAcc", "queryStr", "13900000009"))
				.getJSONObject(0).getString("PN");
		assertEquals(pn, main.getIntent().getStringExtra("pn"));
		assertEquals(pn, SharedPre.get(login, SharedPre.user_pn));
		assertTrue(login.isFinishing());
		Host.screenshot(main, "phone-home");
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		LoginNewAcitvity login = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
		final Button get = (Button) login.findViewById(R.id.yzmBtn);
		((EditText) login.findViewById(R.id.account_number)).setText("13800000003");
		get.performClick();
		waitForCountdown(get);
		String sms = backend.lastSms("13800000003");
		// Picks a six-digit code sure to differ from the one sent: "111111" only when the sent
		// code is "000000".
		String wrong = sms.equals("000000") ? "111111" : "000000";
		((EditText) login.findViewById(R.id.phoneyzmtxt)).setText(wrong);
		login.findViewById(R.id.login).performClick();
		Host.idle();
		assertEquals(login.getString(R.string.register_phonem_check), ShadowToast.getTextOfLatestToast());
		// A refused code starts no screen at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyOrShortPhoneGetsNoCode() throws Exception {
		LoginNewAcitvity login = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
		Button get = (Button) login.findViewById(R.id.yzmBtn);
		// An empty number and a 7-digit number get different warnings and no request.
		get.performClick();
		assertEquals(login.getString(R.string.register_phone_null), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.account_number)).setText("1380000");
		get.performClick();
		assertEquals(login.getString(R.string.register_phone_check), ShadowToast.getTextOfLatestToast());
		Host.idleFor(2000);
		// Two seconds on, the button still shows its normal label, so no countdown ever started,
		// and the backend sent no SMS to that number.
		assertEquals(login.getString(R.string.regist_hphoneyzm_txt), get.getText().toString());
		assertNull(backend.lastSms("1380000"));
	}

	@Test
	public void laterStartSignsPhoneCustomerInAgain() throws Exception {
		// lisi signs in by phone, typing the code
		LoginNewAcitvity login = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
		final Button get = (Button) login.findViewById(R.id.yzmBtn);
		((EditText) login.findViewById(R.id.account_number)).setText("13800000003");
		get.performClick();
		waitForCountdown(get);
		// The second tap comes during the countdown; the code read next is still the one that
		// signs in.
		get.performClick(); // tapped again while it counts down: the code sent stays good
		((EditText) login.findViewById(R.id.phoneyzmtxt)).setText(backend.lastSms("13800000003"));
		login.findViewById(R.id.login).performClick();
		Host.next(MainActivity.class);

		// the next start: the splash counts down while the stored customer is signed in again, then the home screen
		Host.newProcess();
		// Only the splash screen is started; it must lead to the home screen by itself using the
		// stored pn.
		Robolectric.buildActivity(FlashActivity.class).setup();
		MainActivity main = Host.next(MainActivity.class);
		assertEquals("1002", BaseActivity.USERPN);
		assertEquals("1002", SharedPre.get(main, SharedPre.user_pn));
	}

	/** The code's reply starts the countdown on the button a second later (the looper's clock moves on here). */
	private static void waitForCountdown(final Button get) throws InterruptedException {
		// Advances the looper 100 ms per poll until the label ends with the seconds suffix.
		Host.waitUntil("the countdown", () -> {
			Host.idleFor(100);
			return get.getText().toString().endsWith("秒");
		});
	}

	/** The phone network's part: an SMS-DELIVER PDU (GSM, UCS-2 text) broadcast as the system does. */
	private static void deliverSms(String from, String text) {
		// Lays the PDU out field by field: SMSC length, first octet, sender digit count, number
		// type, sender digits, protocol id, coding, timestamp, body length, body.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(from.length());
		pdu.write(0x81); // national numbering
		// Digits go two to a byte with the second digit in the high nibble, so an odd count is
		// padded with F; the 12-digit sender here needs no pad and "10" is written as 0x01.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		// A fixed seven-byte service-centre timestamp; the test never checks it.
		byte[] stamp = { 0x52, 0x60, 0x71, 0x21, 0x43, 0x00, 0x23 };
		pdu.write(stamp, 0, stamp.length);
		// UCS-2 text is two bytes per character, and the length byte is the byte count, so the
		// body must stay under 256 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// The format extra tells the platform's SMS parser to read the PDU as GSM.
		sms.putExtra("format", "3gpp");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(sms);
		Host.idle();
	}
}
