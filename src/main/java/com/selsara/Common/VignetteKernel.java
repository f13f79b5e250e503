/*
 * root places each pixel by mWidth and mHeight, not by the allocation's size, so setWidth and
 * setHeight are to be given the image size before a launch.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Vignette: darkens towards the corners. With d the distance from the centre relative to the
 * half diagonal (0 centre, 1 corner) the colour is multiplied by 1 - 0.7 * d^2; alpha is kept.
 */
public class VignetteKernel extends PixelKernel {
	// The script's bound allocations; a launch works on the allocations it is given.
	private Allocation mInput, mOutput;
	private int mWidth = 1, mHeight = 1;

	public VignetteKernel(RenderScript rs) {
		super(rs);
	}

	public void setInput(Allocation input) {
		mInput = input;
	}

	public void setOutput(Allocation output) {
		mOutput = output;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		// dx and dy are pixel-centre positions as fractions of the size, from -0.5 to 0.5; a
		// corner gives dx² + dy² = 0.5, which the division turns into 1, so f falls from about 1
		// at the centre to 0.3 at the corners.
		float dx = (x + 0.5f) / mWidth - 0.5f, dy = (y + 0.5f) / mHeight - 0.5f;
		float f = 1f - 0.7f * (dx * dx + dy * dy) / 0.5f;
		for (int k = 0; k < 3; k++)
			c[k] *= f;
	}
}
