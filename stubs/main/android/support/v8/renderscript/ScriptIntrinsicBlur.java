// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (RenderScript support library):
// a Gaussian blur of all four channels, edges clamped. The radius must be in (0, 25]; here it is
// the reach of the kernel in pixels, with sigma = radius / 2.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur extends BaseObj {
	private float mRadius = 5f;
	private Allocation mInput;

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		if (radius <= 0 || radius > 25)
			throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
		mRadius = radius;
	}

	public void setInput(Allocation ain) {
		mInput = ain;
	}

	public void forEach(Allocation aout) {
		int reach = (int) Math.ceil(mRadius), n = 2 * reach + 1;
		// The library's blur derives sigma as 0.4 * radius + 0.6, so its results differ from this
		// stub.
		float sigma = mRadius / 2f, total = 0;
		float[] k = new float[n];
		for (int i = 0; i < n; i++)
			total += k[i] = (float) Math.exp(-(i - reach) * (i - reach) / (2 * sigma * sigma));
		for (int i = 0; i < n; i++)
			k[i] /= total;
		int w = mInput.mType.mX, h = mInput.mType.mY;
		byte[] rows = new byte[mInput.mData.length];
		ScriptIntrinsicConvolve3x3.convolve(mInput.mData, rows, w, h, k, n, 1);
		ScriptIntrinsicConvolve3x3.convolve(rows, aout.mData, w, h, k, 1, n);
	}
}
