/*
 * Reads and writes numbers in little-endian byte order, the order of the frame length header.
 */
package com.fenmetro.net.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian conversions between numbers and bytes, as in .NET's BitConverter.
 */
public class BitConverter {

	public static byte[] getBytes(int value) {
		// getBytes(1) gives {1,0,0,0}, lowest byte first.
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	public static int getInt(byte[] buf, int offset) {
		// offset counts from the start of the array; fewer than 4 bytes after it throws
		// IndexOutOfBoundsException.
		return wrap(buf).getInt(offset);
	}

	public static short getShort(byte[] buf, int offset) {
		return wrap(buf).getShort(offset);
	}

	public static float getFloat(byte[] buf, int offset) {
		return wrap(buf).getFloat(offset);
	}

	public static double getDouble(byte[] buf, int offset) {
		return wrap(buf).getDouble(offset);
	}

	private static ByteBuffer wrap(byte[] buf) {
		return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
	}
}
