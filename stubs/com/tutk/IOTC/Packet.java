/*
 * Stand-in for the camera SDK's byte helpers: little-endian ints as the IOCtrl messages of the
 * simulated cameras carry them.
 */
package com.tutk.IOTC;

public class Packet {

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16
				| (b[offset + 3] & 0xff) << 24;
	}

	public static byte[] intToByteArray_Little(int value) {
		byte[] b = new byte[4];
		putInt(b, 0, value);
		return b;
	}

	static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	/** Copies src into b at offset, cut to size bytes; the rest of the field stays NUL. */
	static void putBytes(byte[] b, int offset, byte[] src, int size) {
		if (src != null)
			System.arraycopy(src, 0, b, offset, Math.min(src.length, size));
	}

	/** The text of a NUL-padded field. */
	static String text(byte[] b, int offset, int size) {
		int end = offset;
		while (end < offset + size && end < b.length && b[end] != 0)
			end++;
		return new String(b, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8);
	}
}
