package com.fenrotix.mitigation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a comment ("©cmt") and a year ("©day") into an MP4 file as a moov/udta box. When moov
 * is the last top-level box the udta box is appended to it in place; otherwise moov is moved to
 * the end of the file and the chunk offsets (stco/co64) are shifted by the bytes that moved.
 */
public class Mp4MetadataWriter {

	public void writeMetadata(String filePath, String comment, String year) throws IOException {
		File file = new File(filePath);
		long moovPos = -1, moovSize = 0, fileLen = file.length();
		long mdatPos = -1;
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long pos = 0;
			while (pos + 8 <= fileLen) {
				raf.seek(pos);
				long size = raf.readInt() & 0xffffffffL;
				byte[] type = new byte[4];
				raf.readFully(type);
				if (size == 1) {
					size = raf.readLong();
				} else if (size == 0) {
					size = fileLen - pos;
				}
				if (size < 8)
					throw new IOException("Bad MP4 box size at " + pos);
				String t = new String(type, StandardCharsets.ISO_8859_1);
				if ("moov".equals(t)) {
					moovPos = pos;
					moovSize = size;
				} else if ("mdat".equals(t) && mdatPos < 0) {
					mdatPos = pos;
				}
				pos += size;
			}
			if (moovPos < 0 || moovSize > Integer.MAX_VALUE)
				throw new IOException("No moov box in " + filePath);
		} finally {
			raf.close();
		}

		byte[] moov = new byte[(int) moovSize];
		raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(moovPos);
			raf.readFully(moov);
		} finally {
			raf.close();
		}
		byte[] newMoov = appendUdta(moov, buildUdta(comment, year));

		if (moovPos + moovSize == fileLen) {
			// moov is last: rewrite it in place with the larger size.
			raf = new RandomAccessFile(file, "rw");
			try {
				raf.seek(moovPos);
				raf.write(newMoov);
			} finally {
				raf.close();
			}
			return;
		}

		// moov moves to the end. Media data that sat after it moves back by its size.
		if (mdatPos > moovPos) {
			shiftChunkOffsets(newMoov, 8, newMoov.length, -moovSize);
		}
		File tmp = new File(filePath + ".tmp");
		FileInputStream in = new FileInputStream(file);
		FileOutputStream out;
		try {
			out = new FileOutputStream(tmp);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			copy(in, out, moovPos);
			in.skip(moovSize);
			copy(in, out, fileLen - moovPos - moovSize);
			out.write(newMoov);
		} finally {
			in.close();
			out.close();
		}
		if (!file.delete() || !tmp.renameTo(file))
			throw new IOException("Cannot replace " + filePath);
	}

	private static void copy(FileInputStream in, FileOutputStream out, long count) throws IOException {
		byte[] buf = new byte[64 * 1024];
		while (count > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, count));
			if (n < 0)
				throw new IOException("Unexpected end of file");
			out.write(buf, 0, n);
			count -= n;
		}
	}

	/** udta > meta(hdlr mdir) > ilst > ©cmt/©day > data, in the iTunes metadata layout. */
	private static byte[] buildUdta(String comment, String year) {
		byte[] ilst = box("ilst", concat(textItem("\u00a9cmt", comment), textItem("\u00a9day", year)));
		byte[] hdlr = box("hdlr", concat(new byte[8], "mdirappl".getBytes(StandardCharsets.ISO_8859_1), new byte[10]));
		byte[] meta = box("meta", concat(new byte[4], hdlr, ilst));
		return box("udta", meta);
	}

	private static byte[] textItem(String name, String value) {
		byte[] text = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
		// data box: type 1 (UTF-8) and a zero locale.
		byte[] data = box("data", concat(new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 }, text));
		return box(name, data);
	}

	private static byte[] box(String type, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(8 + payload.length);
		b.putInt(8 + payload.length);
		b.put(type.getBytes(StandardCharsets.ISO_8859_1));
		b.put(payload);
		return b.array();
	}

	private static byte[] concat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts)
			len += p.length;
		byte[] all = new byte[len];
		int at = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, at, p.length);
			at += p.length;
		}
		return all;
	}

	private static byte[] appendUdta(byte[] moov, byte[] udta) {
		byte[] out = concat(moov, udta);
		ByteBuffer.wrap(out).putInt(0, out.length);
		return out;
	}

	/** Walks the container boxes from start to end and adds delta to every stco/co64 entry. */
	private static void shiftChunkOffsets(byte[] buf, int start, int end, long delta) {
		ByteBuffer b = ByteBuffer.wrap(buf);
		int pos = start;
		while (pos + 8 <= end) {
			int size = b.getInt(pos);
			if (size < 8 || pos + size > end)
				return;
			String type = new String(buf, pos + 4, 4, StandardCharsets.ISO_8859_1);
			if ("trak".equals(type) || "mdia".equals(type) || "minf".equals(type) || "stbl".equals(type)) {
				shiftChunkOffsets(buf, pos + 8, pos + size, delta);
			} else if ("stco".equals(type)) {
				int count = b.getInt(pos + 12);
				for (int i = 0; i < count; i++) {
					int at = pos + 16 + i * 4;
					b.putInt(at, (int) ((b.getInt(at) & 0xffffffffL) + delta));
				}
			} else if ("co64".equals(type)) {
				int count = b.getInt(pos + 12);
				for (int i = 0; i < count; i++) {
					int at = pos + 16 + i * 8;
					b.putLong(at, b.getLong(at) + delta);
				}
			}
			pos += size;
		}
	}
}
