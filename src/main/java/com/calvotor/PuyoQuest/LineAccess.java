/*
 * Sends text by opening a URL through UIWebView.OpenURL, and checks whether the package named in
 * LINE_PACKAGE_NAME is installed.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.content.pm.PackageManager;

public class LineAccess {
	
	//LINEアプリのパッケージ名
	private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
	
	private Activity activity;
	
	/**
	 * コンストラクタ
	 * 
	 * @param activity アクティビティ
	 */
	public LineAccess(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * テキストメッセージを送信する
	 * 
	 * @param protocolHeader メッセージの前に付けるURL
	 * @param strText 送信メッセージ
	 */
	public void SendMessage(String protocolHeader, String strText) {
		try {
			// The text is URL-encoded as UTF-8 and appended to the header, so "a b" becomes "a+b".
			String strUrl = protocolHeader + java.net.URLEncoder.encode(strText, "UTF-8");
			UIWebView.OpenURL(activity, strUrl);
		}
		catch (java.io.UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * LINEアプリがインストールされているか？
	 * 
	 * @return trueならLINEアプリあり
	 */
	public boolean isAppInstalled() {
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// maps to false.
			activity.getPackageManager().getApplicationInfo(LINE_PACKAGE_NAME, PackageManager.GET_META_DATA );
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
			
	}

}
