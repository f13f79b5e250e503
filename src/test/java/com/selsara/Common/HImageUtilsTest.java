/*
 * Checks HImageUtils rotation, flips and file listing, plus CozyCommon.okCancelDialog. The fixture
 * marked is a 3x2 black bitmap whose single red top-right pixel shows where each transform moved
 * that corner. The listing test builds names with CameraController.formatFileName through name,
 * mixes in names made another way, and expects listImageFiles to return only the app's files,
 * newest first.
 */
package com.selsara.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.Time;
import android.widget.LinearLayout;

import com.selsara.CozyCamera.CameraController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HImageUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 3 x 2, black with the top-right pixel red. */
	static Bitmap marked() {
		Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		b.setPixel(2, 0, Color.RED);
		return b;
	}

	@Test
	public void rotateAndFlipMoveTheMarkedPixel() {
		// Rotating right turns 3x2 into 2x3, and corner (2,0) lands at (1,2).
		Bitmap right = HImageUtils.BmpRotateRight(marked());
		assertEquals(2, right.getWidth());
		assertEquals(Color.RED, right.getPixel(1, 2));	// top-right goes to bottom-right
		Bitmap left = HImageUtils.BmpRotateLeft(marked());
		assertEquals(3, left.getHeight());
		assertEquals(Color.RED, left.getPixel(0, 0));	// top-right goes to top-left

		Bitmap b = marked();
		// With false the flip works in place and returns the same bitmap, so b itself is checked
		// after each call.
		assertSame(b, HImageUtils.flipHorizontal(RuntimeEnvironment.getApplication(), b, false));
		assertEquals(Color.RED, b.getPixel(0, 0));
		assertEquals(Color.BLACK, b.getPixel(2, 0));
		// The horizontal flip moved red to (0,0); flipping vertically takes it to (0,1).
		HImageUtils.flipVertical(RuntimeEnvironment.getApplication(), b, false);
		assertEquals(Color.RED, b.getPixel(0, 1));
		assertEquals(Color.BLACK, b.getPixel(0, 0));
		// a turned bitmap can be flipped in place again, as the effects viewer does
		HImageUtils.flipHorizontal(RuntimeEnvironment.getApplication(), right, false);
		// right is 2 wide with red at (1,2), so a horizontal flip puts it at (0,2).
		assertEquals(Color.RED, right.getPixel(0, 2));
	}

	@Test
	public void okCancelDialogTurnsAWideLogoInLandscape() {
		Activity act = Robolectric.setupActivity(Activity.class);
		LinearLayout layout = new LinearLayout(act);
		act.setContentView(layout);
		CozyCommon common = new CozyCommon();
		common.init(act, act);
		common.mDisplay = act.getResources().getDisplayMetrics();
		// With orientation 0 and a wider-than-tall bitmap, the dialog keeps a copy turned a
		// quarter right, as the assertions show.
		common.mOrientation = 0;
		common.okCancelDialog(layout, marked(), "", new Handler(), 1, 2, 3);
		assertEquals(2, common.okCancelBmp.getWidth());
		assertEquals(Color.RED, common.okCancelBmp.getPixel(1, 2));	// turned a quarter right
	}

	/**
	 * month is zero-based as Time.set expects, so 11 is December and 0 is January.
	 */
	static String name(int year, int month, int day, int hour, int min, int sec, String ext) {
		Time t = new Time();
		t.set(sec, min, hour, day, month, year);
		return CameraController.formatFileName(t, ext);
	}

	@Test
	public void listImageFilesGivesTheAppsPicturesNewestFirst() throws Exception {
		File dir = tmp.newFolder("CozyCamera");
		String dirPath = dir.getPath();
		// An empty folder and a missing folder both give null, not an empty list.
		assertNull(HImageUtils.listImageFiles(dirPath));
		assertNull(HImageUtils.listImageFiles(dirPath + "/missing"));

		// The file counter is reset before any name is made, so the two names from the same second
		// come out the same in every run.
		CameraController.resetFileCounter();
		// a burst within one second, a GIF made later, one from the year before
		String[] app = {name(2024, 11, 31, 23, 59, 59, "jpg"), name(2025, 0, 1, 9, 5, 7, "jpg"),
				name(2025, 0, 1, 9, 5, 7, "jpg"), name(2025, 0, 1, 9, 5, 8, "jpg"), name(2025, 0, 1, 10, 0, 0, "gif")};
		for (String n : app) assertTrue(new File(dir, n).createNewFile());
		// Names not made by formatFileName, a text file and a subfolder must all be left out of
		// the list.
		for (String n : new String[] {"IMG_0001.jpg", "CM250101-090509001.png", "notes.txt"}) {
			assertTrue(new File(dir, n).createNewFile());
		}
		assertTrue(new File(dir, ".thumbnails").mkdir());

		// Reverse of creation: the GIF, the later same-second name before the earlier one, and the
		// previous year's file last.
		assertEquals(Arrays.asList(app[4], app[3], app[2], app[1], app[0]), HImageUtils.listImageFiles(dirPath));
	}
}
