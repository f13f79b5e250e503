/*
 * Set the amount, call invokeSetup to turn it into mPower, then launch; read works out the
 * distortion per pixel and per channel from the pixel centre.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Pinch: distorts the circle of half the shorter side around the centre. A point at relative
 * distance t (0 centre, 1 rim) reads from t * exp(amount / 100 * (1 - t)^2): a positive amount
 * pulls the picture in towards the centre, a negative one magnifies the centre. The rim and
 * everything outside stay put.
 */
public class PinchKernel extends PixelKernel {
	private float mAmount, mPower;

	public PinchKernel(RenderScript rs) {
		super(rs);
	}

	public void setAmount(float amount) {
		mAmount = amount;
	}

	public void invokeSetup() {
		// setAmount alone changes nothing in a launch until this copies it into mPower.
		mPower = mAmount / 100f;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	float read(byte[] in, int w, int h, int x, int y, int k) {
		float cx = w / 2f, cy = h / 2f, dx = x + 0.5f - cx, dy = y + 0.5f - cy;
		float t = (float) Math.hypot(dx, dy) / (Math.min(w, h) / 2f);
		if (t >= 1f)
			return super.read(in, w, h, x, y, k);
		// Example with amount 100 and t = 0.5: s = exp(0.25) ≈ 1.28, so the pixel reads from t ≈
		// 0.64, farther out; at the rim (1 - t)^2 is 0 and s is 1.
		float s = (float) Math.exp(mPower * (1 - t) * (1 - t));
		// The 0.5 added to x and y measures from the pixel centre and is taken off again to get
		// sample coordinates.
		return sample(in, w, h, cx + dx * s - 0.5f, cy + dy * s - 0.5f, k);
	}
}
