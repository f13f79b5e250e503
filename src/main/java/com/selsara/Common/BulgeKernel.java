/*
 * Bulge distortion done by moving where each output pixel reads from. invokeSetup turns the
 * fractional centre and radius into pixels for one image size. read then samples the input at a
 * point pulled toward the centre.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Bulge: magnifies an ellipse around (centerX, centerY) (fractions of the size). Its radius is a
 * fraction of the shorter side and ratio its height to width. A point at relative distance t
 * (0 centre, 1 rim) reads from t * exp(-strength / 100 * (1 - t)^2), so the centre swells and
 * the rim and everything outside stay put.
 */
public class BulgeKernel extends PixelKernel {
	private float mCx, mCy, mRadius = 1f, mRatio = 1f, mStrength;

	public BulgeKernel(RenderScript rs) {
		super(rs);
	}

	public void invokeSetup(int width, int height, float centerX, float centerY, float radius, float ratio, float strength) {
		mCx = centerX * width;
		mCy = centerY * height;
		mRadius = radius * Math.min(width, height);
		mRatio = ratio;
		mStrength = strength;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	float read(byte[] in, int w, int h, int x, int y, int k) {
		// The half-pixel offset measures from pixel centres. Dividing dy by ratio makes the
		// ellipse ratio times taller than it is wide.
		float dx = x + 0.5f - mCx, dy = y + 0.5f - mCy;
		float t = (float) Math.hypot(dx, dy / mRatio) / mRadius;
		if (t >= 1f)
			return super.read(in, w, h, x, y, k);
		// Example: strength 100 at t = 0.5 gives s = exp(-0.25) = 0.78, so the point reads from
		// 78% of its distance to the centre, which magnifies.
		float s = (float) Math.exp(-mStrength / 100f * (1 - t) * (1 - t));
		return sample(in, w, h, mCx + dx * s - 0.5f, mCy + dy * s - 0.5f, k);
	}
}
