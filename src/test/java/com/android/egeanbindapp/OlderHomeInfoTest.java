/*
 * Drives the personal-information screens of the older home screen against the backend, and checks
 * each saved value by reading it back from the backend. Helpers type into fields, pick from list
 * dialogs, and save and wait for the confirming toast. When a child screen closes, back hands its
 * result to the parent by hand. One test registers AddressBook under the contacts authority before
 * the app opens, so that the phone-book picker's queries find one contact. Screens that nothing in
 * the tree opens are built from an intent with the extra they read.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.android.egeanbindapp.tool.SharedPre;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Personal information of the older home screen (PerfectinformationActivity, its pickers and the
 * phone-book picker) and ChangeInfoActivity (the e-mail, or the mobile with a code).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderHomeInfoTest extends AppTest {
	/**
	 * The application context, used to read the mobile number the app keeps in SharedPre after a
	 * change.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** zhangsan signs in on the account sign-in screen; the older home screen has loaded GetUserInfo. */
	private static MainActivity1 signIn() throws Exception {
		// Signs in through the account sign-in screen and returns the older home screen once its
		// user info has loaded.
		return Host.olderHome(Host.openAccountSignIn(), "zhangsan", "123456");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(Activity a, int field, int item) {
		a.findViewById(field).performClick();
		Host.idle();
		// Clicks the list item in the dialog the field opened, and runs the looper so the choice
		// shows in the field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle();
	}

	private static void saveAndWait(Activity a, String toast) throws Exception {
		// Clears earlier toasts, so a toast with the same text left by an earlier save cannot end
		// the wait.
		ShadowToast.reset();
		a.findViewById(R.id.button_sends).performClick();
		Host.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The system's answer when a screen the app started for a result is closed. */
	private static void back(Activity parent, Activity child) {
		child.findViewById(R.id.title_bar_left).performClick();
		// The parent receives the child's result code and data here, matched to the request it
		// started for that screen class.
		shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		Host.idle();
	}

	@Test
	public void personalInformationSavedComesBackFromGetUserInfo() throws Exception {
		MainActivity1 main = signIn();
		main.findViewById(R.id.userinfoyout).performClick();
		PerfectinformationActivity info = Host.next(PerfectinformationActivity.class);
		// These values are the stored user's data as GetUserInfo returns them when the screen
		// opens.
		assertEquals("1980-05-20", text(info, R.id.user_birth));
		assertEquals("110101198005200014", text(info, R.id.user_idnumber));

		type(info, R.id.user_name, "张三丰");
		info.findViewById(R.id.female).performClick();
		info.findViewById(R.id.user_birth).performClick();
		Host.idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Host.screenshot(info, date, "olderhome-info-birthday");
		// DatePickerDialog months start at 0, so month 5 is June and the field shows 1981-06-15.
		date.updateDate(1981, 5, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("1981-06-15", text(info, R.id.user_birth));
		info.findViewById(R.id.user_blood).performClick();
		Host.idle();
		AlertDialog blood = ShadowAlertDialog.getLatestAlertDialog();
		Host.screenshot(info, blood, "olderhome-info-blood");
		shadowOf(blood).clickOnItem(3);
		pick(info, R.id.user_ethnic, 2);
		assertEquals("O型", text(info, R.id.user_blood));
		assertEquals("回族", text(info, R.id.user_ethnic));
		type(info, R.id.user_height, "172");
		type(info, R.id.user_weight, "65");
		type(info, R.id.user_waist, "82");
		type(info, R.id.user_phone, "01088886666");
		type(info, R.id.user_address, "北京市西城区");

		// a mistyped ID number (wrong check digit) is refused and nothing is sent
		type(info, R.id.user_idnumber, "110101198005200015");
		saveAndWait(info, "身份证号格式不正确");
		type(info, R.id.user_idnumber, "1101011980O5200014"); // a letter O for a 0
		saveAndWait(info, "身份证号格式不正确");
		// The name on the backend is unchanged, which shows that neither refused save sent
		// anything.
		assertEquals("张三", Host.userInfo(backend, "1001").getString("CUSTOMER_NAME"));

		// For 11010119810615001X the weighted sum is 178, 178 mod 11 is 2, and 2 maps to X. The
		// birth date in the number also matches the 1981-06-15 picked above.
		type(info, R.id.user_idnumber, "11010119810615001X");
		Host.screenshot(info, "olderhome-info");
		saveAndWait(info, "资料保存成功");
		JSONObject saved = Host.userInfo(backend, "1001");
		assertEquals("张三丰", saved.getString("CUSTOMER_NAME"));
		assertEquals("F", saved.getString("SEX"));
		// The backend returns the saved birthday in its own format, not the yyyy-MM-dd shown on
		// screen.
		assertEquals("1981/6/15 0:00:00", saved.getString("BIRTHDAY"));
		assertEquals("O型", saved.getString("BLOOD_TYPE"));
		assertEquals("回族", saved.getString("NATIONALITY"));
		assertEquals("172", saved.getString("HEIGHT"));
		assertEquals("65", saved.getString("WEIGHT"));
		assertEquals("82", saved.getString("WAISTLINE"));
		assertEquals("11010119810615001X", saved.getString("ID_NUMBER"));
		assertEquals("01088886666", saved.getString("PHONE"));
		assertEquals("北京市西城区", saved.getString("ADDRESS"));

		back(main, info);
		// The home screen shows the new name after getting the info screen's result.
		assertEquals("张三丰", text(main, R.id.user_name));
		Host.screenshot(main, "olderhome-info-back");
	}

	/** The phone's address book (the host's contacts app): one contact with one number. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A lookup of the contact URI ending in 7 returns one row, the contact with id 7 and a
			// phone number flag of "1".
			if (uri.getPath().startsWith("/contacts/7")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[] {7, "王芳", "1"});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			// Every other query gets an empty NUMBER cursor, except a phone query whose first
			// selection argument is the contact id "7".
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
				c.addRow(new Object[] {"+8613912345678"});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void anEmergencyContactPickedFromThePhoneBookIsSaved() throws Exception {
		// The provider must be registered before the app queries contacts, or the picker's result
		// would find nothing.
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
		MainActivity1 main = signIn();
		// no screen of the tree opens the emergency-contact page (type 1); an intent does
		PerfectinformationActivity info = Robolectric.buildActivity(PerfectinformationActivity.class,
				new Intent(main, PerfectinformationActivity.class).putExtra("type", 1)).setup().get();
		Host.idle();
		assertEquals("紧急联系人", text(info, R.id.titleTxt));

		info.findViewById(R.id.button_txl1).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Host.idle();
		assertEquals("王芳", text(info, R.id.cpname1));
		// The provider's +8613912345678 appears as 13912345678 without the +86 prefix.
		assertEquals("13912345678", text(info, R.id.user_dh1));
		pick(info, R.id.user_gx1, 1);
		assertEquals("子女", text(info, R.id.user_gx1));
		Host.screenshot(info, "olderhome-info-contact");

		saveAndWait(info, "资料保存成功");
		String login = backend.soap("UserLoginByQR", "mcardNoOrMobile", "13800000002", "ClientId", "");
		// The sign-in reply carries text after the JSON array, so it is cut at the last ']' before
		// parsing.
		JSONObject saved = new JSONArray(login.substring(0, login.lastIndexOf(']') + 1)).getJSONObject(0);
		assertEquals("王芳", saved.getString("CP1"));
		assertEquals("13912345678", saved.getString("CPTEL1"));
		assertEquals("子女", saved.getString("RELATION_1"));
		// The customer name is still the original one, so saving the emergency contacts left the
		// personal fields alone.
		assertEquals("张三", saved.getString("CUSTOMER_NAME"));

		// the page again: only the second contact is typed; the first stays as saved
		PerfectinformationActivity again = Robolectric.buildActivity(PerfectinformationActivity.class,
				new Intent(main, PerfectinformationActivity.class).putExtra("type", 1)).setup().get();
		Host.idle();
		// The page reloads the first contact from the backend, which is why saving only the second
		// one keeps CPTEL1 and RELATION_1.
		assertEquals("王芳", text(again, R.id.cpname1));
		type(again, R.id.cpname2, "李明");
		type(again, R.id.user_dh2, "13912340000");
		saveAndWait(again, "资料保存成功");
		login = backend.soap("UserLoginByQR", "mcardNoOrMobile", "13800000002", "ClientId", "");
		saved = new JSONArray(login.substring(0, login.lastIndexOf(']') + 1)).getJSONObject(0);
		assertEquals("13912345678", saved.getString("CPTEL1"));
		assertEquals("子女", saved.getString("RELATION_1"));
		assertEquals("13912340000", saved.getString("CPTEL2"));
	}

	@Test
	public void aChangedEmailIsSavedAndShown() throws Exception {
		MainActivity1 main = signIn();
		main.findViewById(R.id.userinfoyout).performClick();
		PerfectinformationActivity info = Host.next(PerfectinformationActivity.class);
		info.findViewById(R.id.user_mail).performClick();
		ChangeInfoActivity change = Host.next(ChangeInfoActivity.class);
		assertEquals("邮箱", text(change, R.id.titleTxt));

		type(change, R.id.seletext, "zhangsan@");
		// An address with nothing after the @ is refused with a format toast before any save.
		saveAndWait(change, "邮箱格式不正确");
		type(change, R.id.seletext, "zhangsan@example.com");
		Host.screenshot(change, "olderhome-email");
		saveAndWait(change, "资料保存成功");
		assertEquals("zhangsan@example.com", Host.userInfo(backend, "1001").getString("E_MAIL"));

		back(info, change);
		assertEquals("zhangsan@example.com", text(info, R.id.user_mail));
	}

	@Test
	public void aNewMobileIsSavedOnlyWithTheRightCode() throws Exception {
		MainActivity1 main = signIn();
		// no screen of the tree opens ChangeInfoActivity for the mobile; an intent with another title does
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent(main, ChangeInfoActivity.class).putExtra("tile", "手机号码")).setup().get();
		Host.idle();

		type(change, R.id.phonetxt, "13800000003");
		change.findViewById(R.id.hqyzm_btn).performClick();
		// 13800000003 is already registered, so the refusal appears in the error text and not as a
		// toast.
		Host.waitUntil("the refusal", () -> "该手机号码已注册".equals(text(change, R.id.errortxt)));

		// a code was sent to that phone within the minute (by the sign-up screen): the answer has no case here
		backend.soap("addForRegistration_410", "mobile", "13900000008");
		type(change, R.id.phonetxt, "13900000008");
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			change.findViewById(R.id.hqyzm_btn).performClick();
			Host.waitUntil("the failure", () -> "数据异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		}

		type(change, R.id.phonetxt, "13900000009");
		change.findViewById(R.id.hqyzm_btn).performClick();
		// The code has been requested once the progress dialog is no longer showing.
		Host.waitUntil("the code", () -> !ShadowDialog.getLatestDialog().isShowing());
		Host.idleFor(1500);
		// With 1.5 s of looper time since the code arrived, the button's countdown shows 59
		// seconds.
		assertEquals("59秒", text(change, R.id.hqyzm_btn));
		String code = backend.lastSms("13900000009");

		// Chooses a code that differs from the real one, whatever the real one is.
		type(change, R.id.yzmtext, code.equals("000000") ? "111111" : "000000");
		saveAndWait(change, "验证码不正确");
		// A wrong code leaves the backend's mobile number as it was.
		assertEquals("13800000002", Host.userInfo(backend, "1001").getString("MOBILE"));

		type(change, R.id.yzmtext, code);
		Host.screenshot(change, "olderhome-mobile");
		saveAndWait(change, "资料保存成功");
		assertEquals("13900000009", Host.userInfo(backend, "1001").getString("MOBILE"));
		assertEquals("13900000009", SharedPre.get(app, SharedPre.MOBILE));
		// After saving, the app stores the new mobile locally, and the change screen stays open.
		assertFalse(change.isFinishing());
	}
}
