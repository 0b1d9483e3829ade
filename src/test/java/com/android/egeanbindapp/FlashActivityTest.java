package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.egeanbindapp.tool.SharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1, the start: the guide on a first run, the splash countdown on later ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	@After
	public void tearDown() {
		Host.stopBackend();
	}

	@Test
	public void firstStartShowsThreeGuidePagesAndLastTapOpensPhoneSignIn() throws Exception {
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final ViewPager pager = (ViewPager) flash.findViewById(R.id.viewpage);
		Host.waitUntil("the guide", () -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, flash.findViewById(R.id.welcom).getVisibility());
		Host.screenshot(flash, "start-guide");

		pager.setCurrentItem(2, false);
		Host.idle();
		ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		last.performClick();
		Host.next(LoginNewAcitvity.class);
		assertTrue(flash.isFinishing());
	}

	@Test
	public void laterStartWithNobodySignedInCountsDownThenOpensPhoneSignIn() throws Exception {
		SharedPre.save(org.robolectric.RuntimeEnvironment.getApplication(), SharedPre.lodiaog_staus, "1");
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final TextView countdown = (TextView) flash.findViewById(R.id.timeTxt);
		Host.waitUntil("the countdown", () -> countdown.getVisibility() == View.VISIBLE && countdown.getText().length() > 0);
		assertEquals(View.GONE, flash.findViewById(R.id.viewpage).getVisibility());
		CharSequence first = countdown.getText();
		Host.screenshot(flash, "start-splash");
		Host.waitUntil("the next second", () -> !countdown.getText().toString().equals(first.toString()));
		assertNotEquals(first.toString(), countdown.getText().toString());
		Host.next(LoginNewAcitvity.class);
	}
}
