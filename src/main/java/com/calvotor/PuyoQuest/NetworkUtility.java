package com.calvotor.PuyoQuest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLConnection;

/**
 * Network checks for the download tasks.
 */
final class NetworkUtility {
	private NetworkUtility() {
	}

	/**
	 * Whether the current activity's device has a connected network.
	 */
	static boolean IsConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager)NativeActivitySmapBase.getCurrentActivity()
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	static boolean isGzipEncoded(URLConnection connection) {
		return "gzip".equalsIgnoreCase(connection.getContentEncoding());
	}
}
