/*
 * Only root is overridden; mScale starts at 1, so the result is full sepia unless setScale is
 * called.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Sepia toning: mixes each pixel with its sepia tone by scale (0 keeps the image, 1 is full
 * sepia). The tone is r' = .393r + .769g + .189b, g' = .349r + .686g + .168b,
 * b' = .272r + .534g + .131b.
 */
public class SepiaKernel extends PixelKernel {
	private float mScale = 1f;

	public SepiaKernel(RenderScript rs) {
		super(rs);
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// The originals are copied first because c[0] and c[1] change before the later rows use
		// them. Mid grey 0.5 at scale 1 becomes about 0.68, 0.60, 0.47; white goes above 1 in red
		// and green and is clamped on output.
		float r = c[0], g = c[1], b = c[2];
		c[0] += ((.393f * r + .769f * g + .189f * b) - r) * mScale;
		c[1] += ((.349f * r + .686f * g + .168f * b) - g) * mScale;
		c[2] += ((.272f * r + .534f * g + .131f * b) - b) * mScale;
	}
}
