/*
 * Writes a multipart/form-data body in this order: text fields, then each file part streamed from
 * its InputStream, then the closing boundary. The files list is filled from outside this class.
 * close releases the part streams, so it belongs after writeBody, which reads them. When Logger's
 * debug filter is on, field values and file paths are logged before anything is written.
 */
package jp.jalvevik.sdk.internal.http;

import jp.jalvevik.sdk.util.Logger;
import jp.jalvevik.sdk.util.StreamUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class MultipartWriter implements Closeable {

	ArrayList<FilePart> files = null;

	/**
	 * path is used only to derive the filename in the part header; the bytes come from stream.
	 */
	public static final class FilePart implements Closeable {
		String path = null;
		String fieldName = null;
		String contentType = null;
		InputStream stream = null;
		
		/**
		 * Writes the boundary, then Content-Disposition with the last path segment as filename,
		 * then Content-Type, a blank line, the raw bytes and a CRLF. For path "/tmp/a/photo.jpg"
		 * and field "image", the header reads name="image"; filename="photo.jpg".
		 */
		private void writePart(OutputStream output, String mark) throws IOException {
			File file = new File(path);
			
			output.write(("--" + mark + "\r\n").getBytes());
			output.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"").getBytes());
			output.write(("; filename=\"" + file.getName() + "\"").getBytes());
			output.write(("\r\n").getBytes());
			output.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes());
			StreamUtils.copy(stream, output);
			output.write("\r\n".getBytes());
		}
		
		@Override
		public final void close() throws IOException {
			// stream is cleared even when close throws, so the part cannot be written again
			// afterwards.
			try {
				stream.close();
			} finally {
				stream = null;
			}
		}
	}
	
	private int fileCount() {
		if (files == null) {
			return 0;
		}
		else {
			return files.size();
		}
	}
	
	/**
	 * mark is the boundary without its leading dashes. fields must be non-null: the logging branch
	 * checks it, but writeFields iterates it directly.
	 */
	public final void writeBody(OutputStream output, Map<String, String> fields, String mark) throws IOException {
		if (Logger.isFilterEnabled()) {
			if (fields != null) {
				for (Iterator<String> it = fields.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					String value = fields.get(key);
					Logger.logVerboseIf(true, key + " : " + value);
				}
			}
			if (files != null) {
				for (FilePart part : files) {
					Logger.logVerboseIf(true, "UPLOAD FILE:" + part.path);
					Logger.logVerboseIf(true, "CONTENT TYPEFILE:" + part.contentType);
				}
			}
		}
		
		// Fields come before any file part.
		writeFields(output, fields, mark);
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				FilePart part = files.get(i);
				File file = new File(part.path);
				
				output.write(("--" + mark + "\r\n").getBytes());
				output.write(("Content-Disposition: form-data; name=\"" + part.fieldName + "\"").getBytes());
				output.write(("; filename=\"" + file.getName() + "\"").getBytes());
				output.write(("\r\n").getBytes());
				output.write(("Content-Type: " + part.contentType + "\r\n\r\n").getBytes());
				// Copies until end of stream and leaves the stream open; close() releases it.
				StreamUtils.copy(part.stream, output);
				output.write("\r\n".getBytes());
			}
		}
		
		// The trailing "--" marks the final boundary and ends the body.
		output.write(("--" + mark + "--\r\n").getBytes());
	}

	@Override
	public final void close() {
		// Null parts are skipped. An IOException from one part is logged and the loop goes on, so
		// later streams still get closed.
		if (files != null) {
			for (FilePart part : files) {
				if (part == null) {
					continue;
				}
				try {
					part.close();
				} catch (IOException exception) {
					Logger.logDebug(exception.getMessage());
				}
			}
		}
	}
	
	/**
	 * Each field gets a boundary, a Content-Disposition without a filename, a blank line and the
	 * value bytes in the platform default charset. A null value throws at getBytes.
	 */
	private static void writeFields(OutputStream output, Map<String, String> fields, String mark) throws IOException {
		for (Iterator<String> it = fields.keySet().iterator(); it.hasNext();) {
			final String key = it.next();
			final String value = fields.get(key);
			
			output.write(("--" + mark + "\r\n").getBytes());
			output.write(("Content-Disposition: form-data; name=\"" + key + "\"").getBytes());
			output.write(("\r\n\r\n").getBytes());
			output.write(value.getBytes());
			output.write("\r\n".getBytes());
		}
	}
}
