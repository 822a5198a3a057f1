/*
 * Wraps the beacon SDK behind instance methods kept by @KeepName, holding the application context
 * that every SDK call uses. Start launches the SDK service with this object as its listener, and
 * once the service reports success, onSuccessServiceStart begins beacon detection. Stop reverses
 * both steps in that order. GetBeaconTags returns the tag names collected by BeaconEventListener
 * as an array, and the Set methods forward detection thresholds and timings to PPSettingsManager.
 * IsBeaconSupported is meant to be checked before any of this is used.
 */
package com.calvotor.PuyoQuest.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calvotor.PuyoQuest.KeepName;

import java.util.List;

import jp.evvetro.android.PPSDKManager;
import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.PPSettingsManager;

@KeepName
public class BeaconManager implements PPSDKManagerListener {
	private static final String TAG = "Beacon";
	private Context context;
	/**
	 * Set as soon as the service start is requested, not when it succeeds, so Stop also calls
	 * serviceStop after a start that failed.
	 */
	private boolean started = false;
	private boolean detecting = false;

	@KeepName
	public BeaconManager(Context context) {
		// The application context is stored instead of the caller's, so a manager built from an
		// Activity does not keep that Activity alive.
		this.context = context.getApplicationContext();
		// Building a manager empties the shared static tag list, so names collected under an
		// earlier manager do not carry over.
		BeaconEventListener.clearBeaconTags();
	}

	/**
	 * 登録されているタグ名リストをクリアする
	 */
	@KeepName
	public void Clear() {
		BeaconEventListener.clearBeaconTags();
	}

	/**
	 * Bluetoothの有効化を促す
	 * @param activityContext Activityコンテキスト
	 */
	@KeepName
	public void EncourageBluetoothON(Activity activityContext) {
		if (!IsBluetoothEnable()) {
			// Only asks the system to show its enable-Bluetooth request; the call returns at once
			// and does not wait for the user's answer.
			Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activityContext.startActivity(btOn);
		}
	}
	
	/**
	 * 一定周期で取得した進入中のタグ情報を取得
	 * @return タグ情報(String配列)
	 */
	@KeepName
	public String[] GetBeaconTags() {

		List<String> list = BeaconEventListener.getBeaconTagNames();
		// Sizing the array from the snapshot lets toArray fill it in place; an empty list gives a
		// zero-length array, not null.
		String[] ary = new String[list.size()];
		list.toArray(ary);
		return ary;
	}

	/**
	 * Beacon検出対応状況
	 * サポートしていなければ、BeaconManagerの使用を避けること
	 * 
	 * @return サポート可能であれば true、そうでなければ false
	 */
	@KeepName
	public boolean IsBeaconSupported() {
		boolean valid = false; // =Not supported

		// API level 19 and a Bluetooth adapter are both required before the release string is
		// examined; failing either leaves the result false.
		if (Build.VERSION.SDK_INT >= 19) {
			if (BluetoothAdapter.getDefaultAdapter() != null) {
				// iBeaconが対応バージョンかチェックする

				// このアプリで動作可能なバージョン
				int valids[] = { 4, 4, 3 };

				// 現在のOSバージョン
				String v = "Build.VERSION.RELEASE = " + Build.VERSION.RELEASE;
				String vs[] = Build.VERSION.RELEASE.split("\\.", 0);

				// Compares the release parts with 4.4.3 from left to right: a larger part accepts,
				// a smaller one rejects, and an equal part moves on, with an equal third part
				// accepting. For example 5.0 passes at the first part, 4.4.2 fails at the third,
				// 4.4.4 passes, and 4.4 leaves the loop undecided and returns false.
				for (int i = 0; i < vs.length; i++) {
					// 先頭の数字部分のみを使い、数値以外は無視
					int digits = 0;
					// Keeps only the leading digits of each part; a part that starts with a
					// non-digit gives an empty string, whose parse throws and ends the check as
					// unsupported.
					while (digits < vs[i].length() && Character.isDigit(vs[i].charAt(digits))) {
						digits++;
					}
					String vd = vs[i].substring(0, digits);
					try {
						int target = Integer.parseInt(vd);
						// Every branch breaks once the third part is reached, so valids is never
						// indexed past its end, even for releases with more than three parts.
						int validNum = valids[i];
						v = "valid=" + validNum + " target=" + target;
						if (validNum < target) {
							valid = true;
							break;
						} else if (validNum == target) {
							if (i == valids.length - 1) {
								valid = true;
								break;
							}
						} else {
							break;
						}
					} catch (NumberFormatException e) {
						break;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Bluetooth が有効かどうかを取得する
	 * @return Bluetooth が有効の場合はTrue、無効の場合はFalse
	 */
	@KeepName
	public boolean IsBluetoothEnable() {
		boolean enable = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			enable = adapter.isEnabled();
		}
		return enable;
	}

	/**
	 * 電波強検知の閾値を設定する
	 * @param rssi 設定したい検知時の電波強度
	 */
	@KeepName
	public void SetArriveRSSIThreshold(int rssi) {
		PPSettingsManager.setArriveRSSIThreshold(context, rssi);
	}
	
	/**
	 * ビーコン離脱の判定を設定する
	 * @param n 設定値
	 */
	@KeepName
	public void SetBeaconDepartDecision(int n) {
		PPSettingsManager.setBeaconDepartDecision(context, n);
	}

	/**
	 * ビーコンを探索する時間を設定する
	 * @param sec 設定したい時間
	 */
	@KeepName
	public void SetBeaconDetectExecutionTime(int sec) {
		PPSettingsManager.setBeaconDetectExecutionTime(context, sec);
	}

	/**
	 * ビーコン探索の間隔を設定する
	 * @param sec 設定したい間隔
	 */
	@KeepName
	public void SetBeaconDetectIntervalTime(int sec) {
		PPSettingsManager.setBeaconDetectIntervalTime(context, sec);
	}
	
	/**
	 * 電波強離脱の閾値を設定する
	 * @param rssi 離脱に切り替わる電波強度
	 */
	@KeepName
	public void SetDepartRSSIThreshold(int rssi) {
		PPSettingsManager.setDepartRSSIThreshold(context, rssi);
	}

	@KeepName
	public void Start(String appId) {
		PPSDKManager.serviceStartWithAppId(context, appId, this);
		started = true;
	}

	@KeepName
	public void StartBeaconDetection() {
		PPSDKManager.startBeaconDetection(context);
		detecting = true;
	}

	@KeepName
	public void Stop() {
		StopBeaconDetection();
		// Detection is stopped before the service, and each flag makes its SDK stop call happen at
		// most once per start.
		if (true == started) {
			PPSDKManager.serviceStop(context);
			started = false;
		}
	}

	@KeepName
	public void StopBeaconDetection() {
		if (true == detecting) {
			PPSDKManager.stopBeaconDetection(context);
			detecting = false;
		}
	}

	// PPSDKManagerListener
	@Override
	public void onFailureServiceStart(int code) {
		String msg = "onFailureServiceStart(" + code + ")";
	}

	@Override
	public void onSuccessServiceStart() {
		// Detection begins only after the SDK confirms the service, so Start followed by this
		// callback is the normal path into the detecting state.
		StartBeaconDetection();
	}

}
