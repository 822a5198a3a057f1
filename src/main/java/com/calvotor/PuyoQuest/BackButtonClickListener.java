/*
 * Handles a back-button click by passing the owner's callbackId to native code unless the owner is
 * destroyed, then disabling the button so later clicks are ignored.
 */
package com.calvotor.PuyoQuest;

import android.view.View;
import android.widget.ImageButton;

final class BackButtonClickListener implements View.OnClickListener{
    final UIWebView owner;

    BackButtonClickListener(UIWebView owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.destroyed == false) {
            owner.webview_callback_backButton_onClick(owner.callbackId);
        }
        ((ImageButton) view).setEnabled(false);
    }
}
