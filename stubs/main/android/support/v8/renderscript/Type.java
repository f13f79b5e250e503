// Stand-in for android.support.v8.renderscript.Type (RenderScript support library): the 2D size
// of an allocation of U8_4 cells.
package android.support.v8.renderscript;

public class Type extends BaseObj {
	final int mX, mY;

	Type(int x, int y) {
		mX = x;
		mY = y;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
