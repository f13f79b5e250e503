/*
 * Robolectric tests for the gallery screen CozyImgViewer, run on JPEGs and thumbnails written
 * straight into the controller's photo and thumbnail folders. setUp resets the shared
 * CameraController and its static flags, and registers MediaStandIn under the media store
 * authority so the viewer's id lookups and deletes get an answer. tearDown clears the popup and
 * static bitmap, which would otherwise carry over into later tests. The helpers build files
 * (photo), start the screen and wait past its delayed startup (open), drive touch gestures through
 * the main looper (fling), and inspect gallery cells (badged). Each test then walks one path
 * through the screen: ordering and swiping, the thumbnail worker, deletion, share/effect/crop, and
 * handing a result back.
 */
package com.selsara.CozyCamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.ThumbnailWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/** The gallery on photos the test puts in the app folder, as the camera saves them (with thumbnails). */
@RunWith(RobolectricTestRunner.class)
public class CozyImgViewerTest {

	/** The host's media store, which Robolectric lacks: an id for every path; deletes are recorded. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Static, so tests can read it without the provider instance Robolectric creates, and
		 * cleared in setUp because it outlives each test. Each entry is the Uri's last path
		 * segment, "=", and the first selection argument, for example "media=1234".
		 */
		static final List<String> deleted = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		/**
		 * Always answers one row whose single value is the lower 16 bits of the first selection
		 * argument's hashCode, as a string. The query must therefore pass at least one argument,
		 * and its projection must have exactly one column, or MatrixCursor.addRow throws. The
		 * delete test recomputes the same expression from the full path to predict the id.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"" + (args[0].hashCode() & 0xffff)});
			return c;
		}
		/**
		 * Records the call and reports one row removed, whatever the selection.
		 */
		@Override public int delete(Uri uri, String selection, String[] args) {
			deleted.add(uri.getLastPathSegment() + "=" + args[0]);
			return 1;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The singleton controller, the same instance the viewer reads, so fields set here are what
	 * the screen sees.
	 */
	CameraController state;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		state = CameraController.getInstance(app);
		state.storageUnmounted = false;	// the shared controller may predate the mounted state
		// With no output Uri, share goes to a chooser; the last test sets one to get the result
		// path instead.
		state.outputUri = null;
		state.selectedFileName = "";
		// the camera screen fills these before it opens the gallery
		state.displayMetrics.setTo(app.getResources().getDisplayMetrics());
		CameraController.setStorageLocation(0);
		// exitRequested is static and makes resumed screens finish (see ExitScreensTest), so a
		// leftover true would close the viewer at once.
		CameraController.exitRequested = false;
		CameraController.layoutMode = 1;
		// Points MediaStore queries and deletes made through the content resolver at MediaStandIn.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		MediaStandIn.deleted.clear();
	}

	@After
	public void tearDown() {
		// Without this, a popup left showing by the delete test would still be the popupWindow a
		// later test finds.
		CameraController.dismissPopup();
		CameraController.exitRequested = false;
		CameraController.renderBitmap = null;	// the camera screen makes its own
	}

	/** A 64x48 photo of one colour taken at the given second, with its thumbnail and EXIF orientation. */
	static String photo(int second, int colour, int exif) throws Exception {
		// Time.set takes second, minute, hour, day, month (zero-based) and year, and only the
		// second varies. Two photos with the same second share a timestamp, which the viewer
		// treats as a burst.
		Time t = new Time();
		t.set(second, 0, 12, 1, 5, 2024);
		String name = CameraController.formatFileName(t, "jpg");
		for (String dir : new String[] {CameraController.cozyDir, CameraController.thumbsDir}) {
			boolean thumb = dir.equals(CameraController.thumbsDir);
			// Thumbnails are 200x200 and photos 64x48; the size assertions in the tests depend on
			// 64x48.
			Bitmap b = Bitmap.createBitmap(thumb ? 200 : 64, thumb ? 200 : 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(colour);
			try (FileOutputStream out = new FileOutputStream(dir + "/" + name)) {
				// A solid colour survives JPEG at quality 95 closely enough to stay within
				// badged's tolerance of 60.
				b.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
		}
		// The tag is set only on the full photo, after it is written, because saveAttributes
		// rewrites that existing file.
		ExifInterface e = new ExifInterface(CameraController.cozyDir + "/" + name);
		e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exif);
		e.saveAttributes();
		return name;
	}

	static void idle() {
		// Advances the main looper's clock 300 ms, running every task posted for that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	static CozyImgViewer open(ActivityController<CozyImgViewer> ctl) {
		CozyImgViewer viewer = ctl.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));	// past the empty-gallery check
		// Called explicitly so the full bitmap is loaded before tests assert on its size.
		viewer.loadCurrentImage();
		idle();
		return viewer;
	}

	static void fling(View v, float fromX, float toX) {
		// Y stays at 200, so the gesture is purely horizontal.
		fling(v, fromX, toX, 200, 200);
	}

	static void fling(View v, float fromX, float toX, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The three events are 10 ms apart; 250 px in 20 ms is fast enough to be read as a fling
		// rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	/** Whether the gallery cell at position shows anything besides the photo's own colour. */
	static boolean badged(CozyImgViewer viewer, int position, int colour) {
		// A fresh cell is made with no view to reuse, so it reflects the adapter's current state.
		ImageView cell = (ImageView) viewer.adapter.getView(position, null, viewer.gallery);
		Bitmap b = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				int p = b.getPixel(x, y);
				// Sums the absolute differences of the three channels and counts a pixel as a
				// badge above 60. A white pixel on green differs by 255 in red and 255 in blue,
				// while JPEG noise of a few units per channel stays under the limit.
				if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
						+ Math.abs(Color.blue(p) - Color.blue(colour)) > 60) return true;
			}
		}
		return false;
	}

	@Test
	public void listsNewestFirstTurnsByExifSwipesAndMarksBursts() throws Exception {
		// a and b share second 0 and form a burst; c, 20 s later, is the newest.
		String a = photo(0, Color.GREEN, ExifInterface.ORIENTATION_NORMAL);
		String b = photo(0, Color.GREEN, ExifInterface.ORIENTATION_NORMAL);	// a burst with a
		String c = photo(20, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90);
		CozyImgViewer viewer = open(Robolectric.buildActivity(CozyImgViewer.class));

		assertEquals(List.of(c, b, a), viewer.fileNames);
		// The position text is one-based index over total.
		assertEquals("1/3", viewer.textPosition.getText().toString());
		assertEquals(c, state.selectedFileName);
		// the single photo is shown turned by its EXIF tag, without GIF button or badges
		assertEquals(48, viewer.bitmap.getWidth());
		assertEquals(64, viewer.bitmap.getHeight());
		// The zoom controller holds the same bitmap object, not a copy.
		assertSame(viewer.bitmap, viewer.zoomController.getBitmap());
		assertEquals(View.GONE, viewer.btnGif.getVisibility());
		assertFalse(badged(viewer, 0, Color.BLUE));
		// b is in a burst but shows no badge while c is selected; the badges appear only once a
		// burst member is selected.
		assertFalse(badged(viewer, 1, Color.GREEN));

		// a swipe to the left moves to the next file, which is in the burst
		fling(viewer.imageView, 300, 50);
		assertEquals("2/3", viewer.textPosition.getText().toString());
		assertEquals(b, state.selectedFileName);
		assertEquals(CameraController.cozyDir + "/" + b, viewer.currentPath);
		assertEquals(View.VISIBLE, viewer.btnGif.getVisibility());
		assertTrue(badged(viewer, 1, Color.GREEN));
		assertTrue(badged(viewer, 2, Color.GREEN));
		assertFalse(badged(viewer, 0, Color.BLUE));
		// After loading again, the shown bitmap is b's, upright at 64 wide instead of c's turned
		// 48.
		viewer.loadCurrentImage();
		assertEquals(64, viewer.bitmap.getWidth());

		// a swipe to the right goes back
		fling(viewer.imageView, 50, 300);
		assertEquals("1/3", viewer.textPosition.getText().toString());
		assertEquals(c, state.selectedFileName);
		assertEquals(View.GONE, viewer.btnGif.getVisibility());

		// zoomed in with its top edge in view, a downward swipe goes back too
		fling(viewer.imageView, 300, 50);
		viewer.zoomController.setImage(viewer.bitmap, -2, 400, 50, 1600, false);
		// X stays at 150 while Y goes from 50 to 300.
		fling(viewer.imageView, 150, 150, 50, 300);
		assertEquals("1/3", viewer.textPosition.getText().toString());
	}

	@Test
	public void aCancelledThumbnailWorkerStopsWhenTheNextIsLaunched() throws Exception {
		List<String> names = new ArrayList<>();
		// Thumbnails are deleted so the worker has all three to make.
		for (int s = 0; s < 3; s++) names.add(photo(s, Color.RED, ExifInterface.ORIENTATION_NORMAL));
		for (String n : names) new File(CameraController.thumbsDir + "/" + n).delete();
		// each worker holds at the thumbnails it begins until the test lets it go on
		List<Thread> makers = new Vector<>();
		CountDownLatch first = new CountDownLatch(1), next = new CountDownLatch(1);
		// Robolectric prints log lines to ShadowLog.stream. This stream discards them but blocks
		// any thread that logs a line ending in one of the test's file names, which the worker is
		// expected to do when it begins a thumbnail.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override public void println(String s) {
				if (names.stream().noneMatch(s::endsWith)) return;
				// A Vector, because both worker threads append to it.
				makers.add(Thread.currentThread());
				// The first thread to log waits on first; every later one waits on next.
				try { (makers.get(0) == Thread.currentThread() ? first : next).await(); } catch (InterruptedException ex) {}
			}
		};
		try {
			ThumbnailWorker.launch(CameraController.cozyDir, CameraController.thumbsDir);
			// Waits up to about 5 s (1000 x 5 ms) for the first worker to start a thumbnail.
			for (int i = 0; i < 1000 && makers.size() < 1; i++) Thread.sleep(5);
			// The first worker is cancelled while it is blocked mid-thumbnail, and a second worker
			// is launched at once.
			ThumbnailWorker.cancel();
			ThumbnailWorker.launch(CameraController.cozyDir, CameraController.thumbsDir);
			for (int i = 0; i < 1000 && makers.size() < 2; i++) Thread.sleep(5);
			// Releasing first lets the cancelled worker finish the thumbnail it holds; the join
			// waits up to 5 s for it to stop.
			first.countDown();
			makers.get(0).join(5000);
			next.countDown();
			makers.get(1).join(5000);
		} finally {
			// The stream is restored and both latches released even if something above fails, so
			// no worker thread stays blocked.
			ShadowLog.stream = null;
			first.countDown();
			next.countDown();
		}
		// the cancelled worker finished only the thumbnail it had begun
		assertEquals(1, java.util.Collections.frequency(makers, makers.get(0)));
		for (String n : names) assertTrue(n, new File(CameraController.thumbsDir + "/" + n).exists());
	}

	@Test
	public void deleteThroughThePopupThenTheEmptyGallery() throws Exception {
		String older = photo(0, Color.RED, ExifInterface.ORIENTATION_NORMAL);
		String newer = photo(10, Color.GREEN, ExifInterface.ORIENTATION_NORMAL);
		CozyImgViewer viewer = open(Robolectric.buildActivity(CozyImgViewer.class));

		// Delete shows a confirmation popup; the yes button inside it carries out the delete.
		viewer.btnDelete.performClick();
		View yes = CameraController.popupWindow.getContentView().findViewById(R.id.BtnYes);
		yes.performClick();
		idle();
		// Uses the same expression as MediaStandIn.query on the full path, so this passes only if
		// the viewer queries by full path.
		String id = "" + ((CameraController.cozyDir + "/" + newer).hashCode() & 0xffff);
		assertFalse(new File(CameraController.cozyDir + "/" + newer).exists());
		assertFalse(new File(CameraController.thumbsDir + "/" + newer).exists());
		// The media row is deleted before the thumbnails row, both with the same id.
		assertEquals(List.of("media=" + id, "thumbnails=" + id), MediaStandIn.deleted);
		assertEquals(List.of(older), viewer.fileNames);
		assertEquals(older, state.selectedFileName);
		assertTrue(CameraController.popupWindow.isShowing());

		// deleting the last photo leaves the empty-gallery popup
		yes.performClick();
		idle();
		// listImageFiles returns null, not an empty list, once no photos remain.
		assertNull(HImageUtils.listImageFiles(CameraController.cozyDir));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgNoPhoto).getVisibility());
		assertTrue(CameraController.popupWindow.isShowing());
		TextView question = CameraController.popupWindow.getContentView().findViewById(R.id.TextOXQuestion);
		assertEquals(viewer.getString(R.string.strEmptyGallery), question.getText().toString());
	}

	@Test
	public void shareEffectAndCropHandOnTheShownPhoto() throws Exception {
		String name = photo(0, Color.RED, ExifInterface.ORIENTATION_NORMAL);
		ActivityController<CozyImgViewer> ctl = Robolectric.buildActivity(CozyImgViewer.class);
		CozyImgViewer viewer = open(ctl);
		ShadowActivity shadow = shadowOf(viewer);

		// With no output Uri, share starts a chooser wrapping an ACTION_SEND with a file Uri.
		viewer.btnShare.performClick();
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("file://" + CameraController.cozyDir + "/" + name), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Bitmap shown = viewer.bitmap;
		viewer.btnEffect.performClick();
		idle();
		assertEquals(FreezeViewer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The effect screen gets the shown bitmap object itself, through the static renderBitmap
		// that tearDown clears.
		assertSame(shown, CameraController.renderBitmap);

		// crop: the crop screen writes the framed 80% as a new photo, which the gallery lists on return
		viewer.btnCrop.performClick();
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		// Robolectric only records started activities, so the crop screen is built from the
		// recorded intent and driven directly.
		CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropScreen.saveButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
		// 80% of 64 is 51.2 and of 48 is 38.4, both truncated.
		assertEquals(51, cropped.getWidth());
		assertEquals(38, cropped.getHeight());
		// Pausing and resuming makes the viewer list the folder again, putting the new file first
		// as the newest.
		ctl.pause().resume();
		idle();
		assertEquals(List.of(out.getLastPathSegment(), name), viewer.fileNames);
		assertTrue(out.getLastPathSegment().matches("CM\\d{6}-\\d{9}\\.jpg"));
	}

	@Test
	public void withOutputUriShareHandsTheImageBackAndCloses() throws Exception {
		photo(0, Color.RED, ExifInterface.ORIENTATION_NORMAL);
		File result = new File(app.getFilesDir(), "result.jpg");
		// The result target is a FileProvider Uri for a file in the app's files folder.
		state.outputUri = FileProvider.getUriForFile(app, "com.selsara.CozyCamera.provider", result);
		// Upright (1) the photo is shown as it is; turned (0) it is shown a quarter turned, and turned back.
		for (int orientation : new int[] {1, 0}) {
			ActivityController<CozyImgViewer> ctl = Robolectric.buildActivity(CozyImgViewer.class);
			// get() returns the activity before create runs, so the orientation is in place when
			// setup starts.
			ctl.get().orientation = orientation;
			CozyImgViewer viewer = open(ctl);

			viewer.btnShare.performClick();
			assertTrue(viewer.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
			Bitmap back = BitmapFactory.decodeFile(result.getPath());
			// In both passes the file written back has the photo's stored 64x48 size.
			assertEquals("orientation " + orientation, 64, back.getWidth());
			assertEquals(48, back.getHeight());
			assertNull(shadowOf(viewer).getNextStartedActivity());
			// Reset so the next pass's viewer does not finish on resume.
			CameraController.exitRequested = false;
		}
	}
}
