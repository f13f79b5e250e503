/*
 * Writes a whole animated GIF in one pass. It writes a header with a fixed 256-colour palette and
 * a looping extension. Then, for each frame, it writes a control block with the shared delay, a
 * full-screen image descriptor, and the frame's pixels mapped to palette indices and packed with
 * LZW. The size comes from the first frame, so every frame must match it, and an empty list fails
 * at frames.get(0).
 */
package com.selsara.Common;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes bitmaps of one size as a looping GIF89a. Each colour is mapped to the nearest entry of
 * one fixed 3-3-2 palette (8 reds, 8 greens, 4 blues) in the global colour table, and each frame
 * is packed by LzwEncoder.
 */
public class GifEncoder {

	public static void write(OutputStream out, List<Bitmap> frames, int delayMs) throws IOException {
		int w = frames.get(0).getWidth(), h = frames.get(0).getHeight();

		out.write("GIF89a".getBytes());
		writeShort(out, w);
		writeShort(out, h);
		out.write(0xF7);	// global colour table, 8 bits per primary, 256 entries
		out.write(0);		// background colour index
		out.write(0);		// pixel aspect ratio
		for (int i = 0; i < 256; i++) {
			// The bits of a palette index are rrrgggbb. Example: index 0xFF gives 255, 255, 255,
			// and index 0xE0 gives pure red, 255, 0, 0.
			out.write((i >> 5) * 255 / 7);
			out.write(((i >> 2) & 7) * 255 / 7);
			out.write((i & 3) * 255 / 3);
		}
		// NETSCAPE2.0 application extension: loop count 0, loop forever.
		out.write(new byte[] { 0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0 });

		int[] argb = new int[w * h];
		byte[] index = new byte[w * h];
		for (Bitmap frame : frames) {
			// Graphic control extension: no disposal, no transparency, delay in 1/100 s.
			out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 });
			// The delay is stored in hundredths of a second, so 75 ms rounds down to 7.
			writeShort(out, delayMs / 10);
			out.write(0);
			out.write(0);
			// Image descriptor: the whole screen, no local colour table, not interlaced.
			out.write(0x2C);
			writeShort(out, 0);
			writeShort(out, 0);
			writeShort(out, w);
			writeShort(out, h);
			out.write(0);

			frame.getPixels(argb, 0, w, 0, 0, w, h);
			for (int i = 0; i < argb.length; i++) {
				int c = argb[i];
				index[i] = (byte) (level(c >> 16, 7) << 5 | level(c >> 8, 7) << 2 | level(c, 3));
			}
			new LzwEncoder(w, h, index, 8).writeImageData(out);
		}
		out.write(0x3B);	// trailer
	}

	/** The nearest of the levels 0..max, spread evenly over 0..255, to the low byte of c. */
	private static int level(int c, int max) {
		// Example: byte 200 with max 7 gives (1400 + 127) / 255 = 5.
		return ((c & 0xFF) * max + 127) / 255;
	}

	private static void writeShort(OutputStream out, int value) throws IOException {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}
}
