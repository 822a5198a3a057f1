/*
 * Holds a push notice's fields as plain strings, each null until set; NotificationDispatcher reads
 * them to build the notification and its tap extras.
 */
package jp.evvetro.android.notification;

/**
 * A PP push notification: its notice id, title, message and the URL its tap opens.
 */
public final class NotificationPayload {
    /**
     * Kept as text; NotificationDispatcher parses it as a long and uses -1 when it is not a
     * number.
     */
    private String noticeId;
    private String title;
    private String message;
    private String url;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
