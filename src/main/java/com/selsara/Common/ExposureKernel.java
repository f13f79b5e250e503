/*
 * Multiplies red, green and blue by a factor worked out once in setExposure, and leaves alpha
 * alone.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Exposure in stops: every colour channel is multiplied by 2^exposure.
 */
public class ExposureKernel extends PixelKernel {
	private float mFactor = 1f;

	public ExposureKernel(RenderScript rs) {
		super(rs);
	}

	public void setExposure(float exposure) {
		// Example: an exposure of 1 doubles every channel, -1 halves it and 0 keeps it.
		mFactor = (float) Math.pow(2, exposure);
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		for (int k = 0; k < 3; k++)
			c[k] *= mFactor;
	}
}
