/*
 * Stand-in for the PP SDK's tap reporter, which tells the PP server (that can't be had here) that
 * a notification was opened. It keeps, in order, the reports it would have sent.
 */
package jp.evvetro.android.obfuscated.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NotificationPoster {
    private static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

    private NotificationPoster() {
    }

    public static void postNotification(Context context, String receiver, String title, String message) {
        POSTED.add(receiver + "|" + title + "|" + message);
    }

    /** The reports so far as "notice id|title|message", oldest first. */
    public static List<String> posted() {
        return new ArrayList<String>(POSTED);
    }
}
