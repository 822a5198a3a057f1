/*
 * Receives beacon and beacon-tag callbacks from the SDK receiver base class and keeps one static,
 * process-wide list of the names of tags of kind "p" that the device is currently inside. Tag
 * arrive and tag sighting callbacks add a name once, and tag depart removes it; plain beacon
 * callbacks only build a message string and leave the list alone. BeaconManager reads a snapshot
 * through getBeaconTagNames and empties the list through clearBeaconTags. Every read and write of
 * the list goes through LOCK, so callbacks and readers may run on different threads.
 */
package com.calvotor.PuyoQuest.beacon;

import android.content.Context;

import com.calvotor.PuyoQuest.KeepName;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.tasks.PPSdkApiReceiver;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;

/**
 * PPBeaconListenerクラス継承
 * ビーコンタグの変化に対応してリスナーを呼び出すコンテキストに登録され利用される。
 * ビーコンタグ情報を管理する
 *
 */
@KeepName
public class BeaconEventListener extends PPSdkApiReceiver {

	// デバッグログ用TAG:
	private static final String TAG = "BeaconEventListener";

	// 登録されているタグ名リスト:
	private static final Object LOCK = new Object();
	/**
	 * Holds each tag name at most once, because every add is guarded by a contains check; being
	 * static, it is shared by all listener instances and managers.
	 */
	private static List<String> beaconTagNames = new ArrayList<String>();

	/**
	 * 登録されているタグ名リストを初期化する.
	 */
	public static synchronized void clearBeaconTags(){
		synchronized (LOCK) {
			beaconTagNames.clear();
		}
	}

	/**
	 * 登録されているタグ名リストを取得する.
	 *
	 * @return 登録されているタグ名リスト (a copy taken under the writers' lock)
	 */
	public static synchronized List<String> getBeaconTagNames() {
		synchronized (LOCK) {
			// Returns a new list so the caller can iterate or convert it without holding LOCK and
			// without seeing later callback changes; with nothing registered it is simply empty.
			return new ArrayList<String>(beaconTagNames);
		}
	}

	@Override
	public void onBeaconArrive(Context context, PPiBeaconVisit visit) {
		if (visit != null) {
			PPPPBeacon ppBeacon = null;
			PPiBeacon beacon = visit.getPPiBeacon();
			// Only beacons of this concrete type are cast to read their ID and name; any other
			// PPiBeacon type falls into the unsupported branch.
			if (beacon instanceof PPPPBeacon) {
				ppBeacon = (PPPPBeacon)beacon;
				String msg = "ビーコン進入(ID:" + ppBeacon.getBeaconID() + " Name:" + ppBeacon.getName() + ")";
			} else {
				String msg = "Unsupported beacon arrive( ID:" + beacon.getBeaconID() + ", Name:" + beacon.getName() + ")";
			}
		}
	}

	@Override
	public void onBeaconDepart(Context context, PPiBeaconVisit visit) {
		if (visit != null) {
			PPPPBeacon ppBeacon = null;
			PPiBeacon beacon = visit.getPPiBeacon();
			if (beacon instanceof PPPPBeacon) {
				ppBeacon = (PPPPBeacon)beacon;
				String msg = "ビーコン離脱(ID:" + ppBeacon.getBeaconID() + " Name:" + ppBeacon.getName() + ")";
			} else {
				String msg = "Unsupported beacon depart( ID:" + beacon.getBeaconID() + ", Name:" + beacon.getName() + ")";
			}
		}
	}

	@Override
	public void onBeaconSighting(Context context, PPiBeaconVisit visit) {
		if (visit != null) {
			PPiBeacon beacon = visit.getPPiBeacon();
			if (!(beacon instanceof PPPPBeacon)) {
				String msg = "Unsupported beacon sighting( ID:" + beacon.getBeaconID() + ", Name:" + beacon.getName() + ")";
			}
		}
	}

	@Override
	public void onBeaconTagArrive(Context context, PPiBeaconTagVisit visit) {
		if (visit != null) {
			PPiBeaconTag tag = visit.getPPiBeaconTag();
			// Only tags whose kind is exactly "p" change the name list; every other kind is
			// reported as unsupported and ignored.
			if (tag.getTagKind().equals("p")) {
				String msg = "ビーコンタグ進入(TagID:" + tag.getTagId() + " Kind:" + tag.getTagKind() + " Name:" + tag.getTagName() + " Dir:" + tag.getTargetTagDir() +")";

				// ビーコン進入時には、beaconTagNamesを管理:
				synchronized (LOCK) {
					// The contains check keeps names unique, so a second arrive for the same tag,
					// or an arrive after a sighting, adds no duplicate.
					if(!beaconTagNames.contains(tag.getTagName()))
						beaconTagNames.add(tag.getTagName());
				}
			} else {
				String msg = "Unsupported beacon tag arrive( Kind:" + tag.getTagKind() + " )";
			}
		}
	}

	@Override
	public void onBeaconTagDepart(Context context, PPiBeaconTagVisit visit) {
		if (visit != null) {
			PPiBeaconTag tag = visit.getPPiBeaconTag();
			if (tag.getTagKind().equals("p")) {
				String msg = "ビーコンタグ離脱(TagID:" + tag.getTagId() + " Kind:" + tag.getTagKind() + " Name:" + tag.getTagName() + " Dir:" + tag.getTargetTagDir() + ")";
				synchronized (LOCK) {
					// Because the list never holds duplicates, removing one occurrence removes the
					// name entirely; a depart for a name never added changes nothing.
					if(beaconTagNames.contains(tag.getTagName()))
						beaconTagNames.remove(tag.getTagName());
				}
			} else {
				String msg = "Unsupported beacon tag depart( Kind:" + tag.getTagKind() + " )";
			}
		}
	}

	@Override
	public void onBeaconTagSighting(Context context, PPiBeaconTagVisit visit) {
		if (visit != null) {
			PPiBeaconTag tag = visit.getPPiBeaconTag();
			if (tag.getTagKind().equals("p")) {
				// Sightings also register the name, so a tag is listed even if its arrive callback
				// never came; it stays until a depart or a clear.
				synchronized (LOCK) {
					if(!beaconTagNames.contains(tag.getTagName()))
						beaconTagNames.add(tag.getTagName());
				}
			} else {
				String msg = "Unsupported beacon tag sighting( Kind:" + tag.getTagKind() + " )";
			}

		}
	}
}
