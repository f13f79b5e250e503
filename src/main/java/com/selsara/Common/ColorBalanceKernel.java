/*
 * Scales red, green and blue independently and leaves alpha alone. Each scale starts at 1, so a
 * channel whose scale was never set passes through unchanged.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Colour balance: multiplies red, green and blue by their own scale.
 */
public class ColorBalanceKernel extends PixelKernel {
	private final float[] mScale = { 1f, 1f, 1f };

	public ColorBalanceKernel(RenderScript rs) {
		super(rs);
	}

	public void setRedScale(float scale) {
		mScale[0] = scale;
	}

	public void setGreenScale(float scale) {
		mScale[1] = scale;
	}

	public void setBlueScale(float scale) {
		mScale[2] = scale;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example: a red scale of 1.2 turns a red of 0.5 into 0.6.
		for (int k = 0; k < 3; k++)
			c[k] *= mScale[k];
	}
}
