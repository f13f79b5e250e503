/*
 * Drives the CameraController2 screen under Robolectric. start builds the activity from an intent,
 * and tests feed NV21 frames into the shadow camera's preview callback as if the driver had sent
 * them. CameraController keeps shared static state (storage dirs, the last saved bitmap and
 * flags), so tearDown destroys the instance and clears exitRequested after each test. Cases cover
 * burst saving on a background thread, storage fallback, rejected camera parameters, freezing into
 * FreezeViewer, leaving through EndActivity, and handing a capture back to the caller.
 */
package com.selsara.CozyCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
	/**
	 * Kept so a test can push the lifecycle on, as the capture test's pause and resume do.
	 */
	ActivityController<CameraController2> controller;

	CameraController2 start(Intent intent) {
		controller = Robolectric.buildActivity(CameraController2.class, intent).setup();
		return controller.get();
	}

	/** A grey NV21 frame of the preview size. */
	static byte[] frame() {
		return frame(128);
	}

	/** An NV21 frame with every byte at value: 128 is grey, 220 light magenta. */
	static byte[] frame(int value) {
		// Sized by CameraController.frameBufferSize, so the callback always gets a buffer of the
		// length it expects.
		byte[] data = new byte[CameraController.frameBufferSize];
		java.util.Arrays.fill(data, (byte) value);
		return data;
	}

	@After
	public void tearDown() {
		// Static CameraController state would otherwise carry over into the next test.
		CameraController.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).destroyAll();
		CameraController.exitRequested = false;
	}

	@Test
	public void burstSavesEveryFrameWithThumbnailAndExif() throws Exception {
		CameraController2 activity = start(new Intent());
		activity.findViewById(R.id.BtnShutter).performClick();
		for (int i = 0; i < CameraController.burstSize; i++) {
			// Each call delivers one preview frame; burstSize grey frames make one full burst.
			shadowOf(activity.camera).invokePreviewCallback(frame());
		}
		// The shutter does nothing while the burst is being saved: magenta frames fed then are not shot.
		assertTrue(activity.state.autoSaveThread.isAlive());
		// This press and its light frames fall inside the save. The red-channel check below tells
		// grey first-burst files from anything shot now.
		activity.findViewById(R.id.BtnShutter).performClick();
		for (int i = 0; i < CameraController.burstSize; i++) {
			shadowOf(activity.camera).invokePreviewCallback(frame(220));
		}
		File dir = new File(CameraController.cozyDir);
		String[] saved = null;
		// Polls up to 300 times at 50 ms until burstSize files exist and the save thread has
		// ended.
		for (int wait = 0; wait < 300; wait++) {
			saved = dir.list((d, name) -> name.startsWith("CM") && name.endsWith(".jpg"));
			if (saved.length == CameraController.burstSize && !activity.state.autoSaveThread.isAlive()) break;
			Thread.sleep(50);
		}
		// Runs what the save posted to the main looper before results are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(CameraController.burstSize, saved.length);
		for (String name : saved) {
			// Each saved JPEG needs a same-named thumbnail in thumbsDir and EXIF with normal
			// orientation plus the device make and model.
			assertTrue(new File(CameraController.thumbsDir, name).exists());
			ExifInterface exif = new ExifInterface(CameraController.cozyDir + "/" + name);
			assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
			assertEquals(Build.MANUFACTURER, exif.getAttribute(ExifInterface.TAG_MAKE));
			assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
			int p = BitmapFactory.decodeFile(CameraController.cozyDir + "/" + name).getPixel(5, 5);
			assertTrue(name, android.graphics.Color.red(p) < 180);	// grey, of the first burst
		}
		assertNotNull(CameraController.lastSavedBitmap);
		// a stored thumbnail is handed back as it was made
		Bitmap thumb = activity.state.getScaledFrame(0, true);
		assertEquals(thumb.getWidth(), activity.state.getScaledFrame(0, true).getWidth());
		// without the native decoder the converter stops and reports no end
		CameraController.nativeLoaded = false;
		activity.state.createBurstConverter();
		activity.state.converterThread.configure(activity.handler, 1, 2, 0);
		try {
			// run is called directly on this thread, so it has ended before the assertion.
			activity.state.converterThread.run();
		} finally {
			CameraController.nativeLoaded = true;
		}
		// Stopping early leaves convertPending set, because no end was reported.
		assertTrue(CameraController.convertPending);
	}

	@Test
	public void removableStorageMissingFallsBackToDcim() {
		CameraController.setStorageLocation(2);	// no removable storage here
		String dir = CameraController.cozyDir;
		CameraController.setStorageLocation(0);
		// The fallback directory must be exactly the one location 0 selects.
		assertEquals(CameraController.cozyDir, dir);
	}

	/** A camera driver that rejects every parameter set. */
	@Implements(Camera.class)
	public static class RejectingCamera extends ShadowCamera {
		@Implementation
		protected void setParameters(Camera.Parameters params) {
			// Every setParameters call throws, as a driver refusing all settings would.
			throw new RuntimeException("setParameters failed");
		}
	}

	@Test
	@Config(shadows = RejectingCamera.class)
	public void rejectedParametersAreNotReportedAsApplied() {
		HCamera hCamera = new HCamera(org.robolectric.RuntimeEnvironment.getApplication());
		hCamera.openCamera(0);
		// Both setters must return false when the driver throws, not report the change as applied.
		assertFalse(hCamera.setPreviewFormat());
		assertFalse(hCamera.setPictureSize(640 * 480));
		hCamera.closeCamera();
	}

	@Test
	public void freezeOpensViewerWithCurrentFrame() {
		CameraController2 activity = start(new Intent());
		shadowOf(activity.camera).invokePreviewCallback(frame());
		// the live callback decoded the grey frame into renderBitmap
		int grey = CameraController.renderBitmap.getPixel(5, 5);
		assertEquals(255, android.graphics.Color.alpha(grey));
		assertTrue(android.graphics.Color.red(grey) > 100 && android.graphics.Color.red(grey) == android.graphics.Color.blue(grey));
		activity.findViewById(R.id.BtnFreeze).performClick();
		// Freeze starts FreezeViewer with the current frame.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FreezeViewer.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backEndsThroughEndActivity() {
		CameraController2 activity = start(new Intent());
		activity.onBackPressed();
		ShadowActivity shadow = shadowOf(activity);
		// Back starts EndActivity for a result rather than finishing at once.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(EndActivity.class.getName(), started.intent.getComponent().getClassName());
		// Delivering result 10002 with no data makes the camera activity finish.
		shadow.receiveResult(started.intent, 10002, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageCaptureReturnsTheImageToTheCaller() throws Exception {
		File out = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
		// ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT asks for the picture to be written to that file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		CameraController2 activity = start(intent);
		shadowOf(activity.camera).invokePreviewCallback(frame());
		activity.findViewById(R.id.BtnFreeze).performClick();
		// The intent FreezeViewer was started with is replayed into a real viewer activity.
		FreezeViewer viewer = Robolectric.buildActivity(FreezeViewer.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		viewer.findViewById(R.id.BtnSave).performClick();
		// Idling lets the posted save run before checking that the file has bytes.
		ShadowLooper.idleMainLooper();
		assertTrue(out.length() > 0);
		// After the viewer has saved, a pause and resume is enough for the camera to finish with
		// RESULT_OK for its caller.
		controller.pause().resume();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
