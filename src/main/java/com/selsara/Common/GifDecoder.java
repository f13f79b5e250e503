/*
 * Decodes a GIF held in memory, one frame at a time. The constructor reads the header and the
 * global colour table. Each nextFrame call walks the blocks from where the last call stopped: it
 * records a graphic control delay, skips other extensions, and decodes the next image into the
 * shared canvas before copying that into a new bitmap. pos is the single read cursor shared by
 * every helper, so the reads follow the file's order.
 */
package com.selsara.Common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Reads the frames of a GIF as GifEncoder writes them (not interlaced, no transparency), one at
 * a time. Each frame is drawn over the previous one on a canvas of the logical screen size.
 * delayMs is the delay of the frame nextFrame returned last.
 */
public class GifDecoder {

	public int delayMs;
	private final byte[] data;
	private int pos;
	private final int width, height;
	private final int[] canvas, globalTable;

	public GifDecoder(byte[] gif) {
		data = gif;
		pos = 6;	// "GIF89a" or "GIF87a"
		width = u16();
		height = u16();
		int flags = u8();
		pos += 2;	// background index, aspect ratio
		// The low three bits give the table size. Example: flags 0xF7 means 2 << 7 = 256 entries.
		globalTable = readTable((flags & 0x80) != 0 ? 2 << (flags & 7) : 0);
		canvas = new int[width * height];
	}

	/**
	 * Returns the next frame as a new bitmap, or null after the last one.
	 */
	public Bitmap nextFrame() {
		delayMs = 0;
		while (pos < data.length) {
			int block = u8();
			if (block == 0x21) {
				// The delay sits two bytes past the label, after the block-size byte and the
				// packed-flags byte, and is given in hundredths of a second. Example: 5 becomes 50
				// ms.
				if (u8() == 0xF9) delayMs = (((data[pos + 2] & 0xFF) | (data[pos + 3] & 0xFF) << 8)) * 10;
				skipBlocks();
			} else if (block == 0x2C) {
				readImage();
				return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
			} else return null;	// trailer
		}
		return null;
	}

	private void readImage() {
		int x0 = u16(), y0 = u16(), w = u16(), h = u16(), flags = u8();
		int[] table = (flags & 0x80) != 0 ? readTable(2 << (flags & 7)) : globalTable;
		int minCodeSize = u8();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// The image data comes in sub-blocks, each led by its length and ended by a zero-length
		// block. They are joined into one byte array before decoding.
		for (int n; (n = u8()) > 0; pos += n) packed.write(data, pos, n);
		byte[] in = packed.toByteArray();

		// LZW: the table grows by one entry per code after the first, and the code width by one
		// bit each time it fills, up to 12 bits.
		byte[] pixels = new byte[w * h];
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096], stack = new byte[4097];
		int clear = 1 << minCodeSize, size = minCodeSize + 1, next = clear + 2, prev = -1;
		int acc = 0, bits = 0, inPos = 0, n = 0;
		byte first = 0;
		for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
		while (n < pixels.length) {
			while (bits < size && inPos < in.length) {
				acc |= (in[inPos++] & 0xFF) << bits;
				bits += 8;
			}
			// If the data ends in the middle of a code, decoding stops, and pixels not reached
			// keep index 0.
			if (bits < size) break;
			int code = acc & ((1 << size) - 1);
			acc >>>= size;
			bits -= size;
			if (code == clear) {
				size = minCodeSize + 1;
				next = clear + 2;
				prev = -1;
				continue;
			}
			if (code == clear + 1) break;
			if (prev == -1) {
				first = suffix[code];
				pixels[n++] = first;
				prev = code;
				continue;
			}
			int top = 0, c = code;
			// A code not yet in the table stands for the previous string plus that string's own
			// first byte. Pushing first now puts that byte at the end of the output.
			if (code >= next) {
				stack[top++] = first;
				c = prev;
			}
			while (c >= clear) {
				stack[top++] = suffix[c];
				c = prefix[c];
			}
			first = suffix[c];
			stack[top++] = first;
			if (next < 4096) {
				prefix[next] = prev;
				suffix[next] = first;
				// Example: with a minimum code size of 8, codes start 9 bits wide and grow to 10
				// bits when next reaches 512.
				if (++next == (1 << size) && size < 12) size++;
			}
			while (top > 0 && n < pixels.length) pixels[n++] = stack[--top];
			prev = code;
		}

		for (int y = 0; y < h && y0 + y < height; y++)
			for (int x = 0; x < w && x0 + x < width; x++)
				canvas[(y0 + y) * width + x0 + x] = table[pixels[y * w + x] & 0xFF];
	}

	private int[] readTable(int entries) {
		int[] table = new int[256];
		for (int i = 0; i < entries; i++, pos += 3)
			table[i] = 0xFF000000 | (data[pos] & 0xFF) << 16 | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF);
		return table;
	}

	private void skipBlocks() {
		for (int n; (n = u8()) > 0; ) pos += n;
	}

	private int u8() {
		return data[pos++] & 0xFF;
	}

	private int u16() {
		return u8() | u8() << 8;
	}
}
