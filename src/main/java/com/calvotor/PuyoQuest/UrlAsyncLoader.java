/*
 * Holds an activity, URL and callback ID; each Start call creates a new AsyncLoaderTask for the
 * activity and ID on the UI thread and executes it with the URL.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;

@KeepName
public class UrlAsyncLoader
{
	private static final String logTag = "UrlAsyncLoader";

	@KeepName
	public UrlAsyncLoader(Activity activity , String url , int callbackId )
	{
		this.activity = activity;
		this.url = url;
		this.callbackId = callbackId;
	}
	
	/** 開始 **/
	@KeepName
	public void Start()
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AsyncLoaderTask loader = new AsyncLoaderTask(activity, callbackId);
				loader.execute(url);
			}
		});
	}
	
	private Activity activity = null;
	private String url = null;
	private int callbackId = 0;
}
