// Stand-in for android.support.v8.renderscript.Allocation (RenderScript support library): a 2D
// block of U8_4 cells held as RGBA bytes, row by row. Like the real one on a device, an allocation
// made from a bitmap holds its pixels premultiplied in RGBA order; they are converted
// through getPixels/setPixels, as the host's native byte order may differ.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation extends BaseObj {
	public static final int USAGE_SCRIPT = 0x0001;

	public enum MipmapControl {
		MIPMAP_NONE
	}

	final Type mType;
	final byte[] mData;

	Allocation(Type type) {
		mType = type;
		mData = new byte[type.mX * type.mY * 4];
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
		Allocation a = new Allocation(new Type(b.getWidth(), b.getHeight()));
		int[] argb = new int[b.getWidth() * b.getHeight()];
		b.getPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int i = 0; i < argb.length; i++) {
			int alpha = argb[i] >>> 24;
			for (int k = 0; k < 3; k++)
				a.mData[i * 4 + k] = (byte) Math.round((argb[i] >> (16 - 8 * k) & 0xFF) * alpha / 255f);
			a.mData[i * 4 + 3] = (byte) alpha;
		}
		return a;
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
		return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
	}

	public static Allocation createTyped(RenderScript rs, Type type) {
		return new Allocation(type);
	}

	public Type getType() {
		return mType;
	}

	public void copyTo(Bitmap b) {
		if (b.getWidth() != mType.mX || b.getHeight() != mType.mY)
			throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
		int[] argb = new int[mType.mX * mType.mY];
		for (int i = 0; i < argb.length; i++) {
			int alpha = mData[i * 4 + 3] & 0xFF;
			argb[i] = alpha << 24;
			for (int k = 0; k < 3; k++) {
				int v = alpha == 0 ? 0 : Math.min(255, Math.round((mData[i * 4 + k] & 0xFF) * 255f / alpha));
				argb[i] |= v << (16 - 8 * k);
			}
		}
		b.setPixels(argb, 0, mType.mX, 0, 0, mType.mX, mType.mY);
	}

	public void copyTo(byte[] d) {
		// A short array fails here with ArrayIndexOutOfBoundsException, where the library checks
		// the size and throws RSIllegalArgumentException.
		System.arraycopy(mData, 0, d, 0, mData.length);
	}

	public void copyFrom(byte[] d) {
		System.arraycopy(d, 0, mData, 0, mData.length);
	}
}
