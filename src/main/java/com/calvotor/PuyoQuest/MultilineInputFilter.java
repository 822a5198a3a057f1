/*
 * Filters text typed into a UITextView's edit field. When lineBreakMax is positive, it rejects a
 * lone newline once the line limit is reached and collapses triple newlines. Otherwise it strips
 * every line-break sequence. The result is returned as spanned text when the input was spanned,
 * and as a plain string otherwise.
 */
package com.calvotor.PuyoQuest;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

final class MultilineInputFilter implements InputFilter {
	private static final String TAG = "UITextViewFilter";

	private UITextView textView = null;

	public MultilineInputFilter(UITextView view) {
		textView = view;
	}

	@Override
	public final CharSequence filter(CharSequence source,
			int start, int end, Spanned dest, int dstart, int dend) {
		String sourceString = source.toString();
		String destString = dest.toString();
		// newString is the text the field would hold after the edit, with dest from dstart to dend
		// replaced by source.
		String newString = destString.substring(0, dstart) + source +
				destString.substring(dend);

		if (textView.lineBreakMax > 0) {
			if (sourceString.compareTo("\n") == 0) {
				// Returning an empty string drops the inserted newline once the field already has
				// lineBreakMax lines or more.
				if (textView.editText.getLineCount() >= textView.lineBreakMax) {
					return "";
				}
			}
            if (newString.indexOf("\n\n\n") == -1) {
                sourceString = source.toString();
            } else {
                // The check uses the whole resulting text, but only the inserted text is
                // rewritten. Repeating the replace turns four newlines into three and then into
                // two.
                do {
                    sourceString = sourceString.replaceAll("\n\n\n", "\n\n");
                } while (sourceString.indexOf("\n\n\n") != -1);
            }
		} else {
            // マルチラインでない場合、改行コードを除去
			sourceString = sourceString.replaceAll("(\\r\\n|\\n\\r|\\n|\\r)", "");
		}
		if (source instanceof Spanned) {
			final SpannableString spannableString = new SpannableString(sourceString);
			try {
				// Spans from source are copied onto the filtered text starting at offset 0, and a
				// failure here leaves the text without spans.
				TextUtils.copySpansFrom((Spanned)source, start, end, null, spannableString, 0);
			} catch (Exception e) {
				new StringBuilder("Exception copySpansFrom ").append(e.toString());
			}

			return spannableString;
		} else {
			return sourceString;
		}
	}
}
