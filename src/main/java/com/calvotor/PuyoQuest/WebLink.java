package com.calvotor.PuyoQuest;

public class WebLink {
    final static String NATIVE_PREFIX = "native://";

    // Cuts the leading prefix only before passing the rest to native code.
    boolean handleNativeUrl(String url) {
        boolean handled = false;
        if (url.startsWith(WebLink.NATIVE_PREFIX)) {
            native_callback_web_link(url.substring(WebLink.NATIVE_PREFIX.length()));
            handled = true;
        }
        return handled;
    }

    native void native_callback_web_link(String url);

}
