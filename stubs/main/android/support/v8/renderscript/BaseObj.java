// Stand-in for android.support.v8.renderscript.BaseObj (RenderScript support library): the
// common base of RenderScript objects. Nothing native is held here, so destroy frees nothing.
package android.support.v8.renderscript;

public class BaseObj {
	/**
	 * Objects stay usable after this, unlike the library's, which throw once destroyed.
	 */
	public void destroy() {
	}
}
