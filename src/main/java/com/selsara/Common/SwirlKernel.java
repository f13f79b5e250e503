/*
 * invokeSetup converts centre and radius from fractions to pixels; the delta setters and setDecay
 * may be called in any order before a launch, and read does the turn channel by channel.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Swirl: turns an ellipse around (centerX, centerY) (set up as in BulgeKernel). A point at relative
 * distance t reads from its position turned by strength degrees times (1 - t)^decay, so the
 * turn fades to none at the rim. Red, green and blue turn by (1 + delta) times that angle each,
 * which splits the colours along edges.
 */
public class SwirlKernel extends PixelKernel {
	/**
	 * mRadius and mRatio start at 1 so the divisions stay non-zero before invokeSetup; mDelta
	 * starts all zero, turning every channel alike.
	 */
	private float mCx, mCy, mRadius = 1f, mRatio = 1f, mStrength, mDecay = 1f;
	private final float[] mDelta = new float[3];

	public SwirlKernel(RenderScript rs) {
		super(rs);
	}

	public void invokeSetup(int width, int height, float centerX, float centerY, float radius, float ratio, float strength) {
		mCx = centerX * width;
		mCy = centerY * height;
		mRadius = radius * Math.min(width, height);
		mRatio = ratio;
		mStrength = strength;
	}

	public void setDeltaRed(float delta) {
		mDelta[0] = delta;
	}

	public void setDeltaGreen(float delta) {
		mDelta[1] = delta;
	}

	public void setDeltaBlue(float delta) {
		mDelta[2] = delta;
	}

	public void setDecay(float decay) {
		mDecay = decay;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	float read(byte[] in, int w, int h, int x, int y, int k) {
		// Dividing dy by the ratio maps the ellipse onto a circle of radius mRadius; the turned dy
		// is multiplied back below.
		float dx = x + 0.5f - mCx, dy = (y + 0.5f - mCy) / mRatio;
		float t = (float) Math.hypot(dx, dy) / mRadius;
		// Alpha is never turned, and points on or outside the rim read themselves.
		if (k == 3 || t >= 1f)
			return super.read(in, w, h, x, y, k);
		// Example: strength 90, decay 1, delta 0 and t = 0.5 give 45 degrees; with delta 0.1 that
		// channel turns 49.5 degrees instead.
		double a = Math.toRadians(mStrength) * (1 + mDelta[k]) * Math.pow(1 - t, mDecay);
		float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		return sample(in, w, h, mCx + dx * cos - dy * sin - 0.5f, mCy + (dx * sin + dy * cos) * mRatio - 0.5f, k);
	}
}
