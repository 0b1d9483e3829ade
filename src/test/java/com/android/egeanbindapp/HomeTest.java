/*
 * Exercises MainActivity's friend list, its side menu, sign-out, the avatar upload and the profile
 * form it opens. The tests act on the screens, then check both what is shown and what the server
 * holds, read through `backend` SOAP calls. List rows are adapter maps keyed by name, msg (unread
 * count) and msgname (last text), found by account through Host.positionOf. Row views exist only
 * after layout, so layOut runs before any row view is read. Pushes reach the app only when
 * Host.runPushes delivers them.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.tool.SendMessage;
import com.android.egeanbindapp.tool.SharedPre;
import com.android.egeanbindapp.tool.XmppMessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen (MainActivity) and the screens its side menu opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {
	/**
	 * Application context for the stored-preference and database checks.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void listShowsServiceMyBandAndFriendWithUnreadCount() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		ListView list = (ListView) main.findViewById(R.id.friendlistview);
		Host.waitUntil("the friend", () -> Host.positionOf(list, "lisi") >= 0);
		// Besides friends, the list holds the customer-service row (account kefu) and the user's
		// own band row (account zhangsan).
		assertEquals("客服消息", row(list, "kefu").get("name"));
		assertEquals("我的手环", row(list, "zhangsan").get("name"));
		assertEquals("李四", row(list, "lisi").get("name"));

		// lisi writes twice; the push service hands each payload to the app, which starts its service
		String[] texts = { "在吗", "晚上一起散步" };
		for (int i = 0; i < texts.length; i++) {
			// Each text is handed to the push service for zhangsan, and runPushes(1) then delivers
			// exactly one payload.
			backend.operatorMessage("zhangsan", SendMessage.objectToJson("1002", texts[i], 13, "zhangsan",
					"m" + i, "2024-05-01 10:00:00", "lisi"));
			Host.runPushes(1);
			final Integer unread = i + 1;
			// msg holds the unread count as an Integer, so it is compared with a boxed number, not
			// a string.
			Host.waitUntil(unread + " unread from lisi", () -> unread.equals(row(list, "lisi").get("msg")));
		}
		// The row views exist only after a layout pass.
		layOut(main);
		View friend = rowView(list, "lisi");
		assertEquals("2", ((TextView) friend.findViewById(R.id.count)).getText().toString());
		assertEquals("晚上一起散步", ((TextView) friend.findViewById(R.id.friendmsg)).getText().toString());
		assertEquals("李四", ((TextView) friend.findViewById(R.id.friendname)).getText().toString());
		// A width above 0 shows the name was laid out with room, not just set.
		assertTrue(friend.findViewById(R.id.friendname).getWidth() > 0);
		assertEquals(0, Host.positionOf(list, "lisi")); // unread rows first
		Host.screenshot(main, "home-list");
	}

	@Test
	public void sideMenuShowsProfileAndOpensGuideAndAbout() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		main.findViewById(R.id.backImg).performClick();
		Host.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.bglayout).getVisibility());
		// The stored number is shown with its middle four digits masked.
		assertEquals("138****0002", ((TextView) main.findViewById(R.id.phoneTxt)).getText().toString());
		String info = ((TextView) main.findViewById(R.id.sexandbrithTxt)).getText().toString();
		// The stored profile gives the sex and an age in years.
		assertTrue(info, info.matches("男,\\d+岁"));
		Host.screenshot(main, "home-menu");

		ListView menu = (ListView) main.findViewById(R.id.menulistview);
		// Menu entry 0 opens the guide, entry 1 the about screen, and entry 2 signs out (next
		// test).
		menu.performItemClick(null, 0, 0);
		Host.screenshot(Host.next(PitaschioActivity.class), "home-guide");
		menu.performItemClick(null, 1, 1);
		Host.screenshot(Host.next(AboutActivity.class), "home-about");

		// Tapping the dim background closes the menu.
		main.findViewById(R.id.bglayout).performClick();
		Host.idle();
		assertEquals(View.GONE, main.findViewById(R.id.bglayout).getVisibility());
	}

	@Test
	public void signOutEndsOnPhoneSignInWithStoredCustomerGone() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		ListView list = (ListView) main.findViewById(R.id.friendlistview);
		Host.waitUntil("the friend", () -> Host.positionOf(list, "lisi") >= 0);
		main.findViewById(R.id.backImg).performClick();
		((ListView) main.findViewById(R.id.menulistview)).performItemClick(null, 2, 2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.cancel).performClick(); // the "OK" button of dialog_dele
		Host.next(LoginNewAcitvity.class);
		assertTrue(main.isFinishing());
		// Sign-out removes the stored pn, the account and every stored friend, but leaves
		// lodiaog_staus at "1" so the next start skips the guide.
		assertNull(SharedPre.get(app, SharedPre.user_pn));
		assertNull(SharedPre.get(app, SharedPre.user_account));
		assertEquals("1", SharedPre.get(app, SharedPre.lodiaog_staus));
		assertNull(new DataBaseAdapter(app).queryFriendAll());
	}

	@Test
	public void avatarFromGalleryIsUploadedStoredAndShownInMenu() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
		MainActivity main = Host.signIn("1001", "13800000002");
		main.findViewById(R.id.backImg).performClick();
		main.findViewById(R.id.photoImg).performClick();
		UpdatePhotoActivity photo = Host.next(UpdatePhotoActivity.class);
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		pick.getListView().performItemClick(null, 1, 1); // 从相册选择
		Host.idle();

		// the gallery and the crop are other apps: their results are handed back
		ShadowActivity shadow = shadowOf(photo);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery answers with an image content Uri, and the activity then asks for a crop.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.rgb(30, 160, 60));
		// The crop returns its result as a bitmap in the "data" extra: 300×300 pixels filled with
		// rgb(30,160,60).
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		Host.waitUntil("the upload", () -> photo.isFinishing());
		assertEquals("修改头像成功！", ShadowToast.getTextOfLatestToast());
		Host.waitUntil("the upload thread to end", () -> !Host.looping(UpdatePhotoActivity.class));

		String name = SharedPre.get(app, SharedPre.IMAGE_NAME);
		// The stored image name must equal PICTURE_NAME in the server's user info; the regex keeps
		// only that field's value.
		assertEquals(name, backend.soap("GetUserInfo", "pn", "1001").replaceAll(".*\"PICTURE_NAME\":\"([^\"]*)\".*", "$1"));
		byte[] stored = new java.net.URL("http://127.0.0.1:" + Host.PORT + "/head/1001/" + name + ".jpg").openStream().readAllBytes();
		// The file the server now holds for pn 1001 under that name decodes to the same green.
		assertTrue(isGreen(BitmapFactory.decodeByteArray(stored, 0, stored.length)));

		// back on the home screen (request 0) the menu reloads the avatar from the server
		shadowOf(main).receiveResult(new Intent(main, UpdatePhotoActivity.class), Activity.RESULT_CANCELED, null);
		ImageView shown = (ImageView) main.findViewById(R.id.photoImg);
		// Waits for a bitmap drawable that is green, not merely any drawable.
		Host.waitUntil("the new avatar", () -> shown.getDrawable() instanceof BitmapDrawable
				&& isGreen(((BitmapDrawable) shown.getDrawable()).getBitmap()));
		Host.screenshot(main, "home-menu-avatar");
	}

	@Test
	public void profileSavedWithHandedOverBandBindsIt() throws Exception {
		// Signing in once stores 1002's details; the screen is then closed so the intent below
		// opens home as it would after a scan.
		Host.signIn("1002", "13800000003").finish();
		// the home screen as the phone sign-in opens it after a band without owner was scanned
		Intent afterScan = new Intent(app, MainActivity.class).putExtra("pn", "1002")
				.putExtra("id", "550000000002").putExtra("isNew", "true");
		// An id with isNew "true" makes home open the profile form to bind that band.
		Robolectric.buildActivity(MainActivity.class, afterScan).setup();
		CustomerInforActivity form = Host.next(CustomerInforActivity.class);
		((EditText) form.findViewById(R.id.nameTxt)).setText("李四");
		((EditText) form.findViewById(R.id.cidtxt)).setText("110101198508080026");
		((EditText) form.findViewById(R.id.jjphonetxt)).setText("13800000002");
		Host.screenshot(form, "home-profile");
		form.findViewById(R.id.savaBtn).performClick();
		Host.waitUntil("the binding", () -> form.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		String info = backend.soap("GetUserInfo", "pn", "1002");
		assertTrue(info, info.contains("\"MCARD_NO\":\"550000000002\""));
		assertTrue(info, info.contains("\"ID_NUMBER\":\"110101198508080026\""));
		// The 17th digit of the ID number, 2, is even, so the sex is saved as F.
		assertTrue(info, info.contains("\"SEX\":\"F\""));
		// The bound band id is also stored locally.
		assertEquals("550000000002", SharedPre.get(app, SharedPre.user_id));
	}

	@Test
	public void profileWithAnotherBandAsksBeforeMovingTheBinding() throws Exception {
		Host.signIn("1001", "13800000002").finish();
		Intent afterScan = new Intent(app, MainActivity.class).putExtra("pn", "1001")
				.putExtra("id", "550000000003").putExtra("isNew", "true");
		Robolectric.buildActivity(MainActivity.class, afterScan).setup();
		CustomerInforActivity form = Host.next(CustomerInforActivity.class);
		form.findViewById(R.id.savaBtn).performClick(); // the stored profile as it stands
		// 1001 is already bound to band 550000000001, so saving asks before moving the binding;
		// the wait looks for the dialog that has button_ok, not just any dialog.
		Host.waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.sys_bangdingshcotent), ((TextView) ask.findViewById(R.id.content)).getText().toString());
		// Until OK is tapped, the server still holds the old band.
		assertTrue(backend.soap("GetUserInfo", "pn", "1001").contains("\"MCARD_NO\":\"550000000001\""));
		Host.screenshot(form, ask, "home-profile-rebind");

		ask.findViewById(R.id.button_ok).performClick();
		Host.waitUntil("the binding", () -> form.isFinishing());
		assertTrue(backend.soap("GetUserInfo", "pn", "1001").contains("\"MCARD_NO\":\"550000000003\""));
		assertEquals("550000000003", SharedPre.get(app, SharedPre.user_id));
	}

	@Test
	public void profileWithAFifteenDigitIdIsSavedWithTheBirthdayAndSexItHolds() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		main.findViewById(R.id.backImg).performClick();
		main.findViewById(R.id.menu_head).performClick();
		CustomerInforActivity form = Host.next(CustomerInforActivity.class);
		((EditText) form.findViewById(R.id.cidtxt)).setText("110101850808002");
		form.findViewById(R.id.savaBtn).performClick();
		Host.waitUntil("saved", () -> form.isFinishing());
		JSONObject saved = Host.userInfo(backend, "1001");
		assertEquals("110101850808002", saved.getString("ID_NUMBER"));
		// In the 15-digit ID, digits 7 to 12, 850808, give 1985-08-08, and the last digit, 2, is
		// even, so the sex is F.
		assertEquals("1985/8/8 0:00:00", saved.getString("BIRTHDAY"));
		assertEquals("F", saved.getString("SEX"));
	}

	@Test
	public void profileRefusesEmptyNameAndSaysWhenThereIsNoNetwork() throws Exception {
		MainActivity main = Host.signIn("1001", "13800000002");
		main.findViewById(R.id.backImg).performClick();
		main.findViewById(R.id.menu_head).performClick();
		CustomerInforActivity form = Host.next(CustomerInforActivity.class);
		EditText name = (EditText) form.findViewById(R.id.nameTxt);
		// The form opens filled with the stored profile.
		assertEquals("张三", name.getText().toString());
		name.setText("");
		form.findViewById(R.id.savaBtn).performClick();
		Host.idle();
		// An empty name is refused first, before the ID is looked at.
		assertEquals(app.getString(R.string.info_name_txt), ShadowToast.getTextOfLatestToast());

		name.setText("张三");
		EditText id = (EditText) form.findViewById(R.id.cidtxt);
		// Blanks count as no ID at all, which gives a different message from a malformed one.
		id.setText("   ");
		form.findViewById(R.id.savaBtn).performClick();
		assertEquals(app.getString(R.string.userid_not_null), ShadowToast.getTextOfLatestToast());
		id.setText("1101011980O5200014"); // a letter O for a 0
		form.findViewById(R.id.savaBtn).performClick();
		assertEquals(app.getString(R.string.userid_format_error), ShadowToast.getTextOfLatestToast());
		id.setText("110101198005200014");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the save stops after every field check has passed, and the form
		// stays open.
		shadowOf(cm).setActiveNetworkInfo(null);
		form.findViewById(R.id.savaBtn).performClick();
		Host.idle();
		assertEquals(app.getString(R.string.internet_notuse), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void deletingFriendRemovesItHereAndOnServerAndTellsTheFriend() throws Exception {
		String lisiPhone = Host.phoneOf(backend, "13800000003");
		MainActivity main = Host.signIn("1001", "13800000002");
		ListView list = (ListView) main.findViewById(R.id.friendlistview);
		Host.waitUntil("the friend", () -> Host.positionOf(list, "lisi") >= 0);
		backend.operatorMessage("zhangsan", SendMessage.objectToJson("1002", "在吗", 13, "zhangsan", "m0",
				"2024-05-01 10:00:00", "lisi"));
		Host.runPushes(1);
		// msgname holds the latest text, so waiting on it means the push has been stored and
		// shown.
		Host.waitUntil("lisi's text in the list", () -> "在吗".equals(row(list, "lisi").get("msgname")));
		layOut(main);
		int p = Host.positionOf(list, "lisi");
		// The long press is invoked through the listener directly, with the position also passed
		// as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, "lisi"), p, p); // a long press on the row
		layOut(main);
		// The delete button shows only on the pressed row.
		View delete = rowView(list, "lisi").findViewById(R.id.delebtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		Host.screenshot(main, "home-delete");
		delete.performClick();

		Host.waitUntil("the row removed", () -> Host.positionOf(list, "lisi") < 0);
		assertEquals(app.getString(R.string.dele_success), ShadowToast.getTextOfLatestToast());
		assertNull(new DataBaseAdapter(app).queryFriendAccount("lisi"));
		// "0" from GetGoodFriendByPn for both pns means the friendship is gone on both sides.
		assertEquals("0", backend.soap("GetGoodFriendByPn", "pn", "1001"));
		assertEquals("0", backend.soap("GetGoodFriendByPn", "pn", "1002"));
		final List<String> toLisi = new ArrayList<String>();
		// addAll returns true once anything has been fetched, which ends the wait.
		Host.waitUntil("lisi told", () -> toLisi.addAll(backend.fetch(lisiPhone)));
		// lisi is told through a type 36 payload with value "del", the same notice the chat tests
		// send for a removal.
		assertTrue(toLisi.get(0), toLisi.get(0).contains("\"DEVICE_TYPE\":36") && toLisi.get(0).contains("\"VALUE\":\"del\""));
		Host.waitUntil("the sending thread ended", () -> !Host.looping(XmppMessageService.class));
		layOut(main);
		// the row that takes lisi's place keeps none of his text
		assertEquals("", ((TextView) rowView(list, "kefu").findViewById(R.id.friendmsg)).getText().toString());
		Host.screenshot(main, "home-deleted");
	}

	private static boolean isGreen(Bitmap bitmap) {
		// Only the centre pixel is checked. JPEG shifts the colour a little, so the thresholds sit
		// around rgb(30,160,60) rather than on it.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.green(pixel) > 120 && Color.red(pixel) < 80 && Color.blue(pixel) < 100;
	}

	/** Lets the window lay out what changed (the list's rows are views only once laid out). */
	private static void layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Host.idleFor(100);
		// If a layout is still pending after idling, the pass is run here at the window's current
		// size.
		if (root.isLayoutRequested()) {
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
		}
	}

	private static View rowView(ListView list, String account) {
		// getChildAt takes an index among the shown children, so the first visible position is
		// subtracted; a row that is off screen gives null.
		return list.getChildAt(Host.positionOf(list, account) - list.getFirstVisiblePosition());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, String account) {
		// Reads the map the adapter holds for the account, without building any view.
		return (Map<String, Object>) list.getAdapter().getItem(Host.positionOf(list, account));
	}
}
