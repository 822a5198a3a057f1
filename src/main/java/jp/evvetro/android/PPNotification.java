package jp.evvetro.android;

/**
 * プッシュ通知の情報を保持するクラスです。
 *
 */
public class PPNotification {

    /**
     * プッシュ通知のヘッダー
     */
    private String title;
    /**
     * プッシュ通知のメッセージ
     */
    private String message;
    /**
     * プッシュ通知のID
     */
    private String notificationId;
    /**
     * ログ出力や効果測定として利用可能な、プッシュ通知の付属情報
     */
    private String extraData;
    /**
     * プッシュ通知に紐づくリンク先
     */
    private String url;
    /**
     * プッシュ通知表示開始日付
     */
    private String startDate;
    /**
     * プッシュ通知表示終了日付
     */
    private String endDate;

    /**
     * プッシュ通知の情報を保持するクラスです。
     *
     * @param notificationId プッシュ通知のID
     * @param extraData      ログ出力や効果測定として利用可能なプッシュ通知の付属情報
     * @param startDate      プッシュ通知表示開始日付
     * @param endDate        プッシュ通知表示終了日付
     */
    public PPNotification(String notificationId, String extraData, String startDate, String endDate) {
        // Title, message and url are not set here and stay null until their setters are called.
        this.notificationId = notificationId;
        this.extraData = extraData;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * プッシュ通知表示終了日付を取得
     *
     * @return プッシュ通知表示終了日付
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * ログ出力や効果測定として利用可能なプッシュ通知の付属情報を取得
     *
     * @return ログ出力や効果測定として利用可能なプッシュ通知の付属情報
     */
    public String getExtraData() {
        return extraData;
    }

    /**
     * プッシュ通知のメッセージを取得
     *
     * @return プッシュ通知メッセージ
     */
    public String getMessage() {
        return message;
    }

    /**
     * プッシュ通知のIDを取得
     *
     * @return プッシュ通知ID
     */
    public String getNotificationId() {
        return notificationId;
    }

    /**
     * プッシュ通知表示開始日付を取得
     *
     * @return プッシュ通知表示開始日付
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * プッシュ通知のヘッダーを取得
     *
     * @return プッシュ通知ヘッダー
     */
    public String getTitle() {
        return title;
    }

    /**
     * プッシュ通知に紐づくリンク先を取得
     *
     * @return プッシュ通知に紐づくリンク先
     */
    public String getUrl() {
        return url;
    }

    /**
     * プッシュ通知表示終了日付を設定
     *
     * @param endDate プッシュ通知表示終了日付
     */
    public void setEndDate(String endDate) {
        // Dates are held as plain strings. They are never parsed or checked against each other.
        this.endDate = endDate;
    }

    /**
     * ログ出力や効果測定として利用可能なプッシュ通知の付属情報を設定
     *
     * @param extraData ログ出力や効果測定として利用可能なプッシュ通知の付属情報
     */
    public void setExtraData(String extraData) {
        // Every setter overwrites the field without any check, and null is accepted.
        this.extraData = extraData;
    }

    /**
     * プッシュ通知のメッセージを設定
     *
     * @param message プッシュ通知のメッセージ
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * プッシュ通知のIDを設定
     *
     * @param notificationId プッシュ通知のID
     */
    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * プッシュ通知表示開始日付を設定
     *
     * @param startDate プッシュ通知表示開始日付
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * プッシュ通知のヘッダーを設定
     *
     * @param title プッシュ通知のヘッダー
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * プッシュ通知に紐づくリンク先を設定
     *
     * @param url プッシュ通知に紐づくリンク先
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
