/*
 * Replaces red, green and blue with the pixel's luma and leaves alpha alone. Example: pure red 1,
 * 0, 0 becomes 0.299 in each channel.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Grayscale: every colour channel becomes the luma .299r + .587g + .114b.
 */
public class GrayscaleKernel extends PixelKernel {
	public GrayscaleKernel(RenderScript rs) {
		super(rs);
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		c[0] = c[1] = c[2] = luma(c);
	}
}
