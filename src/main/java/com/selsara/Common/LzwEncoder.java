package com.selsara.Common;

import java.io.IOException;
import java.io.OutputStream;

//
// LZW
//

class LzwEncoder {

	/**
	 * Variable-width LZW in GIF form, capped at 12-bit codes. HSIZE must not exceed the 5003
	 * length of hashTab and codeTab.
	 */
	int HSIZE = 5003; // 80% occupancy
	
	private int imgW, imgH;
	private byte[] pixels;
	private int minCodeSize;
	private int remaining;
	private int curPixel;
	
	LzwEncoder(int width, int height, byte[] img, int color_depth) {
		imgW = width;
		imgH = height;
		pixels = img;
		// GIF requires a minimum code size of at least 2, so a depth of 1 becomes 2.
		minCodeSize = Math.max(2, color_depth);
	}

	
	// Add a character to the end of the current packet, and if it is 254
	// characters, flush the packet to disk.
	void addByte(byte c, OutputStream stream) throws IOException {
		packet[bufCount++] = c;
		// Data goes out in sub-blocks of at most 254 bytes, each preceded by its length.
		if (bufCount >= 254)
			flushBuffer(stream);
	}

	void clearTable(OutputStream stream) throws IOException {
		clearHash(HSIZE);
		freeCode = clearCode + 2;
		clearFlag = true;
		output(clearCode, stream);
	}


	// reset code table
	void clearHash(int hsize) {
		for (int i = 0; i < hsize; ++i) {
			hashTab[i] = -1;
		}
	}

	void encode(int init_bits, OutputStream stream) throws IOException {
		int fcode;
		int i;
		int slot;
		int ent;
		int disp;
		int hsize_reg;
		int hshift;

		//
		// Set up the globals: initCodeSize - initial number of bits
		//
		initCodeSize = init_bits;

		// Set up the necessary values
		clearFlag = false;
		codeWidth = initCodeSize;
		maxCode = maxVal(codeWidth);

		// With init_bits 9 the clear code is 256, the end code 257, and the first free code 258.
		clearCode = 1 << (init_bits - 1);
		endCode = clearCode + 1;
		freeCode = clearCode + 2;

		bufCount = 0; // clear packet

		ent = readPixel();

		hshift = 0;
		// 5003 doubles four times to pass 65536, so hshift is 4. (i << 4) ^ ent stays below 4096,
		// inside the table.
		for (fcode = HSIZE; fcode < 65536; fcode *= 2)
			++hshift;
		hshift = 8 - hshift; // set hash code range bound

		hsize_reg = HSIZE;
		clearHash(hsize_reg); // clear hash table

		output(clearCode, stream);

		outer_loop: while ((i = readPixel()) != -1) {
			// ent is below 4096, so shifting the pixel by 12 bits makes (pixel, prefix) pairs
			// unique.
			fcode = (i << maxBits) + ent;
			slot = (i << hshift) ^ ent;

			if (hashTab[slot] == fcode) {
				ent = codeTab[slot];
				continue;
			} else if (hashTab[slot] >= 0) // non-empty slot
			{
				// probe further slots until a match or an empty one
				disp = hsize_reg - slot;
				// Slot 0 would give a step equal to the table size, so 1 is used instead.
				if (slot == 0)
					disp = 1;
				do {
					if ((slot -= disp) < 0)
						slot += hsize_reg;
					if (hashTab[slot] == fcode) {
						ent = codeTab[slot];
						continue outer_loop;
					}
				} while (hashTab[slot] >= 0);
			}
			output(ent, stream);
			// Once all 4096 codes are used, the table is cleared and a clear code is sent instead
			// of adding an entry.
			if (freeCode < maxCodeLimit) {
				codeTab[slot] = freeCode++; // code -> hashTable
				hashTab[slot] = fcode;
			} else {
				clearTable(stream); // Обнуление таблицы (если
									// переполнение кодов)
			}

			ent = i;
		}
		// Put out the final code.
		output(ent, stream);
		output(endCode, stream);
	}

	// Send prerequisite data and initialize encoder
	void writeImageData(OutputStream stream) throws IOException {
		stream.write(minCodeSize); // write "initial code size" byte
		
		// pixels must hold at least width*height bytes.
		remaining = imgW * imgH; // reset navigation variables
		curPixel = 0;
		encode(minCodeSize + 1, stream); // encode and write pixel data
		stream.write(0); // write block terminator
	}

	//
	// Flush the packet to disk, and reset the accumulator
	//
	void flushBuffer(OutputStream stream) throws IOException {
		if (bufCount > 0) {
			stream.write(bufCount);
			stream.write(packet, 0, bufCount);
			bufCount = 0;
		}
	}

	// Return the next pixel from the image
	//
	private int readPixel() {
		if (remaining == 0)
			return -1;
		--remaining;
		return pixels[curPixel++] & 0xff;
	}

	int[] masks = new int[] { 0, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F,
			0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF,
			0x3FFF, 0x7FFF, 0xFFFF };

	int freeCode = 0;
	boolean clearFlag = false;
	int initCodeSize, codeWidth, maxCode, clearCode, endCode;
	int accum = 0, bitCount = 0;

	void output(int code, OutputStream stream) throws IOException {
		// Only the bitCount bits still pending are kept.
		accum &= masks[bitCount];

		if (bitCount > 0)
			accum |= (code << bitCount);
		else
			accum = code;

		bitCount += codeWidth;

		while (bitCount >= 8) {
			addByte((byte) (accum & 0xff), stream);
			accum >>= 8;
			bitCount -= 8;
		}

		// If the next entry is going to be too big for the code size,
		// then increase it, if possible.

		if (freeCode > maxCode || clearFlag) {

			if (clearFlag) {

				maxCode = maxVal(codeWidth = initCodeSize);
				clearFlag = false;

			} else {

				++codeWidth;

				// Width stops at 12 bits; maxCode then equals the limit, so it no longer grows.
				if (codeWidth == maxBits)
					maxCode = maxCodeLimit;
				else
					maxCode = maxVal(codeWidth);
			}
		}

		if (code == endCode) {

			// At EOF, write the rest of the buffer.

			while (bitCount > 0) {

				addByte((byte) (accum & 0xff), stream);
				accum >>= 8;
				bitCount -= 8;
			}

			flushBuffer(stream);
		}
	}
	
	/**
	 * Returns the maximum code for the given bit width, (2^n_bits) - 1
	 */
	final int maxVal(int n_bits) {
		return ((1 << n_bits) - 1);
	}

	int maxBits = 12, maxCodeLimit = 4096;
	int[] hashTab = new int[5003];
	int[] codeTab = new int[5003];
	byte[] packet = new byte[256];
	int bufCount;

}
