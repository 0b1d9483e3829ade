/*
 * Runs the app from its first screen against a backend on Host.PORT, reusing one already listening
 * or starting one, and saves a screenshot of each guide page and of the phone sign-in screen
 * reached from the last page.
 */
package com.android.egeanbindapp;

import android.support.v4.view.ViewPager;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host (Robolectric) from FlashActivity against the backend stand-in on
 * 127.0.0.1:8765 (the running one, or one started here), plays the host's part and writes a screenshot
 * of each screen reached to target/screens/. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		boolean running;
		// A successful connection is the only sign of a running backend; any failure to connect
		// starts one here.
		try (Socket probe = new Socket("127.0.0.1", Host.PORT)) {
			running = true;
		} catch (Exception e) {
			running = false;
		}
		if (!running) {
			Host.startBackend();
		}
		try {
			FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
			final ViewPager pager = (ViewPager) flash.findViewById(R.id.viewpage);
			Host.waitUntil("the guide", () -> pager.getAdapter() != null);
			for (int page = 0; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page, false);
				Host.idle();
				Host.screenshot(flash, "1-guide-page-" + (page + 1));
			}
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			LoginNewAcitvity login = Host.next(LoginNewAcitvity.class);
			Host.screenshot(login, "2-phone-sign-in");
		} finally {
			// Runs even when the backend was already running before this test.
			Host.stopBackend();
		}
	}
}
