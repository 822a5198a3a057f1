/*
 * Swaps the back button's image on touch: the owner's pressed bitmap on ACTION_DOWN, its normal
 * bitmap on ACTION_UP or ACTION_OUTSIDE.
 */
package com.calvotor.PuyoQuest;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class BackButtonTouchListener implements View.OnTouchListener{
    final UIWebView owner;

    BackButtonTouchListener(UIWebView owner){
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view,
            MotionEvent event) {
        ImageButton button;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            button = (ImageButton) view;
            button.setImageBitmap(owner.pressedBitmap);
            break;
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP:
            button = (ImageButton) view;
            button.setImageBitmap(owner.normalBitmap);
            break;
        }
        // Returning false leaves the event unconsumed, so the button's own handling and its click
        // listener still run.
        return false;
    }
}
