/*
 * Starts FlashActivity under different stored flags and checks where each start leads. With
 * lodiaog_staus unset it shows a three-page guide. Once that flag is "1" it hides the guide and
 * counts down to the phone sign-in, or to the home screen when a pn and mobile are stored. Because
 * timing matters, the tests drive the main looper themselves and wait in real time.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.egeanbindapp.tool.SharedPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: the guide on a first run, the splash countdown on later ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashActivityTest extends AppTest {
	@Test
	public void firstStartShowsThreeGuidePagesAndLastTapOpensPhoneSignIn() throws Exception {
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final ViewPager pager = (ViewPager) flash.findViewById(R.id.viewpage);
		Host.waitUntil("the guide", () -> pager.getAdapter() != null);
		// On a first start the guide's pager is filled and the welcome view stays hidden.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, flash.findViewById(R.id.welcom).getVisibility());
		Host.screenshot(flash, "start-guide");

		// Page 2 is the last of three; false skips the scroll animation, so the page becomes
		// current at once.
		pager.setCurrentItem(2, false);
		Host.idle();
		// The pager's last child is taken as the last page's image, and tapping it opens the
		// sign-in and finishes this screen.
		ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		last.performClick();
		Host.next(LoginNewAcitvity.class);
		assertTrue(flash.isFinishing());
	}

	@Test
	public void laterStartWithNobodySignedInCountsDownThenOpensPhoneSignIn() throws Exception {
		// "1" marks the guide as seen, so the splash countdown is shown instead.
		SharedPre.save(org.robolectric.RuntimeEnvironment.getApplication(), SharedPre.lodiaog_staus, "1");
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final TextView countdown = (TextView) flash.findViewById(R.id.timeTxt);
		// One message at a time, so that each tick of the countdown is seen.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		// Stops once the text reads as a number of seconds followed by 秒, or after 20 s. Sleeping
		// while the looper is idle lets background threads post the next tick.
		while (!countdown.getText().toString().matches("\\d+秒.*") && System.currentTimeMillis() < end) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Thread.sleep(20);
			}
		}
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("\\d+秒.*"));
		assertEquals(View.GONE, flash.findViewById(R.id.viewpage).getVisibility());
		Host.screenshot(flash, "start-splash");
		Host.next(LoginNewAcitvity.class);
	}

	@Test
	public void backDuringTheCountdownOpensNothingLater() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPre.save(app, SharedPre.lodiaog_staus, "1");
		ActivityController<FlashActivity> start = Robolectric.buildActivity(FlashActivity.class).setup();
		final View countdown = start.get().findViewById(R.id.timeTxt);
		Host.waitUntil("the countdown", () -> countdown.getVisibility() == View.VISIBLE);
		start.get().onBackPressed();
		// Taking the activity through pause, stop and destroy means any tick still posted runs
		// against a finished screen.
		start.pause().stop().destroy();
		// longer than the countdown (3 seconds from the backend)
		long end = System.currentTimeMillis() + 6000;
		// Idles the looper every 50 ms for 6 s, so anything delayed by the countdown has had its
		// chance to run.
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Host.idle();
		}
		Intent started;
		// Drains every recorded start; none may be the phone sign-in.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			assertFalse(started.toString(), LoginNewAcitvity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void skipTappedBeforeTheSignInIsBackWaitsWithoutHoldingTheScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPre.save(app, SharedPre.lodiaog_staus, "1");
		// A stored pn and mobile make this a signed-in start.
		SharedPre.save(app, SharedPre.user_pn, "1001");
		SharedPre.save(app, SharedPre.MOBILE, "13800000002");
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final View skip = flash.findViewById(R.id.timeTxt);
		Host.waitUntil("the countdown", () -> skip.getVisibility() == View.VISIBLE);
		// no push client id is stored yet, so the sign-in is still waiting for one when the skip is tapped
		long tapped = System.currentTimeMillis();
		skip.performClick();
		// A return within 2 s shows the tap does not wait for the sign-in on the main thread.
		assertTrue(System.currentTimeMillis() - tapped < 2000);
		// A dialog covers the wait instead.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.screenshot(flash, ShadowDialog.getLatestDialog(), "start-skip-wait");
		// Once the sign-in completes, the home screen opens.
		Host.next(MainActivity.class);
	}
}
