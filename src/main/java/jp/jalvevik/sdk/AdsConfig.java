/*
 * Holds, as one shared instance, the connect response parsed into a media id per network, an
 * ordered list of network keys and per-zone id mappings. createDataList must run first: it fills
 * the media ids and the key list from the media array, and it builds ZoneData entries for the
 * requested zone ids. getMediaType reads the key at the mediaCount cursor, and addMediaCount moves
 * that cursor forward so callers can step through the networks in server order. getDataFromZoneId
 * searches the built zones by one chosen id column.
 */
package jp.jalvevik.sdk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各広告ネットワークのzoneIdを保持するためのクラス
*/
public final class AdsConfig {
	/**
	 * 動画広告bundleで使用する広告種類
	 */            
	enum AdNetworkKey {
		/**
		 * Each constant carries the lowercase string that is compared against the server's network
		 * key; ZoneData also uses that string as the field name to read from each zone object.
		 */
		GPA("gpa"),
		MAIO("maio"),
		NEND("nend"),
		ADCOLONY("adcolony"),
		APPLOVIN("applovin"),
		UNKNOWN("unknown"),
		NONE("none");

		private final String key;
		AdNetworkKey(String key) {
			this.key = key;
		}
		public final String getKey() {
			return this.key;
		}
	}

	/**
	 * 動画広告の種類
	 */
	enum AdType {
		/**
		 * Order matters: ZoneData maps the numeric zone type by ordinal, so 0 is REWARD, 1 is
		 * INTERSTITIAL and 2 is UNKNOWN; reordering these changes how every zone is read.
		 */
		REWARD,
		INTERSTITIAL,
		UNKNOWN
	}

	/**
	 * Selects the ZoneData id column that getDataFromZoneId compares against; JALVEVIK compares
	 * the zone id itself.
	 */
	enum ZoneLookupType {
		GPA,
		MAIO,
		NEND,
		ADCOLONY,
		APPLOVIN,
		JALVEVIK
	}

	/**
	 * *ネットワーククラスのインスタンス。シングルトンを適用しています。
	 */
	private static AdsConfig instance = null;

	/**
	 * 広告媒体PublisherID
	 */
	private String appId = null;

	/**
	 * maioのmedia_idを格納
	 */
	private String maioId = null;

	/**
	 * glossomのmedia_idを格納
	 */
	private String gpaId = null;

	/**
	 * nendのmedia_idを格納
	 */
	private String nendId = null;

	/**
	 * adcolonyのmedia_idを格納
	 */
	private String adColonyId = null;

	/**
	 * appLovinのmedia_idを格納
	 */
	private String appLovinId = null;

	/**
	 * mediaTypesの参照位置 (広告ネットワークのmediaTypeを順に参照する)
	 */
	private int mediaCount = 0;
	/**
	 * Slot i holds the network key of media entry i in server order, including keys that no
	 * constant matches; null until createDataList runs, which getMediaType reports as NONE.
	 */
	private SparseArray<String> mediaTypes = null;
	/**
	 * Zones built for the requested ids that the response contains, in request order; null before
	 * createDataList.
	 */
	private List<ZoneData> zones = null;

	/**
	 * 動画広告connect情報保持クラス。
	 * ここにzoneId情報を保持する。
	 */
	private AdsConfig() {
	}

	/**
	 * AdsConfigクラスのインスタンスを取得する。
	 * @return AdsConfigクラスのインスタンス
	 */
	public synchronized static AdsConfig getInstance() {
		if (AdsConfig.instance == null) {
			AdsConfig.instance = new AdsConfig();
		}
		return AdsConfig.instance;
	}

	/**
	 * mediaTypeのcountをインクリメントする。
	 */
	public void addMediaCount() {
		mediaCount++;
	}

	/**
	 * zone data listを作成する
	 * @param publisherId
	 * @param zoneIds
	 * @param media
	 * @param zone
	 * @throws JSONException
	 */
	public void createDataList(String publisherId, List<String> zoneIds, JSONArray media, JSONObject zone) throws JSONException {
		this.appId = publisherId;

		// mediaに対して広告を持っているかのチェックを行う
		mediaTypes = new SparseArray<String>();
		// A later entry with the same network key overwrites the earlier media id, and an entry
		// whose key matches no constant still takes a slot in mediaTypes. A missing
		// video_adnet_key throws JSONException; media_id is read only for matched keys.
		for (int i = 0; i < media.length(); i++){
			JSONObject adObj = media.getJSONObject(i);
			if (adObj.getString("video_adnet_key").equals(AdNetworkKey.GPA.getKey())) { 
				gpaId = adObj.getString("media_id");
			}
			else if (adObj.getString("video_adnet_key").equals(AdNetworkKey.MAIO.getKey())) {
				maioId = adObj.getString("media_id");
			}
			else if (adObj.getString("video_adnet_key").equals(AdNetworkKey.NEND.getKey())) {
				nendId = adObj.getString("media_id");
			}
			else if (adObj.getString("video_adnet_key").equals(AdNetworkKey.ADCOLONY.getKey())) {
				adColonyId = adObj.getString("media_id");
			}
			else if (adObj.getString("video_adnet_key").equals(AdNetworkKey.APPLOVIN.getKey())) {
				appLovinId = adObj.getString("media_id");
			}
			this.mediaTypes.put(i, adObj.getString("video_adnet_key"));
		}

		// zoneに対して広告をもっているかチェック
		zones = new ArrayList<ZoneData>();
		// Requested ids absent from the zone object are skipped, so the list can be shorter than
		// zoneIds; an id listed twice yields two entries.
		for (int i = 0; i < zoneIds.size(); i++) {
			if (zone.has(zoneIds.get(i))) {
				ZoneData data = new ZoneData(zoneIds.get(i), zone.getJSONObject(zoneIds.get(i)));
				zones.add(data);
			}
		}
	}

	/**
	 * ZoneDataの取得
	 * @param adId 広告ID
	 * @param type 広告種類
	 * @return ZoneData オブジェクト
	 */
	public ZoneData getDataFromZoneId(String adId, AdsConfig.ZoneLookupType type)
	{
		// zones and adId must be non-null, so createDataList has to run first; each case scans in
		// order, the first zone whose chosen column equals adId wins, and -1 means no match.
		int index = -1;

		switch (type) {
		case GPA:
			for (int i = 0; i < zones.size(); i++) {
				if (adId.equals(zones.get(i).gpaId)) {
					index = i;
					break;
				}
			}
			break;
		case MAIO:
			for (int i = 0; i < zones.size(); i++) {
				if (adId.equals(zones.get(i).maioId)) {
					index = i;
					break;
				}
			}
			break;
		case NEND:
			for (int i = 0; i < zones.size(); i++) {
				if (adId.equals(zones.get(i).nendId)) {
					index = i;
					break;
				}
			}
			break;
		case ADCOLONY:
			for (int i = 0; i < zones.size(); i++) {
				if (adId.equals(zones.get(i).adColonyId)) {
					index = i;
					break;
				}
			}
			break;
		case APPLOVIN:
			for (int i = 0; i < zones.size(); i++) {
				if (adId.equals(zones.get(i).appLovinId)) {
					index = i;
					break;
				}
			}
			break;
		case JALVEVIK:
			for (int i = 0; i < zones.size(); i++) {
				if (adId.equals(zones.get(i).zoneId)) {
					index = i;
					break;
				}
			}
			break;
		}
		if (index == -1) return null;
		return zones.get(index);
	}

	/**
	 * 現在の設定した広告媒体TypeをEnum型で取得
	 * @return AdsConfig.AdNetworkKey
	 */
	public AdsConfig.AdNetworkKey getMediaType() {
		// mediaの利用がない -> none
		if (mediaTypes == null) {
			return AdsConfig.AdNetworkKey.NONE;
		}

		// 各媒体で玉がない場合。
		if (mediaTypes.size() <= mediaCount) { 
			return AdsConfig.AdNetworkKey.NONE;
		}

		// mediaCountに紐づくkeyがあればそのkeyを返す
		for (AdsConfig.AdNetworkKey key: AdsConfig.AdNetworkKey.values()) {
			if (key.getKey().equals(this.mediaTypes.get(mediaCount))) {
				return key;
			}
		}

		return AdsConfig.AdNetworkKey.UNKNOWN;
	}

	/**
	 * 作成済みのZoneDataのListを返す
	 * @return 取得したZoneDataのList
	 */
	public List<ZoneData> getJalveVikDataList() {
		return zones;
	}

	/**
	 * PublisherIDを取り出す
	 * @return PublisherID
	 */
	public String getVideoAdsAppId() {
		return this.appId;
	}

	/**
	 * Maioのmedia_idを返す。
	 * 存在しない場合は、nullを返す。
	 * @return maioのmedia_id
	 */
	public String getVideoAdsMaioId() {
		return this.maioId;
	}

	/**
	 * Glossomのmedia_idを返す。
	 * 存在しない場合は、nullを返す。
	 * @return glossomのmedia_id
	 */
	public String getVideoAdsGpaId() {
		return this.gpaId;
	}

	/**
	 * Nendのmedia_idを返す。
	 * 存在しない場合は、nullを返す。
	 * @return nendのmedia_id
	 */
	public String getVideoAdsNendId() {
		return this.nendId;
	}

	/**
	 * adcolonyのmedia_idを返す。
	 * 存在しない場合は、nullを返す。
	 * @return adcolonyのmedia_id
	 */
	public String getVideoAdsAdColonyId() {
		return this.adColonyId;
	}

	/**
	 * applovinのmedia_idを返す。
	 * 存在しない場合は、nullを返す。
	 * @return applovinのmedia_id
	 */
	public String getVideoAdsAppLovinId() {
		return this.appLovinId;
	}
}
