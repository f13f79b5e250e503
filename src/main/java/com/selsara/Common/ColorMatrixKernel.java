/*
 * Overwrites the alpha of every pixel with one fixed value and leaves red, green and blue alone.
 * The default of 0xFF makes every pixel opaque.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Colour matrix pass. BitmapFilters uses it with its identity matrix, to set every alpha to the
 * given value (0..255) after a convolution.
 */
public class ColorMatrixKernel extends PixelKernel {
	private int mAlpha = 0xFF;

	public ColorMatrixKernel(RenderScript rs) {
		super(rs);
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example: an alpha of 128 stores 0.502.
		c[3] = mAlpha / 255f;
	}
}
