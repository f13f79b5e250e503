/*
 * Stretches or squeezes each colour channel around 0.5 by one factor and leaves alpha alone. The
 * default factor of 1 changes nothing.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Contrast around mid grey: every colour channel becomes (channel - 0.5) * contrast + 0.5, so
 * above 1 spreads the tones and below 1 flattens them.
 */
public class ContrastKernel extends PixelKernel {
	private float mContrast = 1f;

	public ContrastKernel(RenderScript rs) {
		super(rs);
	}

	public void setContrast(float contrast) {
		mContrast = contrast;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example: a contrast of 2 turns 0.6 into 0.7 and 0.4 into 0.3.
		for (int k = 0; k < 3; k++)
			c[k] = (c[k] - 0.5f) * mContrast + 0.5f;
	}
}
