/*
 * The screen starts a worker thread that runs createGif and posts the result back through a
 * main-thread Handler, which hides the progress view, shows the thumbnail if there is one and
 * closes the screen after 700 ms. createGif is static and works only on the names list and
 * CameraController's helpers.
 */
package com.selsara.CozyCamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selsara.Common.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Builds one looping GIF from the photos named in CameraController.gifFrameNames (oldest first).
 * Each photo is read upright from the app folder and scaled to the first one's size, its long
 * side at most MAX_SIZE. The GIF is saved in the app folder under a new CM name, scanned, given a
 * thumbnail, shown for a moment, and the screen closes.
 */
public class GIFCreatorFromFiles extends Activity {

	static final int MAX_SIZE = 480;
	static final int FRAME_DELAY_MS = 200;

	CameraController state;
	/**
	 * Created with the activity on the main thread, so posted runnables run there and may touch
	 * views.
	 */
	Handler handler = new Handler();
	Thread worker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_creator);
		state = CameraController.getInstance(this);
		state.setActivity(this);
		final ArrayList<String> names = state.gifFrameNames;

		worker = new Thread() {
			@Override
			public void run() {
				final Bitmap thumbnail = createGif(names);
				handler.post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progressGif).setVisibility(View.GONE);
						if (thumbnail != null) {
							ImageView result = (ImageView) findViewById(R.id.imgGifResult);
							result.setImageBitmap(thumbnail);
							result.setVisibility(View.VISIBLE);
						}
						// The screen closes even when no thumbnail came back.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 700);
					}
				});
			}
		};
		worker.start();
	}

	/**
	 * Returns the new GIF's thumbnail, or null when no photo could be read or the file could not
	 * be written.
	 */
	static Bitmap createGif(ArrayList<String> names) {
		ArrayList<Bitmap> frames = new ArrayList<>();
		int width = 0, height = 0;
		for (String name : names) {
			// Photos that fail to decode are skipped; the rest keep their order.
			Bitmap b = CameraController.decodeSampledBitmap(CameraController.cozyDir + "/" + name, MAX_SIZE);
			if (b == null) continue;
			if (frames.isEmpty()) {
				// The min with 1 never enlarges: a first photo of 960 x 720 gives scale 0.5 and
				// 480 x 360, one of 400 x 300 keeps its size; later photos are stretched to that
				// size whatever their shape.
				float scale = Math.min(1.0f, (float) MAX_SIZE / Math.max(b.getWidth(), b.getHeight()));
				width = Math.max(1, Math.round(b.getWidth() * scale));
				height = Math.max(1, Math.round(b.getHeight() * scale));
			}
			frames.add(Bitmap.createScaledBitmap(b, width, height, true));
		}
		if (frames.isEmpty()) return null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole GIF is built in memory before a single write, so an encode that throws
			// leaves no file.
			GifEncoder.write(out, frames, FRAME_DELAY_MS);
			String fileName = CameraController.createFileName("gif");
			if (CameraController.writeBytesFile(fileName, CameraController.cozyDir, out.toByteArray()) == null) return null;
			return CameraController.compressToDir(CameraController.cozyDir, fileName, CameraController.thumbsDir);
		} catch (Exception e) {
			Log.e("CozyCam", "GIF creation failed", e);
			return null;
		}
	}
}
