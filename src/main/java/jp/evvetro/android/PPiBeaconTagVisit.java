/*
 * Wraps one beacon tag as a visit record that can be serialized; writing it out also needs the
 * held tag to be serializable, or serialization fails.
 */
package jp.evvetro.android;

import java.io.Serializable;

/**
 * ビーコンタグへの進入・滞在・離脱の情報です。
 */
public final class PPiBeaconTagVisit implements Serializable {
    private static final long serialVersionUID = 1L;
    private final PPiBeaconTag ppiBeaconTag;

    public PPiBeaconTagVisit(PPiBeaconTag _ppiBeaconTag) {
        ppiBeaconTag = _ppiBeaconTag;
    }

    public final PPiBeaconTag getPPiBeaconTag() {
        return ppiBeaconTag;
    }
}
