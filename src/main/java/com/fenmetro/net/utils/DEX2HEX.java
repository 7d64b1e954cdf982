/*
 * Writes ids in lower-case hex with no padding, so 255 gives "0xff".
 */
package com.fenmetro.net.utils;

public class DEX2HEX {

	/**
	 * The message id as hex text in the settings' form, e.g. 31 gives "0x1f".
	 */
	public static String dexMID2HexMId(int mid) {
		return "0x" + Integer.toHexString(mid);
	}
}
