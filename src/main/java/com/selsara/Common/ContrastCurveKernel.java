/*
 * Holds a gamma curve in its own root and, separately, a bound input, output and script.
 * invokeFilter needs all three set first. It runs the bound script over them, which need not be
 * this kernel.
 */
package com.selsara.Common;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Gamma curve: every colour channel becomes channel^gamma (below 1 brightens). It is launched by
 * invokeFilter, which runs the bound script over the bound input into the bound output.
 */
public class ContrastCurveKernel extends PixelKernel {
	private float mGamma = 1f;
	private Allocation mInput, mOutput;
	private PixelKernel mScript;

	public ContrastCurveKernel(RenderScript rs) {
		super(rs);
	}

	public void setGamma(float gamma) {
		mGamma = gamma;
	}

	public void setInput(Allocation input) {
		mInput = input;
	}

	public void setOutput(Allocation output) {
		mOutput = output;
	}

	public void setScript(PixelKernel script) {
		mScript = script;
	}

	public void invokeFilter() {
		mScript.run(mInput, mOutput);
	}

	@Override
	void root(float[] c, int x, int y) {
		// Example: gamma 0.5 lifts 0.25 to 0.5, and the default gamma of 1 keeps every value.
		for (int k = 0; k < 3; k++)
			c[k] = (float) Math.pow(c[k], mGamma);
	}
}
