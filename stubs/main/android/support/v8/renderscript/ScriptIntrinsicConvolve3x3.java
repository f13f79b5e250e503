// Stand-in for android.support.v8.renderscript.ScriptIntrinsicConvolve3x3 (RenderScript support
// library): out(x, y) = sum of in(x + i - 1, y + j - 1) * coefficient[j * 3 + i] over all four
// channels, edges clamped, results rounded and clamped to 0..255. The coefficients start at 0.
package android.support.v8.renderscript;

public class ScriptIntrinsicConvolve3x3 extends BaseObj {
	private final float[] mCoefficients = new float[9];
	private Allocation mInput;

	public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element e) {
		// The element is ignored and every allocation is read as U8_4, where the library also
		// accepts other byte and float elements.
		return new ScriptIntrinsicConvolve3x3();
	}

	public void setCoefficients(float[] v) {
		System.arraycopy(v, 0, mCoefficients, 0, 9);
	}

	public void setInput(Allocation ain) {
		mInput = ain;
	}

	public void forEach(Allocation aout) {
		convolve(mInput.mData, aout.mData, mInput.mType.mX, mInput.mType.mY, mCoefficients, 3, 3);
	}

	/** Convolves the kw x kh kernel k (row by row) over in into out; in and out may not be the same. */
	static void convolve(byte[] in, byte[] out, int w, int h, float[] k, int kw, int kh) {
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < 4; c++) {
					float sum = 0;
					for (int j = 0; j < kh; j++) {
						int sy = Math.max(0, Math.min(h - 1, y + j - kh / 2));
						for (int i = 0; i < kw; i++) {
							int sx = Math.max(0, Math.min(w - 1, x + i - kw / 2));
							sum += (in[(sy * w + sx) * 4 + c] & 0xFF) * k[j * kw + i];
						}
					}
					out[(y * w + x) * 4 + c] = (byte) Math.max(0, Math.min(255, Math.round(sum)));
				}
	}
}
