/*
 * Base for parcelable geo areas, holding the ID, name and tag list shared by every area.
 * Subclasses call the Parcel constructor and super.writeToParcel before handling their own fields,
 * so the shared fields always come first in the parcel.
 */
package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * SDK 内部の抽象クラス
 *
 */
public abstract class PPGeoArea implements Parcelable {

    // タグのリスト
    private final List<PPGeoAreaTag> tags;
    private final String geoAreaID;
    private final String geoAreaName;

    /**
     * Reads ID, tags and name in exactly the order writeToParcel writes them; changing only one
     * side misaligns every field read after it.
     */
    protected PPGeoArea(Parcel src) {
        this.geoAreaID = src.readString();
        this.tags = src.createTypedArrayList(PPGeoAreaTag.CREATOR);
        this.geoAreaName = src.readString();
    }

    public PPGeoArea(String geoAreaID, String geoAreaName, List<PPGeoAreaTag> tags) {
        this.geoAreaID = geoAreaID;
        this.tags = tags;
        this.geoAreaName = geoAreaName;
    }

    /**
     * @return the geoAreaID
     */
    public String getGeoAreaID() {
        return geoAreaID;
    }

    /**
     * @return the geoAreaName
     */
    public String getGeoAreaName() {
        return geoAreaName;
    }

    /**
     * @return the tags
     */
    public List<PPGeoAreaTag> getTags() {
        return tags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.geoAreaID);
        dest.writeTypedList(this.tags);
        dest.writeString(this.geoAreaName);
    }
}
