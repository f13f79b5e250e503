// Stand-in for android.support.v8.renderscript.ScriptIntrinsicConvolve5x5 (RenderScript support
// library): the 5x5 form of ScriptIntrinsicConvolve3x3 (coefficient[j * 5 + i] weighs
// in(x + i - 2, y + j - 2)).
package android.support.v8.renderscript;

public class ScriptIntrinsicConvolve5x5 extends BaseObj {
	private final float[] mCoefficients = new float[25];
	private Allocation mInput;

	public static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element e) {
		// The element is ignored and only U8_4 cells are handled, unlike the library.
		return new ScriptIntrinsicConvolve5x5();
	}

	public void setCoefficients(float[] v) {
		System.arraycopy(v, 0, mCoefficients, 0, 25);
	}

	public void setInput(Allocation ain) {
		mInput = ain;
	}

	public void forEach(Allocation aout) {
		ScriptIntrinsicConvolve3x3.convolve(mInput.mData, aout.mData, mInput.mType.mX, mInput.mType.mY, mCoefficients, 5, 5);
	}
}
