/*
 * Unlike the other kernels, the launch takes only the output: setInput must bind the source first,
 * and invokeSetup must turn the fractional centre and percent amount into pixels before it.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Sampler;

/**
 * Ripple: circular waves around (centerX, centerY) (fractions of the size). An output pixel at
 * distance r reads the bound input, through the bound clamp-linear sampler, at distance
 * r + A * sin(2 * pi * r / L) along the same ray, with amplitude A = amount percent of the shorter
 * side and wavelength L = a tenth of it.
 */
public class RippleKernel extends PixelKernel {
	private Allocation mInput;
	private Sampler mSampler;
	/**
	 * mWavelength starts at 1, a non-zero divisor even before invokeSetup.
	 */
	private float mCx, mCy, mAmplitude, mWavelength = 1f;

	public RippleKernel(RenderScript rs) {
		super(rs);
	}

	public void setInput(Allocation input) {
		mInput = input;
	}

	public void setSampler(Sampler sampler) {
		mSampler = sampler;
	}

	public void invokeSetup(int width, int height, float centerX, float centerY, float amount) {
		mCx = centerX * width;
		mCy = centerY * height;
		mAmplitude = amount / 100f * Math.min(width, height);
		mWavelength = Math.min(width, height) / 10f;
	}

	public void forEachRoot(Allocation aout) {
		run(mInput, aout);
	}

	@Override
	float read(byte[] in, int w, int h, int x, int y, int k) {
		float dx = x + 0.5f - mCx, dy = y + 0.5f - mCy, r = (float) Math.hypot(dx, dy);
		// The centre pixel has no direction to move along, and r is the divisor below, so it reads
		// itself.
		if (r == 0f)
			return super.read(in, w, h, x, y, k);
		// s scales the offset: with a shorter side of 400, L = 40, and amount 2 gives A = 8; at r
		// = 10 the sine is 1 and s = 1.8, so the pixel reads at distance 18.
		float s = 1f + mAmplitude * (float) Math.sin(2 * Math.PI * r / mWavelength) / r;
		return sample(in, w, h, mCx + dx * s - 0.5f, mCy + dy * s - 0.5f, k);
	}
}
