/*
 * Converts between hex text and bytes: each byte becomes two uppercase hex characters, and hex
 * text is parsed in pairs back into bytes or into an ISO-8859-1 string.
 */
package com.galvevo.android.tools;

public class HexToInteger {

	static final String HEXES = "0123456789ABCDEF";

	public static int convert(String sArg) throws Exception {
		return Integer.valueOf(sArg, 16);
	}

	public static String getHexToString(final byte[] raw) {
		if (raw != null) {
			final StringBuilder hex = new StringBuilder(2 * raw.length);
			for (final byte b : raw) {
				// The high nibble comes first, so byte 0x3A gives "3A". Masking with 0xF0 before
				// the shift keeps negative bytes from sign-extending.
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		} else {
			return null;
		}
	}

	public static String getHexToString(final byte raw) {
		final StringBuilder hex = new StringBuilder(2);
		hex.append(HEXES.charAt((raw & 0xF0) >> 4)).append(HEXES.charAt((raw & 0x0F)));
		return hex.toString();
	}

	public static String getHexToString(String strValue) {
		// The count rounds down, so a trailing odd character is ignored: "41424" decodes two
		// bytes, giving "AB".
		int intCounts = strValue.length() / 2;
		String strReturn = "";
		byte[] byteData = new byte[intCounts];
		try {
			for (int intI = 0; intI < intCounts; intI++) {
				String strHex = strValue.substring(0, 2);
				strValue = strValue.substring(2);
				int intHex = Integer.parseInt(strHex, 16);
				if (intHex > 128)
					intHex = intHex - 256;
				byteData[intI] = (byte) intHex;
			}
			strReturn = new String(byteData, "ISO8859-1");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strReturn;
	}

	public static byte[] getStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Expects an even length. Each pair becomes one byte, so "FF" gives 15 shifted left by
			// 4, plus 15, which casts to -1.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

}
