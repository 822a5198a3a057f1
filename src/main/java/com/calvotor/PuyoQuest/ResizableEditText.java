package com.calvotor.PuyoQuest;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

final class ResizableEditText extends EditText {
	int maxHeight = 128;
    private Rect visibleFrame = new Rect();

	public ResizableEditText(Context context) {
		super(context);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * Limits the height to maxHeight (128 px unless changed) and shrinks it when the keyboard
	 * covers the field. Example: top 500, visible bottom 560 gives diff -68, so the height is 60.
	 * The result can go to zero or below when the top is hidden.
	 */
	@Override
	protected final void onMeasure(
			int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		UIActivity activity = (UIActivity)getContext();
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final Rect visibleFrame = this.visibleFrame;
		final int maxHeight = this.maxHeight;
		// キーボードの表示も含める場合はDecorViewから取得
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		// キーボードを含めた表示範囲最下部と、editTextの最下部の差を算出
		int diff = visibleFrame.bottom - (this.getTop() + maxHeight);
		if(diff < 0) {
			setMeasuredDimension(width, maxHeight + diff);
		} else {
			setMeasuredDimension(width, maxHeight);
		}
	}
}
