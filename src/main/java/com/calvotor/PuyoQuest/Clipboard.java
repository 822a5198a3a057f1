package com.calvotor.PuyoQuest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The system clipboard for the engine, as plain text.
 */
@KeepName
public class Clipboard {
	private final Context context;
	private final ClipboardManager clipboardManager;

	public Clipboard(Context context) {
		this.context = context;
		this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@KeepName
	public void SetText(String text) {
		clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Returns "" when the clipboard is empty.
	 */
	@KeepName
	public String GetText() {
		ClipData clip = clipboardManager.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}
}
