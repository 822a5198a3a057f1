package com.calvotor.PuyoQuest;

import android.content.Context;

import java.net.HttpURLConnection;

final class AuthHttpTask extends HttpTask {
	public AuthHttpTask(
			Context context, final String urlString, int id,
			boolean compress, String authorization) {
		super(context, urlString, id, compress, false);
		this.authorization = authorization;
	}

	@Override
	final HttpURLConnection prepareConnection(final HttpURLConnection connection) {
        // Both headers are set on the connection that was passed in, and that same object is
        // returned.
        connection.setRequestProperty(AUTH_HEADER, authorization);
        connection.setRequestProperty(ACCEPT_HEADER, ACCEPT_ALL);
        return connection;
    }

	private String authorization;

	private final String AUTH_HEADER = "Authorization";
	private final String ACCEPT_HEADER = "Accept";
	private final String ACCEPT_ALL = "*/*";
}
