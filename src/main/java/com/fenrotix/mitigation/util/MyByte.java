package com.fenrotix.mitigation.util;

public class MyByte {

	/**
	 * The byte read as unsigned: 0x89 gives 137, not -119.
	 */
	public static int toUnsignedInt(byte x) {
		return x & 0xff;
	}
}
