/*
 * WebView that still runs the base touch handling but always reports each touch event as consumed.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

final class NoTouchWebView extends WebView {
	public NoTouchWebView(Context context) {
		super(context);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
