/*
 * Overrides only read, so each output pixel copies channel k from its mirror column.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Mirror: the right half shows the left half reflected about the vertical middle line.
 */
public class MirrorKernel extends PixelKernel {
	public MirrorKernel(RenderScript rs) {
		super(rs);
	}

	public void forEachRoot(Allocation ain, Allocation aout) {
		run(ain, aout);
	}

	@Override
	float read(byte[] in, int w, int h, int x, int y, int k) {
		// With w = 10, x = 7 reads column min(7, 2) = 2; the left half reads itself.
		return super.read(in, w, h, Math.min(x, w - 1 - x), y, k);
	}
}
