/*
 * Parcelable ID-and-name pair for a geo area tag, also exposed through the PPTagInf interface. Its
 * interface tag ID is the geo area tag ID, and its target tag directory is a fixed string.
 */
package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDK 内部で使われるジオエリアタグの情報クラス
 *
 */
public class PPGeoAreaTag implements Parcelable, PPTagInf {

    // ジオエリアのタグID
    private final String geoAreaTagID;
    // ジオエリアのタグ名
    private final String geoAreaTagName;

    PPGeoAreaTag(Parcel src) {
        this.geoAreaTagID = src.readString();
        this.geoAreaTagName = src.readString();
    }

    public PPGeoAreaTag(String geoAreaTagID, String geoAreaTagName) {
        this.geoAreaTagID = geoAreaTagID;
        this.geoAreaTagName = geoAreaTagName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ジオエリアのタグID
     *
     * @return geoAreaTagID ジオエリアのタグID
     */
    public String getGeoAreaTagID() {
        return this.geoAreaTagID;
    }

    /**
     * @return geoAreaTagName ジオエリアのタグ名
     */
    public String getGeoAreaTagName() {
        return this.geoAreaTagName;
    }

    @Override
    public String getTagId() {
        // Delegates so the interface ID and the geo-area-specific getter always return the same
        // value.
        return this.getGeoAreaTagID();
    }
    
    @Override
    public String getTargetTagDir() {
        // Every geo area tag reports this same directory constant, whatever its ID or name.
        return "geoarea_tag_id";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID then name, matching the Parcel constructor; changing the order on only one side would
        // swap the two values when read back.
        dest.writeString(this.geoAreaTagID);
        dest.writeString(this.geoAreaTagName);
    }

    public static final Parcelable.Creator<PPGeoAreaTag> CREATOR = new Parcelable.Creator<PPGeoAreaTag>() {
        @Override
        public PPGeoAreaTag createFromParcel(Parcel source) {
            return new PPGeoAreaTag(source);
        }

        @Override
        public PPGeoAreaTag[] newArray(int size) {
            return new PPGeoAreaTag[size];
        }
    };

}
