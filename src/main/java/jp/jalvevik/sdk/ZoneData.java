/*
 * Parses one zone object from the delivery_zone response into its ad type and one id per network,
 * reading each id under that network's key string.
 */
package jp.jalvevik.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/* package */final class ZoneData {

	/* package */ZoneData(String zoneId, JSONObject data) throws JSONException {
		// setup member
		int videoAdsType = Integer.parseInt(data.getString("type"));
		// The type arrives as text and is matched by ordinal: "0" gives REWARD, "1" INTERSTITIAL,
		// "2" UNKNOWN. Any other number leaves adType null, and non-numeric text throws
		// NumberFormatException.
		for(AdsConfig.AdType t : AdsConfig.AdType.values()) {
			if (videoAdsType == t.ordinal()) {
				adType = t;
				break;
			}
		}

		this.zoneId = zoneId;
		// isNull is true for a missing key or a JSON null, so either case stores an empty string
		// instead of null.
		this.gpaId = !data.isNull(AdsConfig.AdNetworkKey.GPA.getKey()) ? data.getString(AdsConfig.AdNetworkKey.GPA.getKey()) : "";
		this.maioId = !data.isNull(AdsConfig.AdNetworkKey.MAIO.getKey()) ? data.getString(AdsConfig.AdNetworkKey.MAIO.getKey()) : "";
		this.nendId = !data.isNull(AdsConfig.AdNetworkKey.NEND.getKey()) ? data.getString(AdsConfig.AdNetworkKey.NEND.getKey()) : "";
		this.adColonyId = !data.isNull(AdsConfig.AdNetworkKey.ADCOLONY.getKey()) ? data.getString(AdsConfig.AdNetworkKey.ADCOLONY.getKey()) : "";
		this.appLovinId = !data.isNull(AdsConfig.AdNetworkKey.APPLOVIN.getKey()) ? data.getString(AdsConfig.AdNetworkKey.APPLOVIN.getKey()) : "";
	}
	/**
	 * ZoneId
	 */
	public final String zoneId;

	/**
	 * zoneにマッピングされたGlossomのID (無ければ"")
	 */
	public final String gpaId;

	/**
	 * zoneにマッピングされたMaioのID (無ければ"")
	 */
	public final String maioId;

	/**
	 * zoneにマッピングされたNendのID (無ければ"")
	 */
	public final String nendId;

	/**
	 * zoneにマッピングされたAdcolonyのID (無ければ"")
	 */
	public final String adColonyId;

	/**
	 * zoneにマッピングされたApplovinのID (無ければ"")
	 */
	public final String appLovinId;

	/**
	 * Interstitial:挿入 or Reward:リワード
	 */
	private AdsConfig.AdType adType;

	public final AdsConfig.AdType getAdType() {
		return this.adType;
	}
}
