/*
 * Beacon subclass built from a product number, a name, raw tag records and a battery level. Its
 * beacon ID is the product number. Its tag records are converted once, at construction, into the
 * PPiBeaconTag list that getTags returns.
 */
package jp.evvetro.android;

import java.util.List;

import jp.evvetro.android.obfuscated.d.TagConverter;
import jp.evvetro.android.obfuscated.l.TagRecord;

/**
 * profile passportビーコンクラス
 *
 */
public final class PPPPBeacon extends PPiBeacon {

    private static final long serialVersionUID = 1L;

    /**
     * ビーコン名
     */
    private final String name;
    /**
     * 残電池容量
     */
    private final int remainingBattery;
    /**
     * 製品番号
     */
    private final String productNo;
    /**
     * タグ情報
     */
    private final List<PPiBeaconTag> tags;

    public PPPPBeacon(String productNo, String name, List<TagRecord> tags, int remainingBattery) {
        super();
        if (tags != null) {
            // A non-null list is converted through TagConverter into PPiBeaconTag entries before
            // being stored.
            this.tags = TagConverter.toBeaconTags(tags);
        } else {
            // A null record list stays null instead of becoming an empty list, so callers of
            // getTags must handle null.
            this.tags = null;
        }
        this.remainingBattery = remainingBattery;
        this.productNo = productNo;
        this.name = name;
    }

    /**
     * 残バッテリー量を文字列に変換して返却
     *
     * @return 残電池容量
     */
    public String getBatteryStr() {
        // Decimal text of the stored battery value, so 85 becomes "85".
        return String.valueOf(this.remainingBattery);
    }

    /**
     * @return 製品番号
     */
    @Override
    public String getBeaconID() {
        // Returns the same value as getProductNo; BeaconEventListener puts this product number
        // into its messages as the beacon ID.
        return this.productNo;
    }

    /**
     * @return ビーコン名
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * @return 製品番号
     */
    public String getProductNo() {
        return this.productNo;
    }

    /**
     * @return タグ
     */
    @Override
    public List<PPiBeaconTag> getTags() {
        return tags;
    }

}
