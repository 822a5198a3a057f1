package com.calvotor.PuyoQuest;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Returning null tells Android to accept the input unchanged.
 */
final class PassThroughInputFilter implements InputFilter {
	@Override
	public final CharSequence filter(CharSequence source,
			int start, int end, Spanned dest, int dstart, int dend) {
		return null;
	}
}
