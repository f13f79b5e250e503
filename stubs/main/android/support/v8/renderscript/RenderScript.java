// Stand-in for android.support.v8.renderscript.RenderScript (RenderScript support library): the
// context object. This stand-in computes every script in Java on the calling thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
	public static RenderScript create(Context ctx) {
		return new RenderScript();
	}

	/**
	 * This does nothing, where the library tears the context down.
	 */
	public void destroy() {
	}
}
