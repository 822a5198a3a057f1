/*
 * The beacon counterpart of PPWifiVisit. It holds one observation of a beacon visit session: the
 * PPiBeacon, the RSSI, start and last-update times, the dwell time, the session ID and the phase.
 * All fields are final and set once in the constructor, and the getters are final.
 */
package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;

/**
 * beaconへの訪問セッション（Arrive〜Depart）を表現する為のクラスです。
 */
public final class PPiBeaconVisit implements Serializable {

	private static final long serialVersionUID = 1L;

	// プロパティ変数
    private final int rssi;
    private final PPiBeacon ppiBeacon;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final String beaconSessionID;
    private final PPiBeaconVisitStatus ppiBeaconVisitStatus;
	/**
	 * The dwell time is a boxed Long and may be null if null was passed in. In the constructor's
	 * parameter list it comes before the session ID, unlike the field order here.
	 */
	private final Long dwellTime;

    // status
    public enum PPiBeaconVisitStatus {
        PP_IBEACON_VISIT_STATUS_ARRIVE,
        PP_IBEACON_VISIT_STATUS_SIGHTING,
        PP_IBEACON_VISIT_STATUS_DEPART
    }
    
    // Constractor
    public PPiBeaconVisit (PPiBeacon _ppiBeacon, int _rssi, Date _startTime, Date _lastUpdateTime, Long _dwellTime,
            String _beaconSessionID, PPiBeaconVisitStatus _ppiBeaconVisitStatus) {
        ppiBeacon = _ppiBeacon;
        rssi = _rssi;
        // Both Date values are stored as the caller's own references, so later changes to them
        // show through the getters.
        startTime = _startTime;
        lastUpdateTime = _lastUpdateTime;
        beaconSessionID = _beaconSessionID;
        ppiBeaconVisitStatus = _ppiBeaconVisitStatus;
        dwellTime = _dwellTime;
    }


    // プロパティメソッド
    public final PPiBeacon getPPiBeacon() {
        return ppiBeacon;
    }
    public final int getRSSI() {
        return rssi;
    }
    public final Date getStartTime() {
        return startTime;
    }
    public final Date getLastUpdateTime() {
        return lastUpdateTime;
    }
    public final String getBeaconSessionID() {
        return beaconSessionID;
    }
    public final PPiBeaconVisitStatus getPPiBeaconVisitStatus() {
        return ppiBeaconVisitStatus;
    }
    public final Long getDwellTime() {
        return dwellTime;
    }
}
