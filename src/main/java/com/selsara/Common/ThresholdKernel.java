/*
 * root replaces the colour with the grey of the pixel's luma bin; the setters only store values,
 * and mLevels starts at 2 for plain black and white.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Threshold into bins: the luma is cut into levels equal bins and each pixel becomes the grey of
 * its bin, from black (first bin) to white (last bin); alpha is kept.
 */
public class ThresholdKernel extends PixelKernel {
	// The script's bound input and its size; a launch works on the allocations it is given.
	private Allocation mInput;
	private int mWidth, mHeight;
	private int mLevels = 2;

	public ThresholdKernel(RenderScript rs) {
		super(rs);
	}

	public void setInput(Allocation input) {
		mInput = input;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setLevels(int levels) {
		mLevels = levels;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example with 3 levels: luma 0.5 gives (int) 1.5, bin 1, grey 0.5; luma 1.0 gives 3,
		// capped by the min to bin 2, white. levels - 1 is the divisor, so levels is expected to
		// be 2 or more.
		int bin = Math.min(mLevels - 1, (int) (luma(c) * mLevels));
		c[0] = c[1] = c[2] = bin / (float) (mLevels - 1);
	}
}
