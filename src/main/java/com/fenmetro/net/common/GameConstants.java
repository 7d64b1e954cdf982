/*
 * Shared constants: byte flags for boolean and gender values, and durations counted in
 * milliseconds.
 */
package com.fenmetro.net.common;

public interface GameConstants {
	static final byte TRUE = 1;
	static final byte FALSE = 0;
	
	static final byte MAN = 0;
	static final byte WOMAN = 1;
	
	public static final long MILLISECOND = 1;
	public static final long SECOND = 1000 * MILLISECOND;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOURR = 60 * MINUTE;
	public static final long DAY = 24 * HOURR;
	/**
	 * Ten minutes, which is 600,000 ms.
	 */
	public static final long KICK_TIME = 10 * MINUTE;
	/**
	 * One hour, which is 3,600,000 ms.
	 */
	public static final long CLEAN_USER_INFO_TIME = 1 * HOURR;
}
