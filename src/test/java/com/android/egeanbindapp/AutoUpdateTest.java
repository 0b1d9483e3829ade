/*
 * Checks the home screen's update check against the backend's newest version: a newer one shows a
 * dialog whose update button downloads the package and hands it to the installer, and an equal one
 * shows nothing.
 */
package com.android.egeanbindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The update check (AutoUpdate) on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoUpdateTest extends AppTest {

	@Test
	public void newerVersionIsOfferedAndUpdateHandsThePackageToTheInstaller() throws Exception {
		// Set before sign-in, since the home screen checks for an update as it opens.
		backend.setNewestVersion(2, "2.0");
		MainActivity main = Host.signIn("1001", "13800000002");
		Host.waitUntil("the update dialog", () -> updateDialog() != null);
		Dialog dialog = updateDialog();
		Host.screenshot(main, dialog, "phone-update-dialog");

		dialog.findViewById(R.id.update).performClick();
		final Intent[] install = new Intent[1];
		Host.waitUntil("the installer", () -> {
			Intent intent;
			// Every started activity is drained on each poll and only a VIEW intent is kept, so
			// other screens started meanwhile are skipped.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(intent.getAction())) {
					install[0] = intent;
				}
			}
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The download is named after the version string set above and must not be empty.
		assertEquals("egean-2.0.apk", apk.getName());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		Host.signIn("1001", "13800000002");
		// the home screen checks for an update before it loads the friends, then closes its wait dialog
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(loading);
		Host.waitUntil("the friends loaded", () -> !loading.isShowing());
		Host.idle();
		assertNull(updateDialog());
	}

	private static Dialog updateDialog() {
		// Any showing dialog with an update button counts, whatever its place among the shown
		// dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.update) != null) {
				return d;
			}
		}
		return null;
	}
}
