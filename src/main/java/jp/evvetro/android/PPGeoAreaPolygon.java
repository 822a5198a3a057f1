/*
 * Polygon-shaped geo area: the base fields plus an ordered list of vertex Locations, written to a
 * Parcel after the base fields and rebuilt through CREATOR.
 */
package jp.evvetro.android;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * SDK 内部で使われるジオエリア(多角形系)のクラス
 *
 */
public class PPGeoAreaPolygon extends PPGeoArea {

    // ジオエリアの頂点リスト
    private final List<Location> apexLocationList;

    PPGeoAreaPolygon(Parcel src) {
        super(src);
        // createTypedArrayList pairs with writeTypedList below and rebuilds each vertex with
        // Location.CREATOR, keeping the vertex order across the parcel.
        this.apexLocationList = src.createTypedArrayList(Location.CREATOR);
    }

    public PPGeoAreaPolygon(String geoAreaID, String geoAreaName, List<PPGeoAreaTag> tags,
                            List<Location> apexLocationList) {
        super(geoAreaID, geoAreaName, tags);
        this.apexLocationList = apexLocationList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the apexLocationList
     */
    public List<Location> getApexLocationList() {
        return apexLocationList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.apexLocationList);
    }

    /**
     * Lets Parcel rebuild polygons through the package-private Parcel constructor and allocate
     * typed arrays of them.
     */
    public static final Parcelable.Creator<PPGeoAreaPolygon> CREATOR = new Parcelable.Creator<PPGeoAreaPolygon>() {
        @Override
        public PPGeoAreaPolygon createFromParcel(Parcel source) {
            return new PPGeoAreaPolygon(source);
        }

        @Override
        public PPGeoAreaPolygon[] newArray(int size) {
            return new PPGeoAreaPolygon[size];
        }
    };
}
