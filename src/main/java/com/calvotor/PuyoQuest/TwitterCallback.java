/*
 * Exchanges the OAuth verifier from a callback Uri for a twitter4j access token on a background
 * thread. It uses the Twitter client and request token held in static fields of
 * NativeActivitySmap.
 */
package com.calvotor.PuyoQuest;

import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterCallback extends AsyncTask<Uri, Object, AccessToken>
{
	private static final String CALLBACK_PATH = "twitter_call_back";
	private static final String OAUTH_VERIFIER_PARAM = "oauth_verifier"; 

	private void deliverResult(AccessToken accessToken)
	{
		super.onPostExecute(accessToken);
	}

	/**
	 * Reads only the first Uri. A missing or empty verifier, or a TwitterException, yields null.
	 */
	private static AccessToken getAccessToken(Uri[] uris)
	{
		String verifier = uris[0].getQueryParameter(OAUTH_VERIFIER_PARAM);
		AccessToken accessToken = null;
		if ((verifier != null) && (verifier.compareTo("") != 0))
			try
			{
				accessToken = NativeActivitySmap.twitter.getOAuthAccessToken(NativeActivitySmap.requestToken,verifier);
			}
			catch(TwitterException e)
			{
				DebugLog.logException(e);
			}
		return accessToken;
	}

	/**
	 * Runs on the UI thread after doInBackground and passes the token, possibly null, to
	 * AsyncTask's own implementation.
	 */
	protected void onPostExecute(AccessToken accessToken)
	{
		deliverResult(accessToken);
	}
	
	/**
	 * execute must be given at least one Uri; with none, uris[0] throws
	 * ArrayIndexOutOfBoundsException on the worker thread.
	 */
	@Override protected AccessToken doInBackground(Uri... params){
	   return getAccessToken(params);
	}
}
