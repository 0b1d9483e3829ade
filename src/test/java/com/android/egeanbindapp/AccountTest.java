package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.egeanbindapp.tool.SharedPre;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Account sign-in (LoginAcitvity -> MainActivity1) and the hidden server-address
 * switch, registration, password recovery by code and by security question, the security question screen, and
 * the re-login dialog after a sign-in elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.idle();
	}

	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static MainActivity1 signIn(LoginAcitvity login, String account, String pwd) throws Exception {
		Host.accountSignIn(login, account, pwd);
		return Host.next(MainActivity1.class);
	}

	/** ChangePwdActivity in reset mode: the new password twice, saved. */
	private static void setNewPassword(String pwd) throws Exception {
		final ChangePwdActivity change = Host.next(ChangePwdActivity.class);
		assertEquals(View.GONE, change.findViewById(R.id.oldpwdTxt).getVisibility());
		type(change, R.id.newpwdTxt1, pwd);
		type(change, R.id.newpwdTxt2, pwd);
		click(change, R.id.sava_btn);
		Host.waitUntil("the password saved", () -> change.isFinishing());
		assertEquals("密码修改成功", toast());
	}

	@Test
	public void registerThenSignInWithTheNewAccount() throws Exception {
		LoginAcitvity login = Host.openAccountSignIn();
		Host.screenshot(login, "account-sign-in");
		click(login, R.id.button_register);
		final RegisterActivity reg = Host.next(RegisterActivity.class);
		type(reg, R.id.shphone_txt, "13900000001");
		Host.screenshot(reg, "account-register-band-phone");
		click(reg, R.id.back_btn);
		Host.waitUntil("the account step", () -> reg.findViewById(R.id.pwdLayout).getVisibility() == View.VISIBLE);

		type(reg, R.id.phone_txt, "13900000001");
		click(reg, R.id.hqyzm_btn);
		final TextView regCode = (TextView) reg.findViewById(R.id.hqyzm_btn);
		Host.waitUntil("the code and its countdown", () -> {
			Host.idleFor(200);
			return regCode.getText().toString().endsWith("秒");
		});
		type(reg, R.id.phoneyz_txt, backend.lastSms("13900000001"));
		type(reg, R.id.passwords_txt, "abc123");
		type(reg, R.id.newpassword_txt, "abc123");
		Host.idleFor(1000);
		Host.screenshot(reg, "account-register-account");
		click(reg, R.id.back_btn);
		Host.waitUntil("registered", () -> reg.isFinishing());
		assertEquals("注册成功", toast());

		// the mobile signs in with the new password; the band sold to it is the new account's
		MainActivity1 home = signIn(login, "13900000001", "abc123");
		String pn = SharedPre.get(app, SharedPre.user_pn);
		assertTrue(backend.soap("GetUserInfo", "pn", pn).contains("\"MCARD_NO\":\"550000000002\""));
		assertTrue(BaseActivity.DATETIME.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		final TextView name = (TextView) home.findViewById(R.id.user_name);
		Host.waitUntil("the header", () -> name.getText().toString().equals("egean"));
		Host.screenshot(home, "account-registered-home");
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginAcitvity login = Host.openAccountSignIn();
		type(login, R.id.account_number, "zhangsan");
		type(login, R.id.password_txt, "654321");
		click(login, R.id.login);
		Host.waitUntil("the refusal", () -> "账号或密码不正确".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signInGivesUpWhenThePushServiceGivesNoClientId() throws Exception {
		Host.stopBackend(); // offline: no push client id comes
		LoginAcitvity login = Host.openAccountSignIn();
		Host.accountSignIn(login, "zhangsan", "123456");
		Host.waitUntil("the failure", () -> login.getString(R.string.network_exception).equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordResetBySmsCodeThenSignedInWithTheNewOne() throws Exception {
		LoginAcitvity login = Host.openAccountSignIn();
		click(login, R.id.button_forget_password);
		ForgetPasswordActivity forget = Host.next(ForgetPasswordActivity.class);
		type(forget, R.id.account_number, "zhangsan");
		click(forget, R.id.selectacountbtn);
		final EditText phone = (EditText) forget.findViewById(R.id.edtextview_ver);
		Host.waitUntil("the masked phone", () -> phone.getText().toString().equals("138*****002"));
		// a short phone is refused, and the button works again once the phone is right
		type(forget, R.id.edtextview_ver, "1380");
		click(forget, R.id.verification_btn);
		assertEquals("请输入11位手机号码", toast());
		click(forget, R.id.selectacountbtn);
		Host.waitUntil("the masked phone again", () -> phone.getText().toString().equals("138*****002"));
		click(forget, R.id.verification_btn);
		final TextView forgetCode = (TextView) forget.findViewById(R.id.verification_btn);
		Host.waitUntil("the code and its countdown", () -> {
			Host.idleFor(200);
			return forgetCode.getText().toString().endsWith("秒");
		});
		type(forget, R.id.edtextview_verification, backend.lastSms("13800000002"));
		Host.screenshot(forget, "account-forget-by-code");
		click(forget, R.id.back_btn);
		setNewPassword("newpw1");

		signIn(login, "zhangsan", "newpw1");
	}

	@Test
	public void forgottenPasswordResetBySecurityQuestionThenSignedInWithTheNewOne() throws Exception {
		backend.soap("AddSECRET_QUESTION1", "strJson", "{\"PN\":1002,\"QUESTION_1\":\"您的出生地是？\",\"ANSWER_1\":\"上海\"}");
		LoginAcitvity login = Host.openAccountSignIn();
		click(login, R.id.button_forget_password);
		ForgetPasswordActivity forget = Host.next(ForgetPasswordActivity.class);
		click(forget, R.id.mb_btn);
		type(forget, R.id.account_number, "lisi");
		click(forget, R.id.selectacountbtn);
		final TextView question = (TextView) forget.findViewById(R.id.mbwtTxt);
		Host.waitUntil("the question", () -> question.getText().toString().equals("您的出生地是？"));
		type(forget, R.id.mbdaTxt, "北京");
		click(forget, R.id.back_btn);
		assertEquals("密保答案不正确", toast());
		type(forget, R.id.mbdaTxt, "上海");
		Host.screenshot(forget, "account-forget-by-question");
		click(forget, R.id.back_btn);
		setNewPassword("newpw2");

		signIn(login, "lisi", "newpw2");
	}

	@Test
	public void securityQuestionSetThenFoundAgain() throws Exception {
		signIn(Host.openAccountSignIn(), "lisi", "123456");
		PWDProtectActivity protect = Robolectric.buildActivity(PWDProtectActivity.class,
				new Intent(app, PWDProtectActivity.class)).setup().get();
		Host.idle();
		click(protect, R.id.mbwtlayout);
		ListView list = (ListView) protect.findViewById(R.id.mblistview);
		Host.screenshot(protect, "account-question-list");
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		type(protect, R.id.mbdaTxt, "上海");
		click(protect, R.id.sava_btn);
		Host.waitUntil("saved", () -> "操作成功".equals(toast()));

		PWDProtectActivity again = Robolectric.buildActivity(PWDProtectActivity.class,
				new Intent(app, PWDProtectActivity.class)).setup().get();
		final TextView question = (TextView) again.findViewById(R.id.mbwtTxt);
		Host.waitUntil("the stored question", () -> question.getText().toString().equals("您的出生地是？"));
		Host.screenshot(again, "account-question-found");
	}

	@Test
	public void securityQuestionShownWhenNoneIsSetIsTheOneSaved() throws Exception {
		signIn(Host.openAccountSignIn(), "lisi", "123456");
		PWDProtectActivity protect = Robolectric.buildActivity(PWDProtectActivity.class,
				new Intent(app, PWDProtectActivity.class)).setup().get();
		final TextView question = (TextView) protect.findViewById(R.id.mbwtTxt);
		final String first = app.getResources().getStringArray(R.array.system_question)[0];
		Host.waitUntil("the first question", () -> question.getText().toString().equals(first));
		type(protect, R.id.mbdaTxt, "上海");
		click(protect, R.id.sava_btn);
		Host.waitUntil("saved", () -> "操作成功".equals(toast()));
		assertEquals(first, new JSONObject(backend.soap("findQuestionByAcc_410", "customerAccount", "lisi")).getString("QUESTION_1"));
	}

	@Test
	public void secondClientSigningInSendsTheFirstToTheReLoginDialog() throws Exception {
		MainActivity1 home = signIn(Host.openAccountSignIn(), "zhangsan", "123456");
		String client = SharedPre.get(app, "ClientID");
		Host.runStartedServices();

		// another phone signs in to the same account; the next alarm's online check finds it
		backend.soap("CustomerLogin", "account", "zhangsan", "password", "123456", "ClientId", backend.registerClient());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		Host.waitUntil("the signed-out start", () -> Host.runStartedServices("setMessage") > 0);
		Host.next(MessageActivity.class);
		LoginAcitvity login = Host.next(LoginAcitvity.class);
		assertTrue(home.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Host.screenshot(login, dialog, "account-relogin-dialog");

		dialog.findViewById(R.id.button_ok).performClick();
		MainActivity1 again = Host.next(MainActivity1.class);
		Host.idleFor(1000);
		Host.screenshot(again, "account-relogin-home");
		assertEquals("true", backend.soap("IsOnline", "account", "zhangsan", "clintid", client));
	}

	@Test
	public void hiddenAddressSwitchOnBothSignInScreensMovesTheRequests() throws Exception {
		Backend other = Backend.start(0);
		try {
			LoginAcitvity login = Host.openAccountSignIn();
			switchAddress(login, "http://127.0.0.1:" + other.port() + "/Service.asmx", "account-address-switch");
			signIn(login, "zhangsan", "123456");
			assertTrue(other.soap("getUserStatus", "UserAccount", "zhangsan").startsWith("Online"));
			assertEquals("Offline", backend.soap("getUserStatus", "UserAccount", "zhangsan"));

			// an empty entry on the phone sign-in goes back to the built-in address
			LoginNewAcitvity phone = Robolectric.buildActivity(LoginNewAcitvity.class).setup().get();
			switchAddress(phone, "", null);
			type(phone, R.id.account_number, "13800000003");
			click(phone, R.id.yzmBtn);
			Host.waitUntil("the code SMS", () -> backend.lastSms("13800000003") != null);
			assertNull(other.lastSms("13800000003"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void registeringARegisteredMobileLeadsToPasswordRecovery() throws Exception {
		click(Host.openAccountSignIn(), R.id.button_register);
		final RegisterActivity reg = Host.next(RegisterActivity.class);
		type(reg, R.id.shphone_txt, "13800000002");
		click(reg, R.id.back_btn);
		Host.waitUntil("the account step", () -> reg.findViewById(R.id.pwdLayout).getVisibility() == View.VISIBLE);
		type(reg, R.id.phone_txt, "13800000002");
		click(reg, R.id.hqyzm_btn);
		ForgetPasswordActivity forget = Host.next(ForgetPasswordActivity.class);
		assertEquals("该手机号码已注册", ((TextView) reg.findViewById(R.id.errortxt)).getText().toString());
		assertEquals("138*****002", ((EditText) forget.findViewById(R.id.edtextview_ver)).getText().toString());
		assertEquals(View.GONE, forget.findViewById(R.id.accountLayout).getVisibility());
	}

	/** The three taps that open BackstageChangeAddress, then an address entered and confirmed. */
	private static void switchAddress(Activity a, String address, String screenshot) throws Exception {
		click(a, R.id.textview_username);
		click(a, R.id.textview1_username);
		click(a, R.id.titleTxt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		editIn(dialog.getWindow().getDecorView()).setText(address);
		if (screenshot != null) {
			Host.screenshot(a, dialog, screenshot);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private static EditText editIn(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editIn(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
