/*
 * Thin static wrappers over one log4j logger; Error formats only when arguments are given, so a
 * lone "%" passes through unchanged.
 */
package com.fenmetro.net.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Log {

	private static final Logger logger = LogManager.getLogger(Log.class);

	public static void Error(String format, Object... args) {
		logger.error(args.length == 0 ? format : String.format(format, args));
	}

	public static void Info(String message) {
		logger.info(message);
	}

	public static void Debug(String message) {
		logger.debug(message);
	}
}
