/*
 * Drives the older home screen end to end against the test backend: a test seeds or reads backend
 * state, signs in through the account sign-in, then acts on the real views and checks both the
 * screen and what the backend or a friend's phone received. Small helpers find a contact row by
 * its "name" key, click a row the way the list would, drain the queue of started activities up to
 * a given screen, and build or read solid-colour pictures. The started-activity queue is shared,
 * so checks of started screens must follow the clicks in the same order.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.egeanbindapp.tool.Common;
import com.android.egeanbindapp.tool.SendMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The older home screen (MainActivity1) reached from the account sign-in (LoginAcitvity):
 * its header, the contacts tab (ContactsFragment), the avatar change, and the settings (MoreActivity:
 * change password, about, sign out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderHomeTest extends AppTest {
	/**
	 * Application context, used here only to send the broadcast that makes the contacts list
	 * reload.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test so that code checking the external storage state finds it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Position of the first adapter item whose "name" entry equals name, or -1 when none does;
	 * every item must be a Map or the cast fails.
	 */
	@SuppressWarnings("unchecked")
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks through the list's item-click path with the row's current view, then idles so the
	 * handler's work, such as starting a screen, has run before the caller checks.
	 */
	private static void clickRow(ListView list, int position) {
		list.performItemClick(Host.rowAt(list, position), position, position);
		Host.idle();
	}

	/**
	 * Takes started intents off the application's queue and discards every one that is not for
	 * type, so a match consumes all earlier starts; an empty queue ends in an AssertionError
	 * naming the screen.
	 */
	private static Intent nextStarted(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/**
	 * A 60 by 60 picture of one colour as Base64 JPEG text, the form the backend's image call
	 * takes; JPEG is lossy even at quality 100, so callers check colour ranges, not exact values.
	 */
	private static String jpegBase64(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Colour of the middle pixel of the view's picture; the drawable must be a BitmapDrawable or
	 * the cast throws.
	 */
	private static int centre(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void headerShowsWhatTheBackendHoldsAndTheFixedRowsOpenTheirScreens() throws Exception {
		// Birth date 40 years and 6 months ago, so the age must read 40 and not 41: whole years
		// are shown.
		String birth = LocalDate.now().minusYears(40).minusMonths(6).toString();
		backend.soap("modCustByPn_416", "pn", "1002", "idNumber", "", "customerName", "李四", "sex", "F", "birthday", birth, "cptel1", "");
		// Both customers get an avatar, green for 1002 and red for 1001, so a green header proves
		// the home screen loaded the signed-in customer's own picture.
		backend.soap("Img", "pn", "1002", "imgType", "1", "byteImg", jpegBase64(Color.GREEN));
		backend.soap("Img", "pn", "1001", "imgType", "1", "byteImg", jpegBase64(Color.RED));

		MainActivity1 main = Host.olderHome(Host.openAccountSignIn(), "lisi", "123456");
		final ImageView avatar = (ImageView) main.findViewById(R.id.userinfoImg);
		assertEquals("李四", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("lisi", ((TextView) main.findViewById(R.id.user_accout)).getText().toString());
		assertEquals("40岁", ((TextView) main.findViewById(R.id.user_age)).getText().toString());
		int c = centre(avatar);
		// Thresholds rather than exact green allow for the JPEG round trip.
		assertTrue("the avatar the backend holds", Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60);

		final ListView list = (ListView) main.findViewById(R.id.friendlistview);
		// The list fills in the background; three rows are the two fixed rows plus the one friend.
		Host.waitUntil("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(0, row(list, "扫一扫"));
		assertEquals(1, row(list, "客服消息"));
		assertEquals(2, row(list, "张三"));
		// The friend's avatar is loaded separately after the rows, so the screenshot waits for it.
		Host.waitUntil("the friend's avatar", () -> ((Map<?, ?>) list.getAdapter().getItem(2)).get("imgNameBim") != null);
		Host.screenshot(main, "olderhome-home");

		clickRow(list, 0);
		assertNotNull(nextStarted(AddFriendActivity.class));
		clickRow(list, 1);
		// The customer-service row opens a chat whose receiver is Common.andminUser.
		assertEquals(Common.andminUser, nextStarted(ChatMessageActivity.class).getStringExtra("receiver"));
		clickRow(list, 2);
		Intent chat = nextStarted(ChatMessageActivity.class);
		assertEquals("zhangsan", chat.getStringExtra("receiver"));
		assertEquals("1001", chat.getStringExtra("pn"));
	}

	@Test
	public void aMessageFromAFriendShowsItsUnreadCountOnTheContactsTab() throws Exception {
		MainActivity1 main = Host.olderHome(Host.openAccountSignIn(), "zhangsan", "123456");
		final ListView list = (ListView) main.findViewById(R.id.friendlistview);
		// Waiting for the friend at position 2 also waits for the two fixed rows ahead of it.
		Host.waitUntil("the contacts", () -> list.getAdapter() != null && row(list, "李四") == 2);

		// lisi's phone sends a text message; the push service hands it to this phone
		backend.operatorMessage("zhangsan", SendMessage.objectToJson("1002", "晚上好", 13, "zhangsan",
				Common.getGUID(), "2024-01-01 20:00:00", "lisi"));
		// Runs the one queued push so the message reaches the app.
		Host.runPushes(1);

		Host.waitUntil("the unread count", () -> {
			// The row is looked up again on each poll because the list may be rebuilt when the
			// message arrives.
			int p = row(list, "李四");
			if (p < 0) {
				return false;
			}
			TextView count = (TextView) Host.rowAt(list, p).findViewById(R.id.count);
			return count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString());
		});
		Host.screenshot(main, "olderhome-unread");
	}

	@Test
	public void aFriendDeletedFromTheContactsTabIsGone() throws Exception {
		// Handle for reading what the backend pushes to lisi's phone.
		String lisiPhone = Host.phoneOf(backend, "13800000003");
		MainActivity1 main = Host.olderHome(Host.openAccountSignIn(), "zhangsan", "123456");
		final ListView list = (ListView) main.findViewById(R.id.friendlistview);
		Host.waitUntil("the contacts", () -> list.getAdapter() != null && row(list, "李四") == 2);

		View lisi = Host.rowAt(list, 2);
		// A long click is what brings up the row's delete button.
		list.getOnItemLongClickListener().onItemLongClick(list, lisi, 2, 2);
		final View delete = Host.rowAt(list, 2).findViewById(R.id.delebtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		Host.screenshot(main, "olderhome-delete");
		delete.performClick();
		Host.waitUntil("the row removed", () -> row(list, "李四") < 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The backend now reports no friends for 1001.
		assertEquals("0", backend.soap("GetGoodFriendByPn", "pn", "1001"));
		final List<String> toLisi = new ArrayList<String>();
		// Pushes are collected across polls, since one fetch may come back empty before the delete
		// notice is sent.
		Host.waitUntil("lisi told", () -> {
			toLisi.addAll(backend.fetch(lisiPhone));
			return !toLisi.isEmpty();
		});
		// The notice to the removed friend carries device type 36.
		assertTrue(toLisi.get(0), toLisi.get(0).contains("\"DEVICE_TYPE\":36"));

		// the list is read again from the phone's store: still gone
		app.sendBroadcast(new Intent("android.egean.recevier.data"));
		Host.idleFor(500);
		// Two rows left are just the fixed rows, so the deleted friend was also removed from the
		// local store.
		Host.waitUntil("the list again", () -> list.getAdapter().getCount() == 2);
		assertEquals(-1, row(list, "李四"));
	}

	@Test
	public void anAvatarTakenWithTheCameraIsCroppedUploadedAndShown() throws Exception {
		MainActivity1 main = Host.olderHome(Host.openAccountSignIn(), "zhangsan", "123456");
		main.findViewById(R.id.userinfoImg).performClick();
		Host.idle();
		// The first item of the avatar dialog picks the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idle();

		// the host's camera and crop screens
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The camera reply is a red 160 by 120 picture; the app then asks for a crop of the file
		// it saved.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Host.idle();
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertTrue(crop.intent.getData().getPath().endsWith("/egean/photo/tmp.jpg"));
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop reply is blue, so a blue avatar later shows the cropped picture was used, not
		// the camera one.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Host.waitUntil("the upload", () -> "修改头像成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The upload runs on its own looping thread; the test waits for that to stop so nothing is
		// still running when it ends.
		Host.waitUntil("the upload thread to end", () -> !Host.looping(MainActivity1.class));

		int c = centre((ImageView) main.findViewById(R.id.userinfoImg));
		assertTrue("the cropped picture shown", Color.blue(c) > 200 && Color.red(c) < 60);
		Host.screenshot(main, "olderhome-avatar");
		// The backend records the new picture's name; the file served under that name must be the
		// 100 pixel blue crop.
		String name = Host.userInfo(backend, "1001").getString("PICTURE_NAME");
		assertFalse(name.isEmpty());
		try (InputStream in = new URL("http://127.0.0.1:" + Host.PORT + "/head/1001/" + name + ".jpg").openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(100, served.getWidth());
			assertTrue(Color.blue(served.getPixel(50, 50)) > 200);
		}
	}

	@Test
	public void aChangedPasswordWorksAtTheNextSignIn() throws Exception {
		MainActivity1 main = Host.olderHome(Host.openAccountSignIn(), "zhangsan", "123456");
		main.findViewById(R.id.title_bar_right).performClick();
		// The title bar's right button opens the settings screen.
		MoreActivity more = Host.next(MoreActivity.class);
		ListView items = (ListView) more.findViewById(R.id.more_listview);
		Host.screenshot(more, "olderhome-settings");

		// Row 1 is About and row 0 change password; About is opened first and left in place.
		clickRow(items, 1);
		Host.screenshot(Host.next(AboutActivity.class), "olderhome-about");

		clickRow(items, 0);
		ChangePwdActivity change = Host.next(ChangePwdActivity.class);
		((EditText) change.findViewById(R.id.oldpwdTxt)).setText("123456");
		((EditText) change.findViewById(R.id.newpwdTxt1)).setText("654321");
		((EditText) change.findViewById(R.id.newpwdTxt2)).setText("654321");
		Host.screenshot(change, "olderhome-password");
		change.findViewById(R.id.sava_btn).performClick();
		// The change screen finishes itself once the backend accepts the new password.
		Host.waitUntil("the change", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The finished screen's result is handed to the settings screen by hand, as it would get
		// it on a device.
		shadowOf(more).receiveResult(new Intent(more, ChangePwdActivity.class), shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());

		more.findViewById(R.id.exit_btn).performClick();
		Host.idle();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		Host.screenshot(more, confirm, "olderhome-sign-out");
		// In this dialog the view with id cancel is the one that signs out; the login screen
		// starts and the home screen finishes.
		confirm.findViewById(R.id.cancel).performClick();
		LoginAcitvity login = Host.next(LoginAcitvity.class);
		assertTrue(main.isFinishing());

		Host.accountSignIn(login, "zhangsan", "123456");
		// The old password is now refused by the backend.
		Host.waitUntil("the refusal", () -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity1 again = Host.olderHome(login, "zhangsan", "654321");
		assertEquals("张三", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws Exception {
		MainActivity1 main = Host.olderHome(Host.openAccountSignIn(), "zhangsan", "123456");
		main.findViewById(R.id.title_bar_right).performClick();
		MoreActivity more = Host.next(MoreActivity.class);
		clickRow((ListView) more.findViewById(R.id.more_listview), 0);
		ChangePwdActivity change = Host.next(ChangePwdActivity.class);
		EditText old = (EditText) change.findViewById(R.id.oldpwdTxt);
		old.setText("111111");
		((EditText) change.findViewById(R.id.newpwdTxt1)).setText("654321");
		((EditText) change.findViewById(R.id.newpwdTxt2)).setText("654321");
		change.findViewById(R.id.sava_btn).performClick();
		// A wrong old password starts an animation on that field instead of a request that
		// succeeds.
		assertNotNull("the old-password field shakes", old.getAnimation());
		Host.idleFor(1000);
		// After a second the screen is still open, and the backend still takes the old password
		// and refuses the new one, answering "0".
		assertFalse(change.isFinishing());
		assertTrue(backend.soap("CustomerLogin", "account", "zhangsan", "password", "123456", "ClientId", "").startsWith("1001,"));
		assertEquals("0", backend.soap("CustomerLogin", "account", "zhangsan", "password", "654321", "ClientId", ""));
	}
}
