/*
 * Runs on its own thread: the whole GIF file is read into memory once and then decoded pass after
 * pass, each frame published through the static sourceBitmap together with a handler message whose
 * receiver reads it. Playback ends when stopTask clears running, when a pass yields fewer than two
 * frames, or when reading or decoding throws.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Plays a GIF: until stopTask, sets each frame in turn as sourceBitmap and sends what to the
 * handler, waiting each frame's delay (100 ms when the file gives less than 20 ms) and starting
 * over after the last frame. A GIF with a single frame is shown once.
 */
public class ImageRotationTask extends Thread {

	public static Bitmap sourceBitmap;

	private final String path;
	private final Handler handler;
	private final int what;
	private volatile boolean running = true;

	public ImageRotationTask(Context context, String path, Handler handler, int what) {
		this.path = path;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		try {
			// The array is sized from File.length, so readFully either fills it exactly or throws,
			// which ends in the catch-all log below.
			byte[] gif = new byte[(int) new File(path).length()];
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			in.readFully(gif);
			in.close();
			while (running) {
				// A new decoder per pass restarts at the first frame of the same bytes.
				GifDecoder decoder = new GifDecoder(gif);
				int count = 0;
				Bitmap frame;
				while (running && (frame = decoder.nextFrame()) != null) {
					sourceBitmap = frame;
					handler.sendEmptyMessage(what);
					count++;
					Thread.sleep(decoder.delayMs < 20 ? 100 : decoder.delayMs);
				}
				// Zero or one decoded frame leaves nothing to animate, so the loop ends instead of
				// resending the same frame.
				if (count < 2) break;
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			Log.e("CozyCam", "GIF playback failed: " + path, e);
		}
	}

	/**
	 * Stops the loop and waits for the thread to end, so no frame is sent after it returns.
	 */
	public void stopTask() {
		running = false;
		// interrupt wakes a sleeping run at once; its InterruptedException is swallowed and the
		// thread ends. Call this from another thread, as join on the task's own thread would wait
		// for itself.
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
		}
	}
}
