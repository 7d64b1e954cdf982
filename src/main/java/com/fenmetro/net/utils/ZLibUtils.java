/*
 * Compresses and inflates whole byte arrays in memory, 1 KB at a time.
 */
package com.fenmetro.net.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib-format compression; data that is not zlib fails decompress with IllegalArgumentException.
 */
public class ZLibUtils {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		// finish() has been called, so the loop ends once all of the input is written out.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		// end() frees the native zlib memory right away.
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				// Zero output while zlib still needs input or a dictionary means the stream can
				// never finish; throwing here stops an endless loop.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("truncated zlib data");
				}
				out.write(buf, 0, count);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
