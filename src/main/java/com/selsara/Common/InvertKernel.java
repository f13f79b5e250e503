/*
 * Only root is overridden: pixels are read in place and the three colour channels are flipped, so
 * 0.2 becomes 0.8, while channel 3 (alpha) is left alone.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Invert: every colour channel becomes 1 - channel; alpha is kept.
 */
public class InvertKernel extends PixelKernel {
	public InvertKernel(RenderScript rs) {
		super(rs);
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		for (int k = 0; k < 3; k++)
			c[k] = 1f - c[k];
	}
}
