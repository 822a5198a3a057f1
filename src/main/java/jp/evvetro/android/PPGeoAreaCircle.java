/*
 * Circle-shaped geo area: the base fields plus a center Location and an integer radius, written to
 * a Parcel after the base fields and rebuilt through CREATOR.
 */
package jp.evvetro.android;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * SDK 内部で使われるジオエリア(円系)のクラス
 *
 */
public class PPGeoAreaCircle extends PPGeoArea {

    // ジオエリアの緯度経度
    private final Location geoAreaLocation;
    // ジオエリアの半径
    private final int radius;

    /**
     * Must run after super(src) and read in the same order writeToParcel writes: center first,
     * then radius.
     */
    PPGeoAreaCircle(Parcel src) {
        super(src);
        // readValue pairs with the writeValue call below, which records the value's type, so a
        // null center comes back as null.
        this.geoAreaLocation = (Location) src.readValue(Location.class.getClassLoader());
        this.radius = src.readInt();
    }

    public PPGeoAreaCircle(String geoAreaID, String geoAreaName, List<PPGeoAreaTag> tags,
                           Location geoAreaLocation, int radius) {
        super(geoAreaID, geoAreaName, tags);
        this.geoAreaLocation = geoAreaLocation;
        this.radius = radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the geoAreaLocation
     */
    public Location getGeoAreaLocation() {
        return geoAreaLocation;
    }

    /**
     * @return the radius
     */
    public int getRadius() {
        return radius;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.geoAreaLocation);
        dest.writeInt(this.radius);
    }

    /**
     * Lets Parcel rebuild circles through the package-private Parcel constructor and allocate
     * typed arrays of them.
     */
    public static final Parcelable.Creator<PPGeoAreaCircle> CREATOR = new Parcelable.Creator<PPGeoAreaCircle>() {
        @Override
        public PPGeoAreaCircle createFromParcel(Parcel source) {
            return new PPGeoAreaCircle(source);
        }

        @Override
        public PPGeoAreaCircle[] newArray(int size) {
            return new PPGeoAreaCircle[size];
        }
    };
}
