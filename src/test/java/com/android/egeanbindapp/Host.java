package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.android.egeanbindapp.tool.ChangeAddress;
import com.android.egeanbindapp.tool.ReceiverService;
import com.android.egeanbindapp.tool.SharedPre;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.Backend;

/**
 * The host's part for tests and the start: the backend stand-in, the main looper, started activities and
 * services, screenshots.
 */
public final class Host {
	public static final int PORT = 8765;
	private static Backend backend;
	/** The one running ReceiverService (the system's), and the id of its last start. */
	private static ServiceController<ReceiverService> service;
	/**
	 * Last start id handed to the service; reset to 0 per test so the first startCommand of a test
	 * gets id 1.
	 */
	private static int startId;

	private Host() {
	}

	/**
	 * A fresh start for a test: a fresh backend stand-in on the port the app's settings name, a new process
	 * (no session values, no running ReceiverService of an earlier test).
	 */
	public static Backend startBackend() throws Exception {
		// Destroys the previous test's service controller so the next ReceiverService start
		// creates a fresh instance instead of reusing its state.
		if (service != null) {
			service.destroy();
			service = null;
		}
		startId = 0;
		newProcess();
		return restartBackend();
	}

	/** The server goes down if it runs, and comes back fresh; the app's process goes on. */
	public static Backend restartBackend() throws Exception {
		stopBackend();
		backend = Backend.start(PORT);
		return backend;
	}

	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** A customer's phone (played through the backend) signs in with that mobile; returns its push client id. */
	public static String phoneOf(Backend backend, String mobile) {
		String client = backend.registerClient();
		backend.soap("UserLoginByQR", "mcardNoOrMobile", mobile, "ClientId", client, "tickets", "x");
		return client;
	}

	/**
	 * Clears the session values the app keeps in static fields (a new process starts without them; a
	 * test JVM keeps them from test to test). Stored preferences stay, as they do on a device.
	 */
	public static void newProcess() {
		// Each of these statics would otherwise carry a signed-in user from one test into the next
		// within the same JVM.
		BaseActivity.USERPN = null;
		BaseActivity.USERACCOUNT = null;
		BaseActivity.USERPWD = null;
		BaseActivity.DATETIME = null;
		BaseActivity.LODIAOG_STAUS = null;
		com.android.egeanbindapp.tool.Common.ClientID = null;
		com.android.egeanbindapp.tool.Common.userId = null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper while the app's own threads work, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// A fixed budget of 60000 ms; each round sleeps 50 ms for other threads, then idles the
		// main looper to run anything they posted.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
			idle();
		}
	}

	/** Whether a thread running the class's own code (one of its inner classes) still waits in a message loop. */
	public static boolean looping(Class<?> owner) {
		// Scans every live thread's stack. A thread matches only when one frame is inside
		// Looper.loop and another belongs to a nested class of owner. For owner Foo, frames of
		// Foo$1 count, but frames of Foo itself or FooBar do not.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean loop = false, own = false;
			for (StackTraceElement f : stack) {
				loop |= f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop");
				own |= f.getClassName().startsWith(owner.getName() + "$");
			}
			if (loop && own) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The system's part: every start of ReceiverService the app asked for reaches its one running instance
	 * (created on the first start). Returns the number of starts run.
	 */
	public static int runStartedServices() {
		return runStartedServices(null);
	}

	/** As runStartedServices(); returns the number of starts run with that extra serviceType. */
	public static int runStartedServices(String serviceType) {
		int run = 0;
		Intent intent;
		// Drains the whole queue of recorded starts. An intent for another service is consumed and
		// dropped here, not left for a later call.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!ReceiverService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				// The controller is built once, from the first intent, and kept in the static
				// field. Later starts reuse that instance, as the system keeps one running
				// service.
				service = Robolectric.buildService(ReceiverService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
			// Every start is run, but only those matching serviceType are counted; a null
			// serviceType counts them all.
			if (serviceType == null || serviceType.equals(intent.getStringExtra("serviceType"))) {
				run++;
			}
		}
		// Runs work the starts posted to the main looper before the count is returned.
		idle();
		return run;
	}

	/** Runs the starts of ReceiverService until count push payloads (serviceType "sendfiles") have been handed over. */
	public static void runPushes(int count) throws InterruptedException {
		final int[] pushes = {0};
		// The count accumulates over polling rounds in a one-element array, because the lambda
		// cannot assign a local. Starts of other types are still run but do not add to it.
		waitUntil(count + " pushed payloads", () -> (pushes[0] += runStartedServices("sendfiles")) >= count);
	}

	/** Waits for the activity that the app starts next, and starts it as the system would. */
	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		final Intent[] started = new Intent[1];
		waitUntil(type.getSimpleName() + " started", () -> {
			Intent intent;
			// Non-matching started activities are discarded while searching, so a caller must not
			// expect them later.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		});
		assertNotNull(started[0]);
		// setup() moves the activity through create, start and resume with the intent the app
		// sent, so extras it reads in onCreate are present.
		T activity = Robolectric.buildActivity(type, started[0]).setup().get();
		idle();
		return activity;
	}

	/**
	 * Signs a customer of the backend stand-in in as the app does on a later start: the stored customer
	 * (pn and mobile, as the phone sign-in leaves them) is signed in again by FlashActivity, and the
	 * splash is skipped with a tap. Returns the home screen.
	 */
	public static MainActivity signIn(String pn, String mobile) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The preferences are written before FlashActivity is built, so it finds a stored customer
		// when it starts.
		SharedPre.save(app, SharedPre.lodiaog_staus, "1");
		SharedPre.save(app, SharedPre.user_pn, pn);
		SharedPre.save(app, SharedPre.MOBILE, mobile);
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final View skip = flash.findViewById(R.id.timeTxt);
		// The stored account appearing in preferences marks the background sign-in as done. Only
		// then is the skip view tapped, and only if it is showing.
		waitUntil("the sign-in", () -> SharedPre.get(app, SharedPre.user_account) != null);
		if (skip.getVisibility() == View.VISIBLE) {
			skip.performClick();
		}
		return next(MainActivity.class);
	}

	/** The account sign-in screen (LoginAcitvity), as the older home screen's sign-out opens it. */
	public static LoginAcitvity openAccountSignIn() {
		LoginAcitvity login = Robolectric.buildActivity(LoginAcitvity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginAcitvity.class)).setup().get();
		idle();
		return login;
	}

	/** Types the account and the password on the account sign-in screen and taps sign-in. */
	public static void accountSignIn(LoginAcitvity login, String account, String pwd) {
		((EditText) login.findViewById(R.id.account_number)).setText(account);
		((EditText) login.findViewById(R.id.password_txt)).setText(pwd);
		// Idles afterwards so the click's posted work, such as starting a request thread, has
		// begun before the caller continues.
		login.findViewById(R.id.login).performClick();
		idle();
	}

	/** Signs in on the account sign-in screen; returns the older home screen once its header shows the name. */
	public static MainActivity1 olderHome(LoginAcitvity login, String account, String pwd) throws Exception {
		accountSignIn(login, account, pwd);
		MainActivity1 main = next(MainActivity1.class);
		final TextView name = (TextView) main.findViewById(R.id.user_name);
		// A non-empty name shows the sign-in reply has reached the screen; the activity is
		// returned only then.
		waitUntil("the header", () -> name.getText().length() > 0);
		return main;
	}

	/** The position of the home screen list's row of that account, or -1. */
	@SuppressWarnings("unchecked")
	public static int positionOf(ListView list, String account) {
		if (list == null || list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is taken to be a Map whose "account" entry is compared. An item of
			// another type would fail the cast with a ClassCastException.
			if (account.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get("account"))) {
				return i;
			}
		}
		return -1;
	}

	/** The row view the list shows for that position, once the looper has run. */
	public static View rowAt(ListView list, int position) {
		idle();
		// Children exist only for visible rows, so the index is relative. For example, position 5
		// with first visible position 3 is child 2; an off-screen row gives null and fails the
		// assertion.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " on screen", v);
		return v;
	}

	/** Writes the activity's window with the dialog shown over it (dimmed behind, centred) to target/screens/name.png. */
	public static void screenshot(Activity activity, android.app.Dialog dialog, String name) throws Exception {
		screenshot(activity, dialog.getWindow().getDecorView(), name);
	}

	/** Writes the activity's window with a popup's view shown over it (dimmed behind, centred) to target/screens/name.png. */
	public static void screenshot(Activity activity, View box, String name) throws Exception {
		// The window is drawn without a new layout pass, so it shows as already laid out, then a
		// semi-transparent black layer dims it.
		Bitmap bitmap = window(activity, false);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0x99000000);
		// The box may be at most the bitmap's size. With a 480x800 window and a 300x200 box, the
		// translation is (90, 300), so the box is centred.
		box.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
		box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
		canvas.translate((bitmap.getWidth() - box.getMeasuredWidth()) / 2f, (bitmap.getHeight() - box.getMeasuredHeight()) / 2f);
		box.draw(canvas);
		save(bitmap, name);
	}

	/** The QR code a band carries: the band address the app's settings give, then the band's number. */
	public static String bandQr(String number) {
		return ChangeAddress.getShUrlAddress(RuntimeEnvironment.getApplication()) + number;
	}

	/**
	 * The scanner the caller has started sees a QR code holding text: the camera (the host's) hands it
	 * one preview frame; what the scanner returns goes back to the caller. With shot, the scanner's screen
	 * is written to target/screens/shot.png first.
	 */
	public static void scan(Activity caller, String text, String shot) throws Exception {
		// The scanner must already have been started by the caller; next() fails after the timeout
		// otherwise.
		CaptureActivity capture = next(CaptureActivity.class);
		if (shot != null) {
			screenshot(capture, shot);
		}
		// The scanner's private camera field is read by reflection, so renaming that field breaks
		// this helper.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		assertNotNull("the scanner opened the camera", camera);
		// The frame is built at the camera's own preview size, so the decoder reads the buffer
		// with the dimensions it expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
		// Decoding happens synchronously inside the preview callback, so the scanner must already
		// be finishing with its result set.
		assertTrue("the scanner read the code", capture.isFinishing());
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("result"));
		handBack(caller, capture);
	}

	/** The system's answer to the caller when a screen it started for a result has finished. */
	public static void handBack(Activity caller, Activity callee) {
		// The callee's starting intent is passed as the request, so Robolectric can pair the
		// result with the caller's startActivityForResult.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		idle();
	}

	/** What the backend's GetUserInfo holds for the customer. */
	public static JSONObject userInfo(Backend backend, String pn) throws Exception {
		// The SOAP reply is a JSON array text, and the customer's record is its first element.
		return new JSONArray(backend.soap("GetUserInfo", "pn", pn)).getJSONObject(0);
	}

	/** An NV21 camera preview frame of the given size with the QR code of text in its middle (what a scanner's camera sees). */
	public static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is three quarters of the shorter side. For 640x480 that gives 360, placed at
		// left 140 and top 60.
		int side = Math.min(width, height) * 3 / 4;
		com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, side, side);
		// An NV21 buffer is a width*height luma plane followed by half as many interleaved chroma
		// bytes. For 640x480 that is 307200 plus 153600, or 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, 0, width * height, (byte) 0xC8);
		// The chroma bytes are set to the mid value, so the frame has no colour and only the luma
		// carries the code.
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
		int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Only luma bytes are written, row by row. Dark modules and light modules get
				// well-separated values, so the binariser can tell them apart.
				nv21[(top + y) * width + left + x] = qr.get(x, y) ? (byte) 0x10 : (byte) 0xF0;
			}
		}
		return nv21;
	}

	/** Writes what the activity's window shows to target/screens/name.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		save(window(activity, true), name);
	}

	/** What the activity's window shows (480x800 while it has no size), laid out first if asked and it needs it. */
	private static Bitmap window(Activity activity, boolean layOut) {
		View root = activity.getWindow().getDecorView();
		// A decor view that has never been sized reports 0; the 480x800 fallback still yields a
		// drawable bitmap.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		// A fresh layout is forced only when asked and the view has a pending request, so an
		// already laid-out window keeps its positions.
		if (layOut && root.isLayoutRequested()) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory; mkdirs() creates it on first use and does
		// nothing if it exists.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
