/*
 * Writes an animated GIF89a to a stream: start writes the signature, the setters fix the size,
 * delay, loop count and comment, and each addFrame writes one frame with its own palette. The
 * logical screen descriptor and the extensions go out lazily in writeHead on the first frame, or
 * in finish if there are no frames, so setSize, setRepeat and setMessage must all come before the
 * first addFrame. Each frame is reduced to 256 colours by median cut on a 15-bit histogram, then
 * LZW-coded into sub-blocks of at most 255 bytes. IOExceptions are printed and not rethrown, so
 * callers never see a write failure.
 */
package com.norvetro.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * GIF89a 动图编码: 每帧用中位切分 (median cut) 求 256 色调色板, LZW 压缩.
 * 调用顺序: start, 设置参数, addFrame..., finish. setMessage 的文字存为 GIF 注释扩展块.
 */
public class AnimatedGifEncoder {
	private Context context;
	private OutputStream out;
	private int width, height;
	/** 帧间隔, 单位 1/100 秒 */
	private int delay = 0;
	/** -1 不写循环扩展, 0 无限循环 */
	private int repeat = -1;
	private String message;
	private boolean headWritten;
	/**
	 * LZW dictionary keyed by (prefix << 8) | next byte; the largest key, 4095 << 8 | 255 =
	 * 1048575, fits in 1 << 20 slots.
	 */
	private int[] dict = new int[1 << 20];
	private int bitBuf, bitCount, blockLen;
	private byte[] block = new byte[255];

	public AnimatedGifEncoder(Context context) {
		this.context = context;
	}

	public void start(OutputStream os) {
		out = os;
		headWritten = false;
		try {
			out.write("GIF89a".getBytes("US-ASCII"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setRepeat(int iter) {
		repeat = iter;
	}

	public void setFrameRate(float fps) {
		// For example, 15 fps gives round(6.67) = 7 hundredths of a second between frames.
		delay = Math.round(100f / fps);
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** 空图 (null) 不加帧; 图按 setSize 的大小缩放 */
	public void addFrame(Bitmap im) {
		if (im == null) {
			return;
		}
		// If no size was set, the first frame's size becomes the size for the whole GIF.
		if (width == 0 || height == 0) {
			setSize(im.getWidth(), im.getHeight());
		}
		// Frames of another size are stretched to the fixed size, since every image descriptor
		// below covers the full width by height from the origin.
		Bitmap b = im.getWidth() == width && im.getHeight() == height ? im : Bitmap.createScaledBitmap(im, width, height, true);
		int[] px = new int[width * height];
		b.getPixels(px, 0, width, 0, 0, width, height);
		try {
			writeFrame(px);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void finish() {
		try {
			writeHead();
			out.write(0x3b);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 逻辑屏幕描述 (无全局色表), 循环扩展, 注释扩展; 只写一次 */
	private void writeHead() throws IOException {
		if (headWritten) {
			return;
		}
		headWritten = true;
		writeShort(width);
		writeShort(height);
		// The packed field is 0, meaning no global colour table; this is followed by background
		// index 0 and aspect ratio 0.
		out.write(0);
		out.write(0);
		out.write(0);
		// NETSCAPE2.0 application extension: sub-block length 3, sub-block id 1, then the 16-bit
		// loop count.
		if (repeat >= 0) {
			out.write(new byte[] { 0x21, (byte) 0xff, 11 });
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			out.write(new byte[] { 3, 1 });
			writeShort(repeat);
			out.write(0);
		}
		if (message != null && message.length() > 0) {
			byte[] text = message.getBytes("UTF-8");
			out.write(0x21);
			out.write(0xfe);
			// The comment is split into sub-blocks of at most 255 bytes; for example, 300 UTF-8
			// bytes go out as 255 and then 45, followed by the 0 terminator.
			for (int i = 0; i < text.length; i += 255) {
				int n = Math.min(255, text.length - i);
				out.write(n);
				out.write(text, i, n);
			}
			out.write(0);
		}
	}

	/** px: width*height 个 ARGB 像素 */
	private void writeFrame(int[] px) throws IOException {
		writeHead();
		int[] palette = new int[256];
		byte[] idx = quantize(px, palette);
		// 图形控制扩展: 不处置, 无透明色, 帧间隔
		out.write(new byte[] { 0x21, (byte) 0xf9, 4, 0 });
		writeShort(delay);
		out.write(0);
		out.write(0);
		// 图像描述 + 256 色局部色表
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// 0x87 sets the local table flag with size field 7, which means 2^(7+1) = 256 entries,
		// matching the 768 palette bytes written next. Palette slots no box filled stay black.
		out.write(0x87);
		for (int c : palette) {
			// OutputStream.write(int) keeps only the low 8 bits, so these three calls write red,
			// green and blue.
			out.write(c >> 16);
			out.write(c >> 8);
			out.write(c);
		}
		writeLzw(idx);
	}

	/** 中位切分: 在 15 位色 (每通道 5 位) 直方图上切成至多 256 个盒子, 每盒取加权平均色 */
	private byte[] quantize(int[] px, int[] palette) {
		int[] hist = new int[32768];
		for (int c : px) {
			hist[key(c)]++;
		}
		int n = 0;
		int[] cols = new int[32768];
		for (int k = 0; k < 32768; k++) {
			if (hist[k] > 0) cols[n++] = k;
		}
		int[] from = new int[256], to = new int[256];
		to[0] = n;
		int boxes = 1;
		// Each pass splits the box and channel with the widest value range. The loop stops at 256
		// boxes, or when every box holds a single colour and best stays -1.
		while (boxes < 256) {
			int best = -1, bestSpread = 0, bestCh = 0;
			for (int b = 0; b < boxes; b++) {
				for (int ch = 0; ch < 3; ch++) {
					int lo = 31, hi = 0;
					for (int i = from[b]; i < to[b]; i++) {
						int v = (cols[i] >> (ch * 5)) & 31;
						lo = Math.min(lo, v);
						hi = Math.max(hi, v);
					}
					if (hi - lo > bestSpread) {
						best = b;
						bestSpread = hi - lo;
						bestCh = ch;
					}
				}
			}
			if (best < 0) {
				break;
			}
			// 按该通道排序 (通道值放在高位), 再按像素数取中位
			int s = from[best], e = to[best], total = 0;
			for (int i = s; i < e; i++) {
				// Putting the channel value in bits 15 to 19, above the 15-bit key, makes
				// Arrays.sort order the box by that channel; the & 32767 below restores the plain
				// key.
				cols[i] = (((cols[i] >> (bestCh * 5)) & 31) << 15) | cols[i];
			}
			Arrays.sort(cols, s, e);
			for (int i = s; i < e; i++) {
				cols[i] &= 32767;
				total += hist[cols[i]];
			}
			// m starts at s + 1 and stays below e, so both halves keep at least one colour. For
			// counts 10, 1, 1, 1, the first colour already covers half of the 13 pixels, which
			// gives halves of 1 and 3 colours.
			int m = s + 1, sum = hist[cols[s]];
			while (m < e - 1 && sum * 2 < total) {
				sum += hist[cols[m++]];
			}
			from[boxes] = m;
			to[boxes] = e;
			to[best] = m;
			boxes++;
		}
		int[] lut = new int[32768];
		for (int b = 0; b < boxes; b++) {
			long r = 0, g = 0, bl = 0, cnt = 0;
			for (int i = from[b]; i < to[b]; i++) {
				int k = cols[i], h = hist[k];
				r += (long) ((k >> 10) & 31) * h;
				g += (long) ((k >> 5) & 31) * h;
				bl += (long) (k & 31) * h;
				cnt += h;
				// Every colour in the box maps to palette index b; the cast to byte for b up to
				// 255 is undone by & 0xff in writeLzw.
				lut[k] = b;
			}
			if (cnt > 0) {
				palette[b] = (ch8(r, cnt) << 16) | (ch8(g, cnt) << 8) | ch8(bl, cnt);
			}
		}
		byte[] idx = new byte[px.length];
		for (int i = 0; i < px.length; i++) {
			idx[i] = (byte) lut[key(px[i])];
		}
		return idx;
	}

	/**
	 * Keeps the top 5 bits of each channel: ARGB 0xFF8040C0 has red 16, green 8 and blue 24, so
	 * its key is 16 << 10 | 8 << 5 | 24 = 16664.
	 */
	private static int key(int c) {
		return ((c >> 9) & 0x7c00) | ((c >> 6) & 0x3e0) | ((c >> 3) & 0x1f);
	}

	/**
	 * Widens a 5-bit average back to 8 bits by repeating its top bits: 31 becomes 255 and 16
	 * becomes 132.
	 */
	private static int ch8(long sum, long cnt) {
		int v = (int) (sum / cnt);
		return (v << 3) | (v >> 2);
	}

	/** LZW, 最小码长 8, 码长 9..12 位, 字典满时写清除码 */
	private void writeLzw(byte[] idx) throws IOException {
		out.write(8);
		bitBuf = 0;
		bitCount = 0;
		blockLen = 0;
		int clear = 256, eoi = 257, next = 258, size = 9;
		Arrays.fill(dict, -1);
		writeCode(clear, size);
		// Needs at least one pixel; idx[0] starts the first string.
		int prefix = idx[0] & 0xff;
		for (int i = 1; i < idx.length; i++) {
			int k = idx[i] & 0xff;
			int code = dict[(prefix << 8) | k];
			if (code >= 0) {
				prefix = code;
				continue;
			}
			// On a miss, the longest known prefix is emitted and prefix + k becomes the new code.
			// The size grows when next passes 1 << size, up to 12 bits.
			writeCode(prefix, size);
			if (next < 4096) {
				dict[(prefix << 8) | k] = next++;
				if (next > (1 << size) && size < 12) size++;
			} else {
				// Instead of adding code 4096, a clear code is written and the dictionary and the
				// 9-bit size start again.
				writeCode(clear, size);
				Arrays.fill(dict, -1);
				next = 258;
				size = 9;
			}
			prefix = k;
		}
		writeCode(prefix, size);
		writeCode(eoi, size);
		if (bitCount > 0) {
			putByte(bitBuf & 0xff);
		}
		if (blockLen > 0) {
			out.write(blockLen);
			out.write(block, 0, blockLen);
		}
		out.write(0);
	}

	private void writeCode(int code, int size) throws IOException {
		// Codes are packed least significant bit first; bitCount stays below 8 between calls, so a
		// 12-bit code never overflows the int.
		bitBuf |= code << bitCount;
		bitCount += size;
		while (bitCount >= 8) {
			putByte(bitBuf & 0xff);
			bitBuf >>>= 8;
			bitCount -= 8;
		}
	}

	/**
	 * Full 255-byte blocks are flushed with their length prefix; writeLzw writes the final short
	 * block and the 0 terminator.
	 */
	private void putByte(int b) throws IOException {
		block[blockLen++] = (byte) b;
		if (blockLen == 255) {
			out.write(255);
			out.write(block, 0, 255);
			blockLen = 0;
		}
	}

	/**
	 * GIF stores 16-bit values little-endian: low byte first.
	 */
	private void writeShort(int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}
}
