/*
 * Robolectric tests of the path from a burst of photos to a playing GIF. setUp leaves external
 * storage mounted and a new CameraController at storage location 0. Each test then writes
 * solid-colour JPEGs into CameraController.cozyDir with photo() and opens the CozyImgViewer
 * gallery with galleryAt(). The first test presses the GIF button and runs the GIFCreatorFromFiles
 * activity that it starts, waiting for that activity's worker thread. It then checks the one .gif
 * the worker wrote: its listing, its thumbnail, the media-scanner broadcast, its decoded frames,
 * and looped playback through ImageRotationTask until stopTask. The second test checks that photos
 * with different time stamps start no GIF.
 */
package com.selsara.CozyCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.selsara.Common.GifDecoder;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.ImageRotationTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GIFCreatorTest {

	/**
	 * Each pair of these colours differs by far more than near()'s tolerance of 40 in at least one
	 * channel, so a decoded frame can match only its own colour. For example, grey against red
	 * differs by 194 in red.
	 */
	static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.rgb(61, 61, 61) };

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The controller left by an earlier test is destroyed and a new one is made. The first
		// test asserts exactly one .gif in cozyDir, so it expects no files kept from before.
		CameraController.getInstance(RuntimeEnvironment.getApplication()).destroyAll();
		CameraController.getInstance(RuntimeEnvironment.getApplication());
		CameraController.setStorageLocation(0);
	}

	/**
	 * Writes a 64x48 JPEG of one colour at quality 95 under the name that formatFileName gives for
	 * t, and returns that name. JPEG does not keep the colour exactly, which is why near() allows
	 * a tolerance.
	 */
	static String photo(Time t, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		String name = CameraController.formatFileName(t, "jpg");
		try (FileOutputStream out = new FileOutputStream(CameraController.cozyDir + "/" + name)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return name;
	}

	/**
	 * Only the second varies between photos. Equal seconds put photos in one burst, and five
	 * seconds apart puts them in two.
	 */
	static Time time(int second) {
		Time t = new Time();
		t.set(second, 0, 12, 1, 5, 2024);
		return t;
	}

	/**
	 * Reads only the centre pixel, (32, 24) for a 64x48 image, and requires each channel to be
	 * within 39 of the expected value.
	 */
	static boolean near(int expected, Bitmap b) {
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(p) - Color.red(expected)) < 40 && Math.abs(Color.green(p) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(p) - Color.blue(expected)) < 40;
	}

	/**
	 * Selects the item by calling onItemSelected directly, as a tap on the gallery would.
	 */
	static ActivityController<CozyImgViewer> galleryAt(int position) {
		ActivityController<CozyImgViewer> gallery = Robolectric.buildActivity(CozyImgViewer.class).setup();
		gallery.get().onItemSelected(gallery.get().gallery, null, position, 0);
		return gallery;
	}

	@Test
	public void burstBecomesGifThatGalleryListsAndPlays() throws Exception {
		ArrayList<String> names = new ArrayList<>();
		// All four photos share second 0. names keeps the order they were written, red first and
		// grey last.
		for (int colour : COLOURS) names.add(photo(time(0), colour));

		// The GIF button on the newest photo of the burst hands its photos over oldest first.
		ActivityController<CozyImgViewer> gallery = galleryAt(0);
		gallery.get().btnGif.performClick();
		Intent started = shadowOf(gallery.get()).getNextStartedActivity();
		assertEquals(GIFCreatorFromFiles.class.getName(), started.getComponent().getClassName());
		assertEquals(names, gallery.get().state.gifFrameNames);
		gallery.pause();

		GIFCreatorFromFiles creator = Robolectric.buildActivity(GIFCreatorFromFiles.class, started).setup().get();
		// Waits up to 20 seconds for the worker, then runs the main looper for a second so work
		// posted there is done before isFinishing is checked.
		creator.worker.join(20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(creator.isFinishing());

		// Exactly one .gif is expected, and the listing, the thumbnail folder and the scanner
		// broadcast must all know it by that name or path.
		String[] gifs = new File(CameraController.cozyDir).list((dir, name) -> name.endsWith(".gif"));
		assertEquals(1, gifs.length);
		String gifPath = CameraController.cozyDir + "/" + gifs[0];
		assertTrue(HImageUtils.listImageFiles(CameraController.cozyDir).contains(gifs[0]));
		assertTrue(new File(CameraController.thumbsDir + "/" + gifs[0]).exists());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().equals(gifPath)));

		byte[] gif = new byte[(int) new File(gifPath).length()];
		try (FileInputStream in = new FileInputStream(gifPath)) {
			assertEquals(gif.length, in.read(gif));
		}
		// Each of the four frames must keep the 64x48 size, match its colour in order and carry
		// FRAME_DELAY_MS. A fifth nextFrame gives null, so the GIF holds exactly four frames.
		GifDecoder decoder = new GifDecoder(gif);
		for (int colour : COLOURS) {
			Bitmap frame = decoder.nextFrame();
			assertEquals(64, frame.getWidth());
			assertEquals(48, frame.getHeight());
			assertTrue(near(colour, frame));
			assertEquals(GIFCreatorFromFiles.FRAME_DELAY_MS, decoder.delayMs);
		}
		assertNull(decoder.nextFrame());

		// Playback: frames in order, starting over after the last, and nothing after stopTask.
		final ArrayList<Bitmap> shown = new ArrayList<>();
		// Records instead of sending: each posted message must have what equal to 9, the value
		// given to the task, and it stores the current sourceBitmap. Returning true reports the
		// message as queued. shown is locked because it may be called from the task's thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				assertEquals(9, msg.what);
				synchronized (shown) {
					shown.add(ImageRotationTask.sourceBitmap);
				}
				return true;
			}
		};
		ImageRotationTask task = new ImageRotationTask(creator, gifPath, handler, 9);
		task.start();
		// Waits at most 100 × 50 ms = 5 seconds for five frames, one more than the GIF holds.
		for (int i = 0; i < 100 && shown.size() < 5; i++) Thread.sleep(50);
		task.stopTask();
		// stopTask must have ended the thread already, and 300 ms later no further frame may
		// appear.
		assertFalse(task.isAlive());
		int count = shown.size();
		Thread.sleep(300);
		assertEquals(count, shown.size());
		assertTrue(count >= 5);
		// Frame i must be COLOURS[i % 4]. Frame 4 maps to index 0, red, which shows that playback
		// starts over.
		for (int i = 0; i < 5; i++) assertTrue("frame " + i, near(COLOURS[i % COLOURS.length], shown.get(i)));
	}

	@Test
	public void fewerThanTwoBurstPhotosStartNoGif() throws Exception {
		// Five seconds apart: two single-photo bursts.
		photo(time(0), Color.RED);
		photo(time(5), Color.GREEN);
		ActivityController<CozyImgViewer> gallery = galleryAt(0);
		// Both photos are listed, but with one photo per burst the GIF button must start no
		// activity.
		assertEquals(2, gallery.get().fileNames.size());
		gallery.get().btnGif.performClick();
		assertNull(shadowOf(gallery.get()).getNextStartedActivity());
		gallery.pause();
	}
}
