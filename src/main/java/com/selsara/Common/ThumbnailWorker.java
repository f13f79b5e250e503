/*
 * Background thread that keeps a thumbnail directory in step with a source directory. It deletes
 * thumbnails whose source name is gone, then makes 200x200 JPEG thumbnails, under the same file
 * name, for source files starting with "CM" that are at least 22 characters long. launch
 * overwrites the static instance, so cancel stops only the most recently launched worker.
 */
package com.selsara.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;

public class ThumbnailWorker extends Thread {
	String srcDir, thumbDir;
	static ThumbnailWorker instance = null;
	volatile boolean running = true;

	public ThumbnailWorker(String srcDir, String thumbDir) {
		this.srcDir = srcDir;
		this.thumbDir = thumbDir;
	}

	/**
	 * Clearing the worker's own flag stops the loops in run() before their next file; a thumbnail
	 * already being made is still finished.
	 */
	public static void cancel() {
		if (instance != null) {
			instance.running = false;
			instance = null;
		}
	}

	public static void launch(String srcDir, String thumbDir) {
		instance = new ThumbnailWorker(srcDir, thumbDir);
		instance.start();
	}

	@Override
	public void run() {
		ArrayList<String> list = new ArrayList<String>();
		String[] filesSrc;

		// sort list of source files in reverse order
		try {
			File dirSrc = new File(srcDir);
			if (!dirSrc.exists())
				return;
			filesSrc = dirSrc.list();
			if (filesSrc == null || filesSrc.length < 1)
				return;
			// Sorts names in descending order, so files are handled from the highest name down.
			java.util.Arrays.sort(filesSrc, new Comparator() {
				public int compare(Object o1, Object o2) {
					String s1 = (String) o1;
					String s2 = (String) o2;
					return s2.compareTo(s1);
				}
			});
		} catch (Exception ex) {
			return;
		}

		// This becomes the working set of sources; names with a matching thumbnail are removed
		// from it below.
		list = new ArrayList<String>(java.util.Arrays.asList(filesSrc));

		String[] filesThumb;
		try {
			File dirThumb = new File(thumbDir);
			if (!dirThumb.exists())
				return;
			filesThumb = dirThumb.list();
		} catch (Exception ex) {
			return;
		}

		if (filesThumb != null) {

			for (String fn : filesThumb) {
				if (!running)
					break;
				// Hidden names and names under two characters are skipped, so they are neither
				// matched nor deleted.
				if (fn.startsWith("."))
					continue;
				if (fn.length() < 2)
					continue;

				int i = list.indexOf(fn);
				if (i >= 0)
					list.remove(i);
				else {
					// thumbnail without a source picture
					File file = new File(thumbDir + "/" + fn);
					if (file != null && file.isFile()) {
						file.delete();
					}
				}
			}
			
			// at this point, "list" contains only files with missing thumbnails
			for (String fn : list) {
				if (!running)
					break;
				if (!fn.startsWith("CM"))
					continue;
				if (fn.length() < 22)
					continue;
				if (!(new File(thumbDir + "/" + fn).exists())) {
					Bitmap bitmap = makeThumbnail(fn, srcDir, thumbDir);
					if (bitmap != null) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}

	}

	public static Bitmap makeThumbnail(String pictureName, String srcDir,
			String thumbDir) {
		if (pictureName.isEmpty())
			return null;
		Bitmap bitmap = null;
		try {
			Log.d("selsara", "Make thumbnail = " + pictureName);
			// read the picture dimensions first
			BitmapFactory.Options options = new BitmapFactory.Options();
			File sourceFile = new File(srcDir + "/" + pictureName);
			// An empty source file is deleted instead of being decoded.
			if (sourceFile.length() == 0) {
				sourceFile.delete();
				return null;
			}
			// The first decode reads only the picture's dimensions, which the sample size needs.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(srcDir + "/" + pictureName, options);

			// scale picture
			options.inJustDecodeBounds = false;
			// Example: a 3000x4000 picture gives 3000 / 200 = 15. If the shorter side is under
			// 200, the result is 0, and the decoder treats that as full size.
			options.inSampleSize = (options.outWidth < options.outHeight) ? options.outWidth
					: options.outHeight;
			options.inSampleSize /= 200;
			bitmap = BitmapFactory.decodeFile(srcDir + "/" + pictureName,
					options);
			if (bitmap == null) {
				return null;
			}

			// rotate picture
			ExifInterface exif = new ExifInterface(srcDir + "/" + pictureName);
			// A missing Orientation tag counts as normal.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();
			// Mirrored or transposed orientations have no case, so they keep the identity matrix.
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

		} catch (Throwable ex) {
			System.gc();
			System.gc();
			return null;
		}

		// extractThumbnail center-crops to a square before scaling, so the saved file is always
		// 200x200.
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);

		// save thumbnail file
		File fileThumb = new File(thumbDir + "/" + pictureName);
		try (FileOutputStream output = new FileOutputStream(fileThumb)) {
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, output);
			output.flush();
		} catch (Exception e) {
			return null;
		}

		return thumbnail;

	}

}
