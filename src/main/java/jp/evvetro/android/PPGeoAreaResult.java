/*
 * Immutable, parcelable record of one geo area event: a session ID, start and last-update times, a
 * dwell time, an AT or LEFT status and the area involved. The Parcel constructor and writeToParcel
 * must handle these six fields in the same order, and CREATOR connects the two so a result can be
 * written to a Parcel and read back.
 */
package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * ユーザがジオエリアに「滞在した」「退出した」などの
 * <br>各種イベント情報を保持するクラス
 *
 *
 */
public class PPGeoAreaResult implements Parcelable {

    // ジオエリアイベントを区別するための一意のセッションID
    private final String geoAreaSessionID;
    // ジオエリアイベントの開始時刻
    private final Date startTime;
    // ジオエリアイベントの最終更新時刻
    private final Date lastUpdateTime;
    // ユーザの該当ジオエリアへの滞在時間
    private final long dwellTime;
    // ユーザの該当ジオエリアへのステータス
    private final PPGeoAreaResultStatus status;
    // ユーザが遷移したジオエリア
    private final PPGeoArea ppGeoArea;

    /**
     * Reads the six fields in exactly the order writeToParcel writes them; the readValue calls
     * pair with writeValue, which also carries null times, status or area through unchanged.
     */
    PPGeoAreaResult(Parcel src) {
        this.geoAreaSessionID = src.readString();
        this.startTime = (Date) src.readValue(Date.class.getClassLoader());
        this.lastUpdateTime = (Date) src.readValue(Date.class.getClassLoader());
        this.dwellTime = src.readLong();
        this.status = (PPGeoAreaResultStatus) src.readValue(PPGeoAreaResultStatus.class.getClassLoader());
        // writeValue stores a Parcelable with its class name, so this read rebuilds the concrete
        // subclass, such as a circle or a polygon, through that class's own CREATOR.
        this.ppGeoArea = (PPGeoArea) src.readValue(PPGeoArea.class.getClassLoader());
    }

    /**
     * コンストラクタ<br>
     *
     * @param geoAreaSessionID : ジオエリアセッションID
     * @param startTime        : セッション開始時刻
     * @param lastUpdateTime   : 最終更新時刻
     * @param dwellTime        : ジオエリア滞在時間
     * @param status           : 滞在状態
     * @param ppGeoArea        : 遷移したジオエリア
     */
    public PPGeoAreaResult(String geoAreaSessionID, Date startTime, Date lastUpdateTime,
                           long dwellTime,
                           PPGeoAreaResultStatus status,
                           PPGeoArea ppGeoArea) {
        // Values are stored as passed; the Date objects are the caller's own instances, shared
        // rather than copied.
        this.geoAreaSessionID = geoAreaSessionID;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.status = status;
        this.ppGeoArea = ppGeoArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ジオエリアへの滞在時間を返す
     *
     * @return 滞在時間
     */
    public long getDwellTime() {
        return this.dwellTime;
    }

    /**
     * ジオエリアイベントを区別するための一意のセッションID
     *
     * @return ジオエリアイベントを区別するための一意のセッションID
     */
    public String getGeoAreaSessionID() {
        return this.geoAreaSessionID;
    }

    /**
     * ジオエリアイベントの最終更新時刻を返す
     *
     * @return ジオエリアイベントの最終更新時刻
     */
    public Date getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * ユーザの現在の滞在ステータスを返す
     *
     * @return ユーザの現在の滞在ステータス
     */
    public PPGeoAreaResultStatus getStatus() {
        return this.status;
    }

    /**
     * ジオエリアイベントの開始時刻を返す
     *
     * @return ジオエリアイベントの開始時刻
     */
    public Date getStartTime() {
        return this.startTime;
    }

    /**
     * 遷移したジオエリアを返す
     *
     * @return 遷移したジオエリア
     */
    public PPGeoArea getPpGeoArea() {
        return this.ppGeoArea;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.geoAreaSessionID);
        dest.writeValue(this.startTime);
        dest.writeValue(this.lastUpdateTime);
        dest.writeLong(this.dwellTime);
        // The enum goes through writeValue like any other Serializable value and is read back as
        // the same constant.
        dest.writeValue(this.status);
        dest.writeValue(this.ppGeoArea);
    }

    public static final Parcelable.Creator<PPGeoAreaResult> CREATOR = new Parcelable.Creator<PPGeoAreaResult>() {
        @Override
        public PPGeoAreaResult createFromParcel(Parcel source) {
            return new PPGeoAreaResult(source);
        }

        @Override
        public PPGeoAreaResult[] newArray(int size) {
            return new PPGeoAreaResult[size];
        }
    };

    public enum PPGeoAreaResultStatus {
        // 該当エリア内
        PP_GEO_AREA_RESULT_STATUS_AT,
        // 該当エリアを退出した
        PP_GEO_AREA_RESULT_STATUS_LEFT;
    }
}
