// Stand-in for android.support.v8.renderscript.Element (RenderScript support library): only the
// four unsigned bytes per cell element (RGBA) exists here.
package android.support.v8.renderscript;

public class Element extends BaseObj {
	public static Element U8_4(RenderScript rs) {
		// This returns a new object on every call, where the library caches one per context.
		return new Element();
	}
}
