/*
 * Emboss filter that overrides read rather than root. Every colour channel of a pixel gets the
 * same relief value, worked out from the luma of its two diagonal neighbours, while alpha is read
 * unchanged.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Emboss: a grey relief, 0.5 plus the luma step from the upper-left to the lower-right
 * neighbour times scale percent. Flat areas come out mid grey; alpha is kept.
 */
public class EmbossKernel extends PixelKernel {
	private float mScale;

	public EmbossKernel(RenderScript rs) {
		super(rs);
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	float read(byte[] in, int w, int h, int x, int y, int k) {
		if (k == 3)
			return super.read(in, w, h, x, y, k);
		return 0.5f + (lumaAt(in, w, h, x + 1, y + 1) - lumaAt(in, w, h, x - 1, y - 1)) * mScale / 100f;
	}

	private float lumaAt(byte[] in, int w, int h, int x, int y) {
		// Coordinates are clamped to the image, so a pixel on the edge reuses its nearest edge
		// neighbour instead of reading outside the array.
		int i = (Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))) * 4;
		return (0.299f * (in[i] & 0xFF) + 0.587f * (in[i + 1] & 0xFF) + 0.114f * (in[i + 2] & 0xFF)) / 255f;
	}
}
