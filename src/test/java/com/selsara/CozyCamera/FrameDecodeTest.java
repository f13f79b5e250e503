/*
 * Tests CameraController's conversion of NV21 sensor frames into bitmaps. frame() builds a W x H
 * NV21 buffer of the four-colour picture in BLOCKS as a sensor with a given turn and mirroring
 * would deliver it. assertBlocks samples the middle of each quadrant of the output against BLOCKS,
 * within 8 per channel. The tests set the static camera flags and an EXIF orientation for each
 * case, then expect the full, half and quarter decoders to produce the picture upright.
 */
package com.selsara.CozyCamera;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.selsara.Common.PhotoSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Burst frames (NV21 from the sensor) decoded through the native yuv2rgb library. */
@RunWith(RobolectricTestRunner.class)
public class FrameDecodeTest {
	// Colours of the quadrants of the picture the user framed: top-left, top-right, bottom-left, bottom-right.
	static final int[] BLOCKS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};
	static final int W = 16, H = 8;	// preview size, as the sensor delivers it

	/**
	 * The NV21 frame the sensor delivers of that picture: turning it clockwise by turn degrees
	 * shows the scene upright; mirrored, the scene is the picture flipped left-right.
	 */
	static byte[] frame(int turn, boolean mirrored) {
		// NV21 holds a full Y plane of W*H bytes followed by interleaved V/U pairs at half
		// resolution in both directions, so 1.5 bytes per pixel: 192 bytes for 16x8.
		byte[] f = new byte[W * H * 3 / 2];
		for (int sy = 0; sy < H; sy++) {
			for (int sx = 0; sx < W; sx++) {
				// ux, uy and uw, uh are coordinates and size in the upright picture; a quarter
				// turn swaps its width and height.
				int ux = sx, uy = sy, uw = W, uh = H;
				// Example: sensor pixel (0,0) maps to upright (7,0) in an 8-wide, 16-tall picture,
				// the top-right quadrant, so green.
				if (turn == 90) { ux = H - 1 - sy; uy = sx; uw = H; uh = W; }
				if (turn == 180) { ux = W - 1 - sx; uy = H - 1 - sy; }
				if (turn == 270) { ux = sy; uy = W - 1 - sx; uw = H; uh = W; }
				if (mirrored) ux = uw - 1 - ux;
				// The quadrant index is 0 or 2 for the top or bottom half, plus 0 or 1 for the
				// left or right half.
				int c = BLOCKS[(uy < uh / 2 ? 0 : 2) + (ux < uw / 2 ? 0 : 1)];
				int r = c >> 16, g = (c >> 8) & 255, b = c & 255;
				// Fixed-point RGB to Y: the shift divides by 256, the +128 rounds, and 16 is the
				// offset.
				f[sy * W + sx] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// One V/U pair serves each 2x2 block (row sy/2, even column). All four pixels
				// write the same values because the quadrant edges fall on even coordinates.
				int vu = W * H + (sy / 2) * W + (sx & ~1);
				// NV21 stores V first, then U.
				f[vu] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				f[vu + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
			}
		}
		return f;
	}

	static void assertBlocks(String what, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		for (int q = 0; q < 4; q++) {
			// Samples at a quarter and three quarters of each side, away from the quadrant edges.
			int p = bmp.getPixel((q % 2 == 0 ? w / 4 : 3 * w / 4), (q < 2 ? h / 4 : 3 * h / 4));
			// Shifts 0, 8 and 16 check blue, green and red; a tolerance of 8 absorbs rounding in
			// both conversions.
			for (int shift = 0; shift <= 16; shift += 8) {
				int d = ((p >> shift) & 255) - ((BLOCKS[q] >> shift) & 255);
				assertTrue(what + " quadrant " + q + " is " + Integer.toHexString(p), Math.abs(d) <= 8);
			}
		}
	}

	@Test
	public void burstFrameComesOutUprightInEveryOrientation() {
		int[] exif = {ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
				ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};
		// 0: back camera, 1: back camera mounted upside down (Nexus 5X), 2: front camera, whose
		// sensor turns the other way and whose photos are saved mirrored.
		for (int kind = 0; kind < 3; kind++) {
			for (int i = 0; i < 4; i++) {
				CameraController.frontCamera = kind == 2;
				CameraController.isBullhead = kind == 1;
				// Mirroring comes only from frame(), for the front camera.
				CameraController.frontMirror = false;
				int angle = 90 * i;
				// For i = 1 (90 degrees) the turn is 90 on the back camera, 270 when mounted
				// upside down (90 + 180), and 270 on the front camera (360 - 90).
				int turn = kind == 0 ? angle : kind == 1 ? (angle + 180) % 360 : (360 - angle) % 360;
				boolean quarter = angle % 180 != 0;
				// allocated as the burst saver does: width and height swapped for a quarter turn
				Bitmap out = Bitmap.createBitmap(quarter ? H : W, quarter ? W : H, Bitmap.Config.ARGB_8888);
				PhotoSettings ps = new PhotoSettings(RuntimeEnvironment.getApplication());
				ps.setOrientation(exif[i]);
				// The decoder fills the bitmap it is given and returns that same object.
				assertSame(out, CameraController.processFrameByOrientation(out, frame(turn, kind == 2), ps));
				assertBlocks("camera " + kind + " exif " + exif[i], out);
			}
		}
	}

	@Test
	public void scaledFramesKeepTheBlocks() {
		CameraController.frontCamera = false;
		CameraController.isBullhead = false;
		// Half and quarter decodes are checked only unturned, on bitmaps of 8x4 and 4x2.
		assertBlocks("half", CameraController.processFrameHalf(
				Bitmap.createBitmap(W / 2, H / 2, Bitmap.Config.ARGB_8888), frame(0, false)));
		assertBlocks("quarter", CameraController.processFrameQuarter(
				Bitmap.createBitmap(W / 4, H / 4, Bitmap.Config.ARGB_8888), frame(0, false)));
	}
}
