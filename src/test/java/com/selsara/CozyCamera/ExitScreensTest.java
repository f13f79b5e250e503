/*
 * Robolectric tests for the closing screens. EndActivity finishes with result code 10002 after its
 * delay or on back. ExitApp is checked for its orientation-dependent layout, its ad, store links,
 * language-chosen image button, and the static exit flag that makes resumed screens and later
 * ExitApps close. setUp saves the default uncaught-exception handler, locale and layoutMode, which
 * these screens or tests change, and tearDown puts them back so other test classes are unaffected.
 */
package com.selsara.CozyCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExitScreensTest {

	/**
	 * Saved because ExitApp installs a CrashReportHandler as the default handler.
	 */
	Thread.UncaughtExceptionHandler savedHandler;
	Locale savedLocale;
	int savedLayoutMode;

	@Before
	public void setUp() {
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		savedLocale = Locale.getDefault();
		savedLayoutMode = CameraController.layoutMode;
		CameraController.exitRequested = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraController.getInstance(RuntimeEnvironment.getApplication()).destroyAll();
		CameraController.getInstance(RuntimeEnvironment.getApplication());
		CameraController.setStorageLocation(0);
	}

	@After
	public void tearDown() {
		CameraController.exitRequested = false;
		Locale.setDefault(savedLocale);
		CameraController.layoutMode = savedLayoutMode;
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	@Test
	public void endActivityAnswers10002AfterDelayAndOnBack() {
		// not made visible and the fade dropped: the looper would play the 1 s fade frame by frame,
		// moving the clock past the 700 ms delay
		EndActivity end = Robolectric.buildActivity(EndActivity.class).create().start().resume().get();
		end.findViewById(R.id.layoutThanks).clearAnimation();
		// At 600 ms the screen is still open; the next 100 ms reaches the 700 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(end.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(end.isFinishing());
		assertEquals(10002, shadowOf(end).getResultCode());

		end = Robolectric.buildActivity(EndActivity.class).create().start().resume().get();
		assertFalse(end.isFinishing());
		// A full back press, down then up, finishes at once with the same result code.
		end.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		end.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(end.isFinishing());
		assertEquals(10002, shadowOf(end).getResultCode());
	}

	ExitApp startExit(int layoutMode) {
		// Set before setup, because the requested orientation and layout follow it.
		CameraController.layoutMode = layoutMode;
		ExitApp exit = Robolectric.buildActivity(ExitApp.class).setup().get();
		// Runs tasks the screen posted during setup, so the ad container is filled before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return exit;
	}

	@Test
	public void exitAppInflatesItsLayoutAndLoadsTheAd() {
		int[][] cases = {	// layoutMode, requested orientation, root orientation, tablet
				{ 1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, LinearLayout.VERTICAL, 0 },
				{ 0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, LinearLayout.HORIZONTAL, 0 },
				{ 0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, LinearLayout.HORIZONTAL, 1 } };
		for (int[] c : cases) {
			// The xlarge qualifier makes isTablet true; it is left set, which is harmless because
			// this is the last case.
			if (c[3] == 1) RuntimeEnvironment.setQualifiers("xlarge");
			ExitApp exit = startExit(c[0]);
			assertEquals(c[3] == 1, CameraController.isTablet(exit));
			assertEquals(c[1], exit.getRequestedOrientation());
			// The orientation checked is that of adContainer's parent, the layout's root.
			assertEquals(c[2], ((LinearLayout) exit.adContainer.getParent()).getOrientation());
			assertEquals(1, exit.adContainer.getChildCount());
			assertSame(exit.adView, exit.adContainer.getChildAt(0));
			assertEquals(1, exit.adView.getChildCount());	// the stand-in filled
			assertEquals(View.VISIBLE, exit.adContainer.getVisibility());
			// Checks that starting ExitApp installed the crash handler.
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
			exit.finish();
		}
	}

	@Test
	public void cancelClosesAndMoreOpensTheStore() {
		ExitApp exit = startExit(1);
		exit.moreButton.performClick();
		Intent store = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:DEVSTUDIO", store.getDataString());
		// Both the more button and the ad image button open the same store search.
		exit.moreAdButton.performClick();
		assertEquals("market://search?q=pub:DEVSTUDIO", shadowOf(exit).getNextStartedActivity().getDataString());
		assertFalse(exit.isFinishing());

		// Cancel closes this screen without setting the exit flag.
		exit.cancelButton.performClick();
		assertTrue(exit.isFinishing());
		assertFalse(CameraController.exitRequested);
	}

	@Test
	public void exitSetsTheFlagSoResumedScreensClose() {
		ActivityController<CozyImgViewer> viewer = Robolectric.buildActivity(CozyImgViewer.class).setup();
		// The viewer is stopped in the background, as if ExitApp had been opened over it.
		viewer.pause().stop();
		ExitApp exit = startExit(1);
		exit.exitButton.performClick();
		assertTrue(exit.isFinishing());
		assertTrue(CameraController.exitRequested);

		// Coming back to the front, the viewer sees exitRequested and finishes.
		viewer.restart().start().resume();
		assertTrue(viewer.get().isFinishing());
		viewer.pause().stop().destroy();
		// With the flag still set, a new ExitApp finishes at once and never makes its ad view.
		ExitApp again = startExit(1);
		assertTrue(again.isFinishing());
		assertNull(again.adView);
	}

	@Test
	public void imageButtonFollowsTheLanguage() {
		String[] langs = { "ko", "ja", "en" };
		// Parallel to langs: Korean and Japanese get their own images, and English gets
		// img_btn_more.
		int[] images = { R.drawable.img_selsara_ko, R.drawable.img_selsara_ja, R.drawable.img_btn_more };
		for (int i = 0; i < langs.length; i++) {
			Locale.setDefault(new Locale(langs[i]));
			ExitApp exit = startExit(1);
			BitmapDrawable shown = (BitmapDrawable) exit.moreAdButton.getDrawable();
			// sameAs compares pixels, so the check holds whichever drawable object the button
			// holds.
			assertTrue(langs[i], shown.getBitmap().sameAs(
					BitmapFactory.decodeResource(exit.getResources(), images[i])));
			exit.finish();
		}
	}
}
