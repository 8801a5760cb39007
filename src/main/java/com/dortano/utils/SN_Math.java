/*
 * Static byte-level helpers with no shared state. They convert hex strings to and from bytes and
 * move ints and floats to and from 4-byte arrays in big- or little-endian order. An 8-bit additive
 * checksum is also provided.
 */
package com.dortano.utils;

public class SN_Math {

	static final char[] HEX_CHAR_TABLE = {
			'0', '1', '2', '3',
			'4', '5', '6', '7',
			'8', '9', 'A', 'B',
			'C', 'D', 'E', 'F'};

	/**
	 * Packs hex digits high nibble first and skips any other character, writing into byteArray,
	 * which must hold the returned count. Example: "1A:f" gives 0x1A and 0xF0 and returns 2,
	 * because a lone last digit fills the high half.
	 */
	public static int hexStringToByteArray(String hexString, byte[] byteArray) {
		byte[] byteBuffer = new byte[(hexString.length() + 1) / 2];
		boolean firstNibble = true;
		int t, k = 0;

		for (int m = 0, n = hexString.length(); m < n; m++) {
			if (firstNibble) {
				byteBuffer[k] = 0;
			}
			char c = hexString.charAt(m);
			if ((c >= '0') && (c <= '9')) {
				byteBuffer[k] |= (byte) (c - '0');
			} else if ((c >= 'A') && (c <= 'F')) {
				byteBuffer[k] |= (byte) (c - 'A' + 0x0a);
			} else if ((c >= 'a') && (c <= 'f')) {
				byteBuffer[k] |= (byte) (c - 'a' + 0x0a);
			} else {
				continue;
			}
			if (firstNibble) {
				byteBuffer[k] <<= 4;
				firstNibble = false;
			} else {
				k++;
				firstNibble = true;
			}
		}

		if (firstNibble) {
			t = k;
		} else {
			t = k + 1;
		}

		for (k = 0; k < t; k++) {
			byteArray[k] = byteBuffer[k];
		}

		return t;
	}


	/**
	 * Returns uppercase hex, or null for null or empty input. Example: {0x0F, (byte) 0xA0} gives
	 * "0FA0".
	 */
	public static String byteArrayToHexString(byte[] in) {
		byte[] bin2ascii = null;
		if ((in == null) || (in.length == 0)) {
			return null;
		}

		bin2ascii = new byte[in.length * 2];
		for (int i = 0, k = 0; i < in.length; i++) {
			int j = in[i] & 0xFF;
			bin2ascii[k++] = (byte) HEX_CHAR_TABLE[j >> 4];
			bin2ascii[k++] = (byte) HEX_CHAR_TABLE[j & 0xF];
		}

		return (new String(bin2ascii));
	}

	public static short[] byteArrayToShortArray(byte[] bytes) {
		short[] out = null;
		if ((bytes == null) || (bytes.length == 0)) {
			return null;
		}
		out = new short[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
		}
		return out;

	}

	/**
	 * Builds the IEEE-754 bits lowest byte first, then reverses them, so the result is big-endian.
	 * Example: 1.0f has bits 0x3F800000 and gives {0x3F, 0x80, 0x00, 0x00}.
	 */
	public static byte[] floatToByte(float s) {

		byte[] b = new byte[4];

		int l = Float.floatToIntBits(s);

		for (int i = 0; i < 4; i++) {

			b[i] = (byte) (l >> i * 8);

		}

		int len = b.length;
		// 创建目标数组
		byte[] dest = new byte[len];
		// 复制到目标数组中
		System.arraycopy(b, 0, dest, 0, len);
		// 反转字节顺序
		byte temp;
		for (int i = 0; i < len / 2; ++i) {
			temp = dest[i];
			dest[i] = dest[len - i - 1];
			dest[len - i - 1] = temp;
		}
		return dest;

	}

	/**
	 * Reads four bytes lowest first starting at index, the reverse of floatToByte's order.
	 */
	public static float byteToFloat(byte[] b, int index) {

		int l;

		l = b[index + 0];

		// Each mask clears the sign-extension bits that a negative byte spreads above the part
		// built so far; without it, a byte such as 0x80 would set every higher bit.
		l &= 0xff;

		l |= ((long) b[index + 1] << 8);

		l &= 0xffff;

		l |= ((long) b[index + 2] << 16);

		l &= 0xffffff;

		l |= ((long) b[index + 3] << 24);

		return Float.intBitsToFloat(l);

	}

	/**
	 * Big-endian: 0x01020304 gives {01, 02, 03, 04}.
	 */
	public static byte[] intToByte(int i) {
		byte[] abyte0 = new byte[4];
		abyte0[0] = (byte) ((i >> 24) & 0xFF);
		abyte0[1] = (byte) ((i >> 16) & 0xFF);
		abyte0[2] = (byte) ((i >> 8) & 0xFF);
		abyte0[3] = (byte) (i & 0xFF);
		return abyte0;
	}

	/**
	 * Little-endian: 0x01020304 gives {04, 03, 02, 01}.
	 */
	public static byte[] intToBytelendian(int res) {
		byte[] targets = new byte[4];
		targets[3] = (byte) ((res >> 24) & 0xFF);
		targets[2] = (byte) ((res >> 16) & 0xFF);
		targets[1] = (byte) ((res >> 8) & 0xFF);
		targets[0] = (byte) (res & 0xFF);

		return targets;
	}

	/**
	 * Inverse of intToByte: reads big-endian from index, masking sign extension as byteToFloat
	 * does.
	 */
	public static int byteToInt(byte[] b, int index) {

		int l;

		l = b[index + 3];

		l &= 0xff;

		l |= (((long) b[index + 2]) << 8);

		l &= 0xffff;

		l |= (((long) b[index + 1]) << 16);

		l &= 0xffffff;

		l |= (((long) b[index + 0]) << 24);

		return l;

	}

	/**
	 * Inverse of intToBytelendian: reads little-endian from index.
	 */
	public static int byteToIntlendian(byte[] b, int index) {

		int l;

		l = b[index + 0];

		l &= 0xff;

		l |= (((long) b[index + 1]) << 8);

		l &= 0xffff;

		l |= (((long) b[index + 2]) << 16);

		l &= 0xffffff;

		l |= (((long) b[index + 3]) << 24);

		return l;

	}

	/**
	 * Adds the bytes from off to off+len-1, wrapping modulo 256. Example: {0x80, 0x80} sums to 0.
	 */
	public static byte checkSum(byte[] bytes, int off, int len) {
		byte ret = 0;
		for (int i = off; i < off + len; i++) {
			ret += bytes[i];
		}
		return ret;
	}
}
