package com.calvotor.PuyoQuest;

import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterCallback extends AsyncTask<Uri, Object, AccessToken>
{
	private static final String CALLBACK_PATH = "twitter_call_back";
	private static final String OAUTH_VERIFIER_PARAM = "oauth_verifier"; 

	private void deliverResult(AccessToken paramAccessToken)
	{
		super.onPostExecute(paramAccessToken);
	}

	private static AccessToken getAccessToken(Uri[] uris)
	{
		// Only uris[0] is read. A missing or empty verifier returns null without calling the
		// network.
		String str = uris[0].getQueryParameter(OAUTH_VERIFIER_PARAM);
		AccessToken localAccessToken = null;
		if ((str != null) && (str.compareTo("") != 0))
			try
			{
				// Depends on the static twitter and requestToken fields having been set by the
				// earlier request-token step.
				localAccessToken = NativeActivitySmap.twitter.getOAuthAccessToken(NativeActivitySmap.requestToken,str);
			}
			catch(TwitterException localTwitterException)
			{
				DebugLog.logException(localTwitterException);
			}
		return localAccessToken;
	}

	protected void onPostExecute(AccessToken paramAccessToken)
	{
		deliverResult(paramAccessToken);
	}
	
	@Override protected AccessToken doInBackground(Uri... params){
	   return getAccessToken(params);
	}
}
