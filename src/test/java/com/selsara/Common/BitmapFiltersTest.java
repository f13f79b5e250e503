/*
 * Checks BitmapFilters.applyPreset preset by preset on small synthetic images. image fills a
 * bitmap from a Pattern, and check runs one preset on a copy and compares one pixel per channel,
 * allowing 1 for rounding. The tests group presets as per-pixel colour rules, convolutions across
 * an edge, coordinate distortions, paper-texture blends, and ids with no preset.
 */
package com.selsara.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapFiltersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A w x h image whose pixel (x, y) is colour.at(x, y). */
	private static Bitmap image(int w, int h, Pattern colour) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, colour.at(x, y));
		return b;
	}

	interface Pattern {
		int at(int x, int y);
	}

	/** Runs preset id on a copy of src and checks pixel (x, y) against argb to within 1 per channel. */
	private void check(Bitmap src, int id, int x, int y, int a, int r, int g, int b) {
		// true asks for a copy, which is why the source can be reused across every case.
		int p = BitmapFilters.applyPreset(context, src, id, true).getPixel(x, y);
		int[] got = { Color.alpha(p), Color.red(p), Color.green(p), Color.blue(p) }, want = { a, r, g, b };
		for (int k = 0; k < 4; k++)
			assertTrue("preset " + id + " at " + x + "," + y + ": got " + Integer.toHexString(p) + " want "
					+ a + "," + r + "," + g + "," + b, Math.abs(got[k] - want[k]) <= 1);
	}

	@Test
	public void colourKernelsApplyTheirRuleToEveryPixel() {
		// One flat colour, so every pixel gives the same answer. For example, invert gives
		// 255-200, 255-100, 255-50 = 55, 155, 205.
		Bitmap src = image(8, 8, (x, y) -> Color.rgb(200, 100, 50));
		int[][] cases = {
				// id, x, y, r, g, b
				{ 1, 5, 2, 198, 83, 23 }, // colour levels: channels scaled to 252, 212, 116
				{ 12, 5, 2, 185, 63, 34 }, // exposure 0.1 first, then levels 220, 150, 160
				{ 14, 5, 2, 245, 78, 89 }, // film curve: 4u^3, 2u^2, u / 2 + 1/4 tables
				{ 26, 5, 2, 124, 124, 124 }, // grayscale luma
				{ 29, 5, 2, 193, 109, 63 }, // sepia mixed in by 0.2
				{ 31, 3, 3, 198, 99, 49 }, // vignette: centre nearly kept ...
				{ 31, 0, 0, 93, 46, 23 }, // ... corner dimmed to 1 - 0.7 * d^2
				{ 32, 5, 2, 243, 161, 90 }, // glow: flat blur screened over itself
				{ 37, 5, 2, 102, 102, 102 }, // luma in bin 2 of 6 -> 2/5 grey
				{ 42, 5, 2, 231, 175, 133 }, // gamma 0.4
				{ 44, 5, 2, 238, 138, 88 }, // brightness + 0.15
				{ 50, 5, 2, 210, 100, 50 }, // red * 1.05
				{ 52, 5, 2, 200, 50, 50 }, // green * 0.5
				{ 59, 5, 2, 214, 107, 54 }, // exposure * 2^0.1
				{ 68, 5, 2, 55, 155, 205 }, // invert
				{ 69, 5, 2, 255, 0, 0 }, // posterise to 2 steps
				{ 71, 5, 2, 219, 109, 36 }, // posterise to 8 steps
				{ 72, 5, 2, 160, 115, 53 }, // colour balance 0.8, 1.15, 1.05
				{ 77, 5, 2, 218, 93, 31 }, // contrast 1.25 around mid grey
		};
		// Cases check only RGB; alpha is always expected to stay 255. Traced example: contrast
		// 1.25 turns 50 into (50-128)*1.25+128 = 30.5, which rounds to 31.
		for (int[] c : cases)
			check(src, c[0], c[1], c[2], 255, c[3], c[4], c[5]);
		// After nineteen presets the source pixel is unchanged, proving every call worked on a
		// copy.
		assertEquals("the source stays untouched", Color.rgb(200, 100, 50), src.getPixel(5, 2));
	}

	@Test
	public void convolutionsWorkAcrossAnEdgeAndKeepAlphaOpaque() {
		// grey 100 in columns 0..3, grey 150 in columns 4..7
		Bitmap src = image(8, 4, (x, y) -> x < 4 ? Color.rgb(100, 100, 100) : Color.rgb(150, 150, 150));
		// The edge lies between columns 3 and 4, so x 3 and 4 are the pixels beside it and x 1 is
		// in the flat area.
		check(src, 23, 1, 1, 255, 100, 100, 100); // sharpen 3x3 keeps flat areas ...
		check(src, 23, 3, 1, 255, 0, 0, 0); // ... and overshoots at the edge
		check(src, 23, 4, 1, 255, 255, 255, 255);
		// Flat areas have no gradient, so edge detection gives black there.
		check(src, 40, 1, 1, 255, 0, 0, 0); // edge detect: flat areas black, alpha reset to opaque
		check(src, 40, 3, 1, 255, 200, 200, 200);
		// Edge detection gives 200 grey at x 4; green times 1.4 is 280, which saturates at 255
		// while red and blue keep 200.
		check(src, 64, 4, 1, 255, 200, 255, 200); // edge detect, then green * 1.4
		// Flat 100 times 8 / 6 is 133.3, rounded to 133.
		check(src, 22, 1, 1, 255, 133, 133, 133); // sharpen 5x5: coefficients sum 8, / 6
		check(src, 67, 6, 1, 255, 255, 255, 255); // highlight: gain 5 / 2 saturates 150
		check(src, 24, 1, 1, 255, 128, 128, 128); // emboss: flat is mid grey ...
		check(src, 24, 3, 1, 255, 153, 153, 153); // ... luma step 50 at 50 percent
		// Blur is checked by ordering, not exact values: the two edge pixels must fall strictly
		// between the two greys.
		int left = Color.red(BitmapFilters.applyPreset(context, src, 47, true).getPixel(3, 1));
		int right = Color.red(BitmapFilters.applyPreset(context, src, 47, true).getPixel(4, 1));
		assertTrue("blur softens the edge: " + left + ", " + right, 100 < left && left < right && right < 150);
	}

	@Test
	public void distortionsReadFromTheirRulesSourcePoint() {
		// red encodes the column and green the row, so a pixel's colour tells where it was read
		Bitmap src = image(16, 16, (x, y) -> Color.rgb(16 * x, 16 * y, 255));
		// Red / 16 gives the column read and green / 16 the row. Here 0 means column 0 and 80
		// means row 5.
		check(src, 76, 15, 5, 255, 0, 80, 255); // mirror: column 15 shows column 0
		check(src, 76, 2, 5, 255, 32, 80, 255);
		// 184 / 16 = 11.5, so pixel column 10 was read from farther out than itself.
		check(src, 17, 10, 8, 255, 184, 133, 255); // pinch 100 reads farther out
		check(src, 16, 10, 8, 255, 152, 126, 255); // pinch -50 reads nearer the centre
		check(src, 28, 10, 8, 255, 156, 127, 255); // bulge reads nearer the centre
		// The corner lies outside the bulge radius and keeps its own colour.
		check(src, 28, 0, 0, 255, 0, 0, 255); // outside the bulge nothing moves
		check(src, 18, 10, 8, 255, 153, 134, 255); // swirl turns the read point
		check(src, 75, 12, 8, 255, 185, 127, 255); // ripple moves it along the ray
	}

	@Test
	public void paperPresetsBlendTheAssetTexture() {
		Bitmap src = image(4, 4, (x, y) -> Color.rgb(200, 100, 50));
		int[] base = { 200, 100, 50 };
		// The expected value comes from the asset scaled to the same 4x4, so the test holds
		// whatever the texture contains.
		int t = Bitmap.createScaledBitmap(HImageUtils.loadAssetBitmap(context, "paper1.jpg"), 4, 4, true).getPixel(1, 2);
		int[] tex = { Color.red(t), Color.green(t), Color.blue(t) }, want = new int[3];
		// multiply, then exposure 0.1
		for (int k = 0; k < 3; k++)
			want[k] = Math.min(255, Math.round(Math.round(base[k] * tex[k] / 255f) * (float) Math.pow(2, 0.1)));
		// Multiply first, then exposure times 2^0.1, each rounded as the preset does, capped at
		// 255.
		check(src, 81, 1, 2, 255, want[0], want[1], want[2]);
		// source-over of the semi-transparent texture
		t = Bitmap.createScaledBitmap(HImageUtils.loadAssetBitmap(context, "paper5.png"), 4, 4, true).getPixel(1, 2);
		// Texture alpha as a fraction weights texture against the base colour in the source-over
		// blend.
		float a = Color.alpha(t) / 255f;
		tex = new int[] { Color.red(t), Color.green(t), Color.blue(t) };
		for (int k = 0; k < 3; k++)
			want[k] = Math.round(tex[k] * a + base[k] * (1 - a));
		check(src, 85, 1, 2, 255, want[0], want[1], want[2]);
	}

	@Test
	public void idsOutsideThePresetsLeaveTheImageAlone() {
		Bitmap src = image(4, 4, (x, y) -> Color.rgb(10 * x, 20 * y, 30));
		// 0, 86 and -1 are outside the preset range. With false, the very same bitmap comes back
		// with its pixels unchanged.
		for (int id : new int[] { 0, 86, -1 }) {
			Bitmap out = BitmapFilters.applyPreset(context, src, id, false);
			assertTrue(out == src && out.getPixel(3, 2) == Color.rgb(30, 40, 30));
		}
	}
}
