/*
 * Decodes a whole GIF held in memory: read buffers the stream into b, and decode walks the blocks
 * with the shared cursor pos. Each image is LZW-decoded and drawn onto a persistent screen array,
 * which is snapshotted into a new ARGB Bitmap for each frame, so every frame shows the full
 * picture. A graphic control extension sets the delay, disposal and transparency for the next
 * image only. Any overrun of the buffer, or a missing colour table, throws a RuntimeException that
 * read turns into STATUS_FORMAT_ERROR.
 */
package com.norvetro.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF (87a/89a) 解码: 逐帧合成到逻辑屏幕上, 每帧一张完整的 Bitmap 和它的间隔 (毫秒).
 * read 返回 0 表示成功, 1 表示格式错误, 2 表示读取失败.
 */
public class GifHelper {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	private List<GifFrame> frames = new ArrayList<GifFrame>();
	private String comment;
	private byte[] b;
	private int pos;

	public static class GifFrame {
		public Bitmap image;
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	public GifFrame[] getFrames() {
		return frames.toArray(new GifFrame[frames.size()]);
	}

	/** 注释扩展块里的文字 (编码时的 setMessage), 没有时为 null */
	public String getComment() {
		return comment;
	}

	/**
	 * Consumes the first four bytes of the stream without resetting it, so the same stream cannot
	 * then be passed to read with its header intact.
	 */
	public boolean isGif(InputStream is) {
		try {
			byte[] head = new byte[4];
			return is.read(head) == 4 && new String(head, "US-ASCII").equals("GIF8");
		} catch (IOException e) {
			return false;
		}
	}

	public int read(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			b = bos.toByteArray();
		} catch (Exception e) {
			return STATUS_OPEN_ERROR;
		}
		try {
			return decode();
		} catch (RuntimeException e) {
			return STATUS_FORMAT_ERROR;
		}
	}

	private int decode() {
		if (b.length < 13 || !new String(b, 0, 4).equals("GIF8")) {
			return STATUS_FORMAT_ERROR;
		}
		// Width and height sit at offsets 6 and 8; offsets 11 and 12, background and aspect, are
		// skipped when pos jumps to 13.
		int sw = u16(6), sh = u16(8), flags = b[10] & 0xff;
		pos = 13;
		int[] gct = (flags & 0x80) != 0 ? colorTable(flags) : null;
		int[] screen = new int[sw * sh];
		int delay = 0, dispose = 0, trans = -1;
		while (true) {
			int code = b[pos++] & 0xff;
			if (code == 0x3b) {
				break;
			} else if (code == 0x21) {
				int label = b[pos++] & 0xff;
				if (label == 0xf9) {
					// pos points at the block size byte: flags are at +1, the delay in hundredths
					// at +2, and the transparent index at +4. The +6 skips the size byte, 4 data
					// bytes and the terminator; a delay of 7 becomes 70 ms.
					int f = b[pos + 1] & 0xff;
					dispose = (f >> 2) & 7;
					delay = u16(pos + 2) * 10;
					trans = (f & 1) != 0 ? b[pos + 4] & 0xff : -1;
					pos += 6;
				} else if (label == 0xfe) {
					try {
						comment = new String(subBlocks(), "UTF-8");
					} catch (IOException e) {
						return STATUS_FORMAT_ERROR;
					}
				} else {
					subBlocks();
				}
			} else if (code == 0x2c) {
				int ix = u16(pos), iy = u16(pos + 2), iw = u16(pos + 4), ih = u16(pos + 6), f = b[pos + 8] & 0xff;
				pos += 9;
				// A frame with no local table uses the global one; if neither exists, ct is null
				// and the first pixel throws.
				int[] ct = (f & 0x80) != 0 ? colorTable(f) : gct;
				int minSize = b[pos++] & 0xff;
				byte[] idx = lzw(subBlocks(), minSize, iw * ih);
				// Disposal 3 needs the screen as it was before this frame, so it is copied before
				// drawing.
				int[] saved = dispose == 3 ? screen.clone() : null;
				int[] rows = rows(ih, (f & 0x40) != 0);
				for (int r = 0; r < ih; r++) {
					int y = iy + rows[r];
					for (int c = 0; c < iw; c++) {
						int x = ix + c, k = idx[r * iw + c] & 0xff;
						// Transparent pixels leave the earlier frame showing, and pixels outside
						// the logical screen are dropped.
						if (k != trans && x < sw && y < sh) {
							screen[y * sw + x] = ct[k];
						}
					}
				}
				frames.add(new GifFrame(Bitmap.createBitmap(screen, sw, sh, Bitmap.Config.ARGB_8888), delay));
				if (dispose == 2) {
					// Disposal 2 clears only this frame's rectangle, clipped to the screen, to
					// transparent 0 after the snapshot.
					for (int y = iy; y < Math.min(iy + ih, sh); y++) {
						for (int x = ix; x < Math.min(ix + iw, sw); x++) {
							screen[y * sw + x] = 0;
						}
					}
				} else if (saved != null) {
					screen = saved;
				}
				// Reset so that the settings of one control extension never carry over to a later
				// image.
				delay = 0;
				dispose = 0;
				trans = -1;
			} else {
				return STATUS_FORMAT_ERROR;
			}
		}
		// A stream with a trailer but no image is still reported as a format error.
		return frames.size() > 0 ? STATUS_OK : STATUS_FORMAT_ERROR;
	}

	private int u16(int p) {
		return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
	}

	private int[] colorTable(int flags) {
		int[] t = new int[256];
		// The field holds log2 of the size minus 1: value 7 means 256 entries. The table is always
		// 256 long, so indices past n read as transparent 0.
		int n = 1 << ((flags & 7) + 1);
		for (int i = 0; i < n; i++, pos += 3) {
			t[i] = 0xff000000 | ((b[pos] & 0xff) << 16) | ((b[pos + 1] & 0xff) << 8) | (b[pos + 2] & 0xff);
		}
		return t;
	}

	private byte[] subBlocks() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int n;
		// A zero-length sub-block ends the sequence; pos is left just after it.
		while ((n = b[pos++] & 0xff) > 0) {
			bos.write(b, pos, n);
			pos += n;
		}
		return bos.toByteArray();
	}

	/** 数据中第 r 行在图中的行号 (隔行扫描时四遍: 8n, 8n+4, 4n+2, 2n+1) */
	private static int[] rows(int h, boolean interlace) {
		int[] rows = new int[h];
		int r = 0;
		// For h = 10, the rows come out as 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int[][] passes = interlace ? new int[][] { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } } : new int[][] { { 0, 1 } };
		for (int[] p : passes) {
			for (int y = p[0]; y < h; y += p[1]) {
				rows[r++] = y;
			}
		}
		return rows;
	}

	private static byte[] lzw(byte[] data, int minSize, int npix) {
		// With minSize 8, clear is 256, eoi is 257, new codes start at 258, and codes start 9 bits
		// wide.
		int clear = 1 << minSize, eoi = clear + 1;
		int size = minSize + 1, avail = clear + 2, old = -1, first = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		byte[] out = new byte[npix];
		int op = 0, p = 0, bits = 0, datum = 0;
		while (op < npix) {
			while (bits < size) {
				if (p >= data.length) {
					// Data that runs out early returns what was decoded; the remaining pixels stay
					// index 0.
					return out;
				}
				datum |= (data[p++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << size) - 1);
			datum >>>= size;
			bits -= size;
			if (code == clear) {
				size = minSize + 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == eoi) {
				break;
			}
			// The first code after a clear is a single root entry, output as is, with no table
			// entry added.
			if (old == -1) {
				out[op++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code, sp = 0;
			// A code not yet in the table must be the previous string plus its own first byte, so
			// that byte is pushed first and decoding continues from old.
			if (code >= avail) {
				stack[sp++] = (byte) first;
				code = old;
			}
			// The string is unwound from its last byte back to its root, so the stack holds it
			// reversed and is popped in reading order below.
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[sp++] = (byte) first;
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;
				// The width grows once the next free code no longer fits, capped at 12 bits; at
				// 4096 entries no more are added until a clear code.
				if (avail == (1 << size) && size < 12) {
					size++;
				}
			}
			// Output stops at npix, so surplus data in a frame cannot overrun out.
			while (sp > 0 && op < npix) {
				out[op++] = stack[--sp];
			}
			old = in;
		}
		return out;
	}
}
