/*
 * Subclasses override read to change where a pixel is fetched from, root to change its colour, or
 * both; run drives the per-pixel loop and the static helpers serve the overrides.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Pixel plumbing shared by the app's script kernels. They touch pixels only through
 * RenderScript's public API: a launch copies the U8_4 input into a byte array (RGBA, row by row),
 * builds every output pixel in a second array and copies that into the output, so an in-place
 * launch (forEachRoot(out, out)) reads only unchanged pixels. Channels are floats in 0..1 while a
 * kernel works on them and are rounded and clamped to 0..255 on the way out.
 */
abstract class PixelKernel {
	final RenderScript mRS;

	PixelKernel(RenderScript rs) {
		mRS = rs;
	}

	/**
	 * Channel k (0 red, 1 green, 2 blue, 3 alpha) of the input as seen at output pixel (x, y).
	 * The distortions override it to read from another place.
	 */
	float read(byte[] in, int w, int h, int x, int y, int k) {
		// & 0xFF turns the signed byte into 0..255 before scaling.
		return (in[(y * w + x) * 4 + k] & 0xFF) / 255f;
	}

	/** Changes the read pixel c (r, g, b, a) of output position (x, y) in place. */
	void root(float[] c, int x, int y) {
	}

	void run(Allocation ain, Allocation aout) {
		int w = ain.getType().getX(), h = ain.getType().getY();
		// Each launch allocates its own arrays, so a kernel keeps no pixel data between launches.
		byte[] in = new byte[w * h * 4], out = new byte[w * h * 4];
		float[] c = new float[4];
		ain.copyTo(in);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// All four channels are read before root runs, so root sees the whole pixel, alpha
				// included.
				for (int k = 0; k < 4; k++)
					c[k] = read(in, w, h, x, y, k);
				root(c, x, y);
				// Values outside 0..1 from root are clamped first; then 0.5 becomes 127.5 and is
				// stored as 128.
				for (int k = 0; k < 4; k++)
					out[(y * w + x) * 4 + k] = (byte) Math.round(Math.max(0f, Math.min(1f, c[k])) * 255f);
			}
		}
		aout.copyFrom(out);
	}

	/** Bilinear read of channel k at (fx, fy), clamped to the image edges. */
	static float sample(byte[] in, int w, int h, float fx, float fy, int k) {
		// Clamping first keeps every index inside the image, so edge pixels repeat past the
		// border.
		fx = Math.max(0f, Math.min(w - 1, fx));
		fy = Math.max(0f, Math.min(h - 1, fy));
		int x0 = (int) fx, y0 = (int) fy, x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
		// Example: fx = 2.25 mixes columns 2 and 3 with weights 0.75 and 0.25; at fx = w - 1, x1
		// stays w - 1 and both weights fall on the same column.
		float ax = fx - x0, ay = fy - y0;
		float top = (in[(y0 * w + x0) * 4 + k] & 0xFF) * (1 - ax) + (in[(y0 * w + x1) * 4 + k] & 0xFF) * ax;
		float bottom = (in[(y1 * w + x0) * 4 + k] & 0xFF) * (1 - ax) + (in[(y1 * w + x1) * 4 + k] & 0xFF) * ax;
		return (top * (1 - ay) + bottom * ay) / 255f;
	}

	/**
	 * These are the BT.601 luma weights; they sum to 1, so white gives 1.
	 */
	static float luma(float[] c) {
		return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
	}

	public void destroy() {
	}
}
