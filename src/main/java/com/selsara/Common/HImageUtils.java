/*
 * Static image helpers. The native NV21 decoders fill a caller's bitmap in place. The Java quarter
 * turns and mirrors copy pixels through int arrays, so each one holds two arrays the size of the
 * picture. The rest choose a sample size for BitmapFactory, list the app's saved pictures and read
 * images from the assets.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Bitmap helpers and the preview-frame decoders of the yuv2rgb library. The library is loaded by
 * CameraController (and CozyCommon); the natives fail with UnsatisfiedLinkError until it is.
 */
public class HImageUtils {

	// NV21 frame -> ARGB_8888 bitmap, filled in place. flipH / flipV mirror the finished picture
	// left-right / top-bottom (both: a 180 degree turn).
	/** Frame the size of out. */
	public static native void decodeYuv(Bitmap out, byte[] nv21, boolean flipH, boolean flipV);
	/** Frame of out.height x out.width, turned a quarter turn clockwise into out. */
	public static native void decodeYuvRotated(Bitmap out, byte[] nv21, boolean flipH, boolean flipV);
	/** Frame twice the size of out on each side. */
	public static native void decodeYuvHalf(Bitmap out, byte[] nv21, boolean flipH, boolean flipV);
	/** Frame four times the size of out on each side. */
	public static native void decodeYuvQuarter(Bitmap out, byte[] nv21, boolean flipH, boolean flipV);

	/** A new mutable bitmap, src turned a quarter turn counter-clockwise. */
	public static Bitmap BmpRotateLeft(Bitmap src) {
		return rotate(src, false);
	}

	/** A new mutable bitmap, src turned a quarter turn clockwise. */
	public static Bitmap BmpRotateRight(Bitmap src) {
		return rotate(src, true);
	}

	private static Bitmap rotate(Bitmap src, boolean clockwise) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		// The result is h wide and w high.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Turning clockwise puts pixel (x, y) in column h - 1 - y of row x. Example: in a
				// 3 wide, 2 high image the top-left pixel (0, 0) goes to row 0, column 1, which is
				// the top-right of the 2 wide result.
				if (clockwise) out[x * h + (h - 1 - y)] = in[y * w + x];
				else out[(w - 1 - x) * h + y] = in[y * w + x];
			}
		}
		Bitmap dst = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		dst.setPixels(out, 0, h, 0, 0, h, w);
		return dst;
	}

	/** Mirrors left-right. With copy false src itself is changed and returned. */
	public static Bitmap flipHorizontal(Context context, Bitmap src, boolean copy) {
		return flip(src, copy, true);
	}

	/** Mirrors top-bottom. With copy false src itself is changed and returned. */
	public static Bitmap flipVertical(Context context, Bitmap src, boolean copy) {
		return flip(src, copy, false);
	}

	private static Bitmap flip(Bitmap src, boolean copy, boolean horizontal) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				out[y * w + x] = horizontal ? in[y * w + (w - 1 - x)] : in[(h - 1 - y) * w + x];
			}
		}
		// With copy false the source is overwritten, so it must be mutable. The pixels were
		// already read into in, so mirroring a bitmap into itself still gives the right result.
		Bitmap dst = copy ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : src;
		dst.setPixels(out, 0, w, 0, 0, w, h);
		return dst;
	}

	/** The largest power of two that keeps both sides at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000 x 3000 image asked for at 1000 x 750 halves to 2000 x 1500. The loop
		// grows the size from 1 to 2 to 4 and stops when 1500 / 4 = 375 falls below 750. A size of
		// 4 gives exactly 1000 x 750.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The app's pictures in dir (CM-prefixed .jpg and .gif files, as CameraController names
	 * them), newest first. The names start with their timestamp, so newest first is descending
	 * name order. Null when there are none or dir cannot be listed.
	 */
	public static ArrayList<String> listImageFiles(String dir) {
		// listFiles returns null when dir is missing or is not a directory, and that null is
		// passed on to the caller.
		File[] files = new File(dir).listFiles();
		if (files == null) return null;
		ArrayList<String> names = new ArrayList<>();
		for (File f : files) {
			String name = f.getName();
			String lower = name.toLowerCase();
			if (f.isFile() && name.startsWith("CM") && (lower.endsWith(".jpg") || lower.endsWith(".gif"))) {
				names.add(name);
			}
		}
		if (names.isEmpty()) return null;
		Collections.sort(names, Collections.reverseOrder());
		return names;
	}

	/** Decodes an image from the app's assets; null when it cannot be read. */
	public static Bitmap loadAssetBitmap(Context context, String name) {
		// Try-with-resources closes the asset stream even when decoding fails. Data that
		// BitmapFactory cannot decode also yields null.
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
