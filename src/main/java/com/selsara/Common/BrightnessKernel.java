/*
 * Adds one offset to the red, green and blue of every pixel and leaves alpha alone. setBrightness
 * takes effect on the next forEachRoot.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Brightness: adds brightness (a fraction of full scale) to every colour channel.
 */
public class BrightnessKernel extends PixelKernel {
	private float mBrightness;

	public BrightnessKernel(RenderScript rs) {
		super(rs);
	}

	public void setBrightness(float brightness) {
		mBrightness = brightness;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example: a brightness of 0.1 raises a channel of 0.5 to 0.6.
		for (int k = 0; k < 3; k++)
			c[k] += mBrightness;
	}
}
