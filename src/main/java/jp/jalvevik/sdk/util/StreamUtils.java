/*
 * Stream helpers: one reads a whole stream as text, the other copies bytes from one stream to
 * another until end of input. Both use 8192-element buffers.
 */
package jp.jalvevik.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class StreamUtils {

	public static String readString(InputStream stream, String charset) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream is null");
		}
		
		// A null or empty charset falls back to UTF-8. An unknown name makes InputStreamReader
		// throw UnsupportedEncodingException.
		if (charset == null || charset.isEmpty()) {
			charset = "UTF-8";
		}
		
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(stream, charset));
			int delta = 0;
			final char[] buffer = new char[8192];
			while ((delta = reader.read(buffer)) >= 0) {
				sb.append(buffer, 0, delta);
			}
		} finally {
			// Closing the reader also closes the caller's stream.
			if (reader != null) {
				reader.close();
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Neither stream is closed or flushed here; the caller owns both.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		if (input == null || output == null) {
			throw new NullPointerException("input or output stream is null");
		}
		
		byte[] buffer = new byte[8192];
		int delta = 0;
		// read returns -1 only at end of stream. A zero-length read just loops again.
		while ((delta = input.read(buffer)) >= 0) {
			output.write(buffer, 0, delta);
		}
	}
}
