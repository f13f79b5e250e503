// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlend (RenderScript support
// library): Porter-Duff style blends of premultiplied RGBA cells, ain the source and aout the
// destination that receives the result.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlend extends BaseObj {
	public static ScriptIntrinsicBlend create(RenderScript rs, Element e) {
		// The element is ignored here, where the library rejects any element but U8_4 with
		// RSIllegalArgumentException.
		return new ScriptIntrinsicBlend();
	}

	/** dst = src * dst, all four channels. */
	public void forEachMultiply(Allocation ain, Allocation aout) {
		byte[] s = ain.mData, d = aout.mData;
		for (int i = 0; i < d.length; i++)
			d[i] = (byte) Math.round((s[i] & 0xFF) * (d[i] & 0xFF) / 255f);
	}

	/** dst = src + dst * (1 - src.a). */
	public void forEachSrcOver(Allocation ain, Allocation aout) {
		byte[] s = ain.mData, d = aout.mData;
		for (int i = 0; i < d.length; i++) {
			int rest = 255 - (s[i - i % 4 + 3] & 0xFF);
			d[i] = (byte) Math.min(255, (s[i] & 0xFF) + Math.round((d[i] & 0xFF) * rest / 255f));
		}
	}
}
