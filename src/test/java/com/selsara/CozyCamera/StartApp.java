/*
 * Draws the camera screen once under Robolectric for viewing and asserts nothing. It sets up the
 * activity, passes three made-up NV21 frames through the shadow camera's preview callback, runs
 * the main looper, and saves the window and the last decoded preview as PNGs.
 */
package com.selsara.CozyCamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: launches the launcher activity, feeds the camera stand-in a few preview
 * frames, and writes a PNG of the window to target/screens/camera.png and the last preview frame
 * that the camera screen decoded (CameraController.renderBitmap) to target/screens/preview.png.
 * Robolectric's camera draws nothing on the preview surface, so the window shows it black.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		CameraController2 activity = Robolectric.buildActivity(CameraController2.class).setup().get();
		// The frames use the activity's preview size. The writes below reach up to index w * h * 3
		// / 2 - 1, so frameBufferSize must be at least w * h * 3 / 2.
		int w = activity.state.previewSize.width, h = activity.state.previewSize.height;
		for (int i = 0; i < 3; i++) {
			// NV21: brightness rises left to right, the two colour planes across and down
			byte[] frame = new byte[CameraController.frameBufferSize];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (64 + x * 160 / w);
			for (int y = 0; y < h / 2; y++)
				for (int x = 0; x < w / 2; x++) {
					// One interleaved pair follows for each 2x2 block. The first byte (V in NV21)
					// rises down the rows to about 255. The second (U) rises across the columns
					// and by 20 per frame, so the three frames differ.
					frame[w * h + y * w + 2 * x] = (byte) (y * 510 / h);
					frame[w * h + y * w + 2 * x + 1] = (byte) (x * 400 / w + i * 20);
				}
			shadowOf(activity.camera).invokePreviewCallback(frame);
		}
		// Runs any work queued on the main looper, such as work from the preview callbacks, before
		// the window is drawn.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "camera.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "preview.png"))) {
			CameraController.renderBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("preview " + CameraController.renderBitmap.getWidth() + "x"
				+ CameraController.renderBitmap.getHeight() + ", screen written to target/screens/camera.png, the last decoded preview frame to preview.png");
	}
}
