/*
 * Robolectric tests for FreezeViewer, the effects screen that works on the static
 * CameraController.renderBitmap. setUp paints a 40x30 frame red on its left half and blue on its
 * right, so each edit can be read from single pixels, and resets the static filter, exit flag and
 * layout. tearDown sets defaultFilter back to 4 and clears the shared bitmap. The tests cover
 * choosing an effect and making it the default, flip/rotate/save/share, and handing the result
 * back when an output Uri is set.
 */
package com.selsara.CozyCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.selsara.Common.BitmapFilters;
import com.selsara.Common.HImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** The effects viewer on a frozen frame: red left half, blue right half. */
@RunWith(RobolectricTestRunner.class)
public class FreezeViewerTest {
	static final int W = 40, H = 30;
	CameraController state;

	@Before
	public void setUp() {
		// The host's part: storage is mounted (Robolectric starts with none). The shared controller
		// may have been made before, so it is told too.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		state = CameraController.getInstance(RuntimeEnvironment.getApplication());
		state.storageUnmounted = false;
		state.outputUri = null;
		CameraController.setStorageLocation(0);
		CameraController.exitRequested = false;
		CameraController.layoutMode = 0;	// as at the app's start, before any orientation reading
		// With defaultFilter 0, the first preview matches the frame unchanged, as the first test
		// asserts.
		CameraController.defaultFilter = 0;
		Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// Columns 0 to 19 are red and 20 to 39 blue.
		for (int x = 0; x < W; x++) for (int y = 0; y < H; y++) frame.setPixel(x, y, x < W / 2 ? Color.RED : Color.BLUE);
		CameraController.renderBitmap = frame;
	}

	@After
	public void tearDown() {
		// Put back because the long-press test changes this static default.
		CameraController.defaultFilter = 4;
		CameraController.exitRequested = false;
		CameraController.renderBitmap = null;	// the camera screen makes its own
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void effectsRenderAndLongPressSetsTheDefault() throws Exception {
		ActivityController<FreezeViewer> ctl = Robolectric.buildActivity(FreezeViewer.class).setup();
		FreezeViewer viewer = ctl.get();
		idle();
		assertTrue(viewer.previewBitmap.sameAs(CameraController.renderBitmap));

		// Choosing Grayscale (26) in the effect gallery re-renders the preview once the watcher sees it.
		viewer.effectGallery.setSelection(26);
		// Polls up to 40 times, each round 50 ms of real time plus 300 ms of looper time, because
		// the re-render is picked up asynchronously.
		for (int i = 0; i < 40 && viewer.previewBitmap.sameAs(CameraController.renderBitmap); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(26, CameraController.imgEffect);
		// The expected image comes from the same preset call on the same frame.
		Bitmap gray = BitmapFilters.applyPreset(viewer, CameraController.renderBitmap, 26, true);
		assertTrue(viewer.previewBitmap.sameAs(gray));
		int p = viewer.previewBitmap.getPixel(1, 1);
		// Grayscale output has equal red, green and blue at every pixel.
		assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));

		// A long press makes the effect the default, which the next resume starts from.
		assertTrue(viewer.effectGallery.getOnItemLongClickListener().onItemLongClick(viewer.effectGallery, null, 26, 26));
		assertEquals(26, CameraController.defaultFilter);
		// Selecting another effect changes only the current effect; the default stays 26 until the
		// resume below reapplies it.
		viewer.effectGallery.setSelection(0);
		idle();
		assertEquals(0, CameraController.imgEffect);
		ctl.pause().resume();
		idle();
		assertEquals(26, CameraController.imgEffect);
		ctl.pause().stop().destroy();
	}

	@Test
	public void rotateFlipSaveAndShare() throws Exception {
		ActivityController<FreezeViewer> ctl = Robolectric.buildActivity(FreezeViewer.class).setup();
		FreezeViewer viewer = ctl.get();
		idle();

		// Flip mirrors the frame left-right, in place; rotate turns it clockwise, so blue comes on top.
		Bitmap frame = CameraController.renderBitmap;
		// Flip changes the frame's own pixels, so the bitmap held before the click now shows blue
		// at its left.
		viewer.flipButton.performClick();
		idle();
		assertEquals(Color.BLUE, frame.getPixel(1, 1));
		assertEquals(Color.RED, frame.getPixel(W - 2, 1));
		viewer.rotateButton.performClick();
		idle();
		// Rotate replaces renderBitmap with a new 30x40 bitmap. Turning clockwise moves the left
		// side, blue after the flip, to the top.
		Bitmap r = CameraController.renderBitmap;
		assertEquals(H, r.getWidth());
		assertEquals(W, r.getHeight());
		assertEquals(Color.BLUE, r.getPixel(H / 2, 2));
		assertEquals(Color.RED, r.getPixel(H / 2, W - 3));
		assertTrue(viewer.previewBitmap.sameAs(r));

		// Save writes a CM…jpg with its thumbnail.
		viewer.saveButton.performClick();
		java.util.ArrayList<String> names = HImageUtils.listImageFiles(CameraController.cozyDir);
		assertEquals(1, names.size());
		assertTrue(names.get(0).startsWith("CM"));
		assertTrue(new File(CameraController.thumbsDir + "/" + names.get(0)).exists());
		Bitmap saved = BitmapFactory.decodeFile(CameraController.cozyDir + "/" + names.get(0));
		// A saved width of H shows the rotated frame was written.
		assertEquals(H, saved.getWidth());

		// Share offers the picture through a chooser, as a FileProvider Uri that serves the JPEG.
		viewer.shareButton.performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.selsara.CozyCamera.provider", uri.getAuthority());
		// Reading the Uri through the content resolver shows the app's FileProvider serves the
		// saved JPEG.
		try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
			assertEquals(H, BitmapFactory.decodeStream(in).getWidth());
		}
		ctl.pause().stop().destroy();
	}

	@Test
	public void withOutputUriSaveHandsTheImageBackAndCloses() throws Exception {
		File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "result.jpg");
		state.outputUri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.selsara.CozyCamera.provider", out);
		FreezeViewer viewer = Robolectric.buildActivity(FreezeViewer.class).setup().get();
		idle();
		viewer.saveButton.performClick();
		// With an output Uri, save finishes with RESULT_OK and sets exitRequested, so screens
		// below also close.
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertTrue(CameraController.exitRequested);
		// Width W shows the unedited frame was written to the output file.
		assertEquals(W, BitmapFactory.decodeFile(out.getPath()).getWidth());
	}
}
