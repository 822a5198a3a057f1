/*
 * Reads a whole response body into a String decoded as UTF-8. It stores the text in the result
 * field inherited from ResponseHandler and sets hasResult.
 */
package jp.jalvevik.sdk.internal.http;

import jp.jalvevik.sdk.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public final class ResponseBodyHandler extends ResponseHandler<String> {
	private String charset = null;

	public ResponseBodyHandler() {
		this("UTF-8");
	}

	/**
	 * Private and called only by the no-argument constructor, so the charset here is always UTF-8.
	 */
	private ResponseBodyHandler(String charset) {
		this.charset = charset;
	}

	@Override
	public final void parse(InputStream stream) throws IOException {
		// hasResult stays false if reading throws partway.
		if (stream == null) {
			throw new NullPointerException("stream is null");
		}
		result = StreamUtils.readString(stream, charset);
		hasResult = true;
	}
}
