// Stand-in for android.support.v8.renderscript.ScriptIntrinsicLUT (RenderScript support library):
// one 256-entry table per channel, each starting as identity.
package android.support.v8.renderscript;

public class ScriptIntrinsicLUT extends BaseObj {
	/**
	 * The alpha table always stays identity, because this stub has no setAlpha, unlike the
	 * library.
	 */
	private final int[][] mTables = new int[4][256];

	ScriptIntrinsicLUT() {
		for (int c = 0; c < 4; c++)
			for (int i = 0; i < 256; i++)
				mTables[c][i] = i;
	}

	public static ScriptIntrinsicLUT create(RenderScript rs, Element e) {
		return new ScriptIntrinsicLUT();
	}

	public void setRed(int index, int value) {
		set(0, index, value);
	}

	public void setGreen(int index, int value) {
		set(1, index, value);
	}

	public void setBlue(int index, int value) {
		set(2, index, value);
	}

	private void set(int channel, int index, int value) {
		if (index < 0 || index > 255 || value < 0 || value > 255)
			throw new IllegalArgumentException("Index or value out of range.");
		mTables[channel][index] = value;
	}

	public void forEach(Allocation ain, Allocation aout) {
		for (int i = 0; i < ain.mData.length; i++)
			aout.mData[i] = (byte) mTables[i % 4][ain.mData[i] & 0xFF];
	}
}
