/*
 * Soft-glow filter done in two passes. forEachRoot first runs the RenderScript blur intrinsic from
 * the input into a temporary allocation and copies the result into a byte array. It then runs the
 * per-pixel pass, whose root screens each colour channel against the blurred channel at the same
 * position.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

/**
 * Soft glow: the image is blurred with the given radius (the blur intrinsic's (0, 25]) and
 * screened over itself, 1 - (1 - colour) * (1 - blurred), which lifts and softens the light parts.
 */
public class BlurKernel extends PixelKernel {
	private float mRadius = 1f;
	private byte[] mBlurred;
	private int mWidth;

	public BlurKernel(RenderScript rs) {
		super(rs);
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		Allocation blurred = Allocation.createTyped(mRS, ain.getType());
		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(mRS, Element.U8_4(mRS));
		blur.setRadius(mRadius);
		blur.setInput(ain);
		blur.forEach(blurred);
		mWidth = ain.getType().getX();
		// The array holds four bytes per pixel, matching the U8_4 element the blur is created for.
		// root indexes it as (y * width + x) * 4 + channel.
		mBlurred = new byte[mWidth * ain.getType().getY() * 4];
		blurred.copyTo(mBlurred);
		blur.destroy();
		blurred.destroy();
		run(ain, aout);
	}

	@Override
	void root(float[] c, int x, int y) {
		for (int k = 0; k < 3; k++)
			c[k] = 1f - (1f - c[k]) * (1f - (mBlurred[(y * mWidth + x) * 4 + k] & 0xFF) / 255f);
	}
}
