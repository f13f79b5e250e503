/*
 * root scales the chosen channel in place; the default channel 0 with scale 1 leaves the image
 * unchanged.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Colour tint: multiplies one channel (0 red, 1 green, 2 blue) by scale.
 */
public class TintKernel extends PixelKernel {
	private float mScale = 1f;
	private int mChannel;

	public TintKernel(RenderScript rs) {
		super(rs);
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void setChannel(int channel) {
		mChannel = channel;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example: scale 1.5 on red 0.8 gives 1.2, clamped to 255 on output; channel 3 would scale
		// alpha.
		c[mChannel] *= mScale;
	}
}
