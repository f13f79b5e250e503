/*
 * Keeps a thumbnail directory in step with an image directory, matching thumbnails to images by
 * file name. MakeThumbnails deletes thumbnails whose image is gone and makes the missing ones. It
 * returns the names present afterward, or null when the image directory is absent or empty or the
 * thumbnail directory cannot be listed. makeThumbnail decodes one image at reduced size, crops it
 * to 200 by 200 and writes it as JPEG.
 */
package com.selsara.CozyCamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HMakeThumbnails {
	public static List<String> MakeThumbnails(String iPath, String tPath) {
		String[] thumbs = null;
		ArrayList<String> thumbNames = new ArrayList<String>();

		// 이미지 디렉토리의 화일 목록
		String[] images = null;
		try {
			File f = new File(iPath);
			if (f == null)
				return null; // 디렉토리가 없음

			if (!f.exists())
				return null; // 디렉토리가 없음
			images = f.list();
			if (images.length < 1)
				return null;
		} catch (Exception e) {
			return null;
		}

		ArrayList<String> imageNames = new ArrayList<String>();
		for (String s : images) {
			imageNames.add(s);
		}

		File thumbDir = new File(tPath);
		thumbs = thumbDir.list();
		if (thumbs == null)
			thumbNames = null; // 요청한 디렉토리가 없음
		else {
			for (String s : thumbs) {
				// A thumbnail is kept only if an image has exactly the same name.
				if (imageNames.indexOf(s) > -1) { // 이미지가 있는 섬네일
					thumbNames.add(s);
				} else { // 이미지가 없는 섬네일
					File f = new File(tPath + "/" + s);
					f.delete();
				}
			}
			// Only images without a surviving thumbnail are processed, and any image that fails is
			// left out of the result.
			for (String s : images) {
				if (thumbNames.indexOf(s) > -1)
					continue; // 섬네일이 이미 있음
				if (makeThumbnail(s, iPath, tPath))
					thumbNames.add(s);
			}
		}

		return thumbNames;
	}

	protected static boolean makeThumbnail(String fName, String iPath, String tPath) {
		Bitmap bmp, thumbNail;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			File jpegFile = new File(iPath + "/" + fName);
			if (jpegFile.length() == 0)
				return false; // 오류 화일

			// This pass reads only the dimensions into options.outWidth, allocating no pixels.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				BitmapFactory.decodeFile(iPath + "/" + fName, options);

				BitmapFactory.Options Thumbopt = new BitmapFactory.Options();
				Thumbopt.inJustDecodeBounds = false;
				// For example, a 4000-pixel-wide image requests a sample size of 20.
				Thumbopt.inSampleSize = options.outWidth / 200;

				bmp = BitmapFactory.decodeFile(iPath + "/" + fName, Thumbopt);
				if (bmp == null)
					return false;
			} catch (Throwable e) {
				System.gc();
				System.gc();
				return false;
			}
		} catch (Exception e) {
			System.gc();
			System.gc();
			return false;
		}
		// Scales and center-crops to 200 by 200, after which the larger decoded bitmap is no
		// longer needed.
		thumbNail = ThumbnailUtils.extractThumbnail(bmp, 200, 200);
		if (bmp != null)
			bmp.recycle();

		// 썸네일 화일로 저장
		File save = new File(tPath + "/" + fName);
		// Stays false unless the write completes without an exception.
		boolean checkFlag = false;
		try (FileOutputStream out = new FileOutputStream(save)) {
			thumbNail.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			checkFlag = true;
		} catch (Exception e) {
		}

		return checkFlag;
	}
}
