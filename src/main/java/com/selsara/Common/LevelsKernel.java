/*
 * Quantises each colour channel in root, with the step count kept in mSteps by setLevels.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Posterise: every colour channel is cut into 2 << levels equal steps (levels 0, 1, 2 give 2, 4,
 * 8) and takes its step's value, spread evenly from 0 to 1.
 */
public class LevelsKernel extends PixelKernel {
	private int mSteps = 2;

	public LevelsKernel(RenderScript rs) {
		super(rs);
	}

	public void setLevels(int levels) {
		mSteps = 2 << levels;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// The min keeps c = 1 in the last step: with 4 steps, 0.6 gives (int) 2.4 = 2 and 2/3 =
		// 0.667, while 1.0 gives 4, capped to 3, which is 1.
		for (int k = 0; k < 3; k++)
			c[k] = Math.min(mSteps - 1, (int) (c[k] * mSteps)) / (float) (mSteps - 1);
	}
}
