package com.galvevo.android.tools;

public class ByteUtils {

	/**
	 * Copies source[srcBegin, srcEnd); srcEnd is exclusive. A range outside source throws.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
		byte[] destination = new byte[srcEnd - srcBegin];
		System.arraycopy(source, srcBegin, destination, 0, srcEnd - srcBegin);
		return destination;
	}

	private ByteUtils() {}
}
