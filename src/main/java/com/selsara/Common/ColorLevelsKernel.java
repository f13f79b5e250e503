/*
 * Tints an image by multiplying each colour channel by its own level and then by an integer output
 * level. The setters take the level as 0..255 and store it as a fraction.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Colour levels: shadow, midtone and highlight are the output white levels (0..255) of the red,
 * green and blue channels in that order, so white maps to that colour (the presets pass a tint:
 * 252, 212, 116 is SoftWarm) and every tone is tinted in proportion. The output level then
 * multiplies the result; 1 keeps it.
 */
public class ColorLevelsKernel extends PixelKernel {
	private final float[] mLevel = { 1f, 1f, 1f };
	private int mOutputLevel = 1;

	public ColorLevelsKernel(RenderScript rs) {
		super(rs);
	}

	public void setShadow(int level) {
		// Example: a level of 252 stores 0.988, so a full red of 1 comes out as 0.988.
		mLevel[0] = level / 255f;
	}

	public void setMidtone(int level) {
		mLevel[1] = level / 255f;
	}

	public void setHighlight(int level) {
		mLevel[2] = level / 255f;
	}

	public void setOutputLevel(int level) {
		mOutputLevel = level;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// The two factors multiply, so an output level of 2 doubles the tint and 0 turns every
		// colour black.
		for (int k = 0; k < 3; k++)
			c[k] *= mLevel[k] * mOutputLevel;
	}
}
