package jp.evvetro.android;

import java.io.Serializable;

/**
 * Wi-Fiタグへの進入・滞在・離脱の情報です。
 */
public final class PPWifiTagVisit implements Serializable {
    private static final long serialVersionUID = 1L;
    private final PPWifiTag ppwifiTag;

    /**
     * Serializing a visit also writes its PPWifiTag, which must itself be serializable.
     */
    public PPWifiTagVisit(PPWifiTag _ppwifiTag) {
        ppwifiTag = _ppwifiTag;
    }

    public final PPWifiTag getPPWifiTag() {
        return ppwifiTag;
    }
}
