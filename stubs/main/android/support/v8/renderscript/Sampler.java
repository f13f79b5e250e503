// Stand-in for android.support.v8.renderscript.Sampler (RenderScript support library): only the
// clamped, bilinear sampler exists here.
package android.support.v8.renderscript;

public class Sampler extends BaseObj {
	public static Sampler CLAMP_LINEAR(RenderScript rs) {
		// This returns a new object on every call, where the library caches one per context.
		return new Sampler();
	}
}
