package com.android.egeanbindapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.android.egeanbindapp.tool.SharedPre;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The host's part for tests and the start: the backend stand-in, the main looper, started activities, screenshots. */
public final class Host {
	public static final int PORT = 8765;
	private static Backend backend;

	private Host() {
	}

	/** A fresh backend stand-in on the port the app's settings name. */
	public static Backend startBackend() throws Exception {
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper while the app's own threads work, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
			idle();
		}
	}

	/** Waits for the activity that the app starts next, and starts it as the system would. */
	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		final Intent[] started = new Intent[1];
		waitUntil(type.getSimpleName() + " started", () -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		});
		assertNotNull(started[0]);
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
		SharedPre.save(app, SharedPre.lodiaog_staus, "1");
		SharedPre.save(app, SharedPre.user_pn, pn);
		SharedPre.save(app, SharedPre.MOBILE, mobile);
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final View skip = flash.findViewById(R.id.timeTxt);
		waitUntil("the splash", () -> skip.getVisibility() == View.VISIBLE);
		waitUntil("the sign-in", () -> SharedPre.get(app, SharedPre.user_account) != null);
		skip.performClick();
		return next(MainActivity.class);
	}

	/** Writes what the activity's window shows to target/screens/name.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.isLayoutRequested()) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
