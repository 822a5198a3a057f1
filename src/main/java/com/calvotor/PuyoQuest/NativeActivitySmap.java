package com.calvotor.PuyoQuest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvotor.PuyoQuest.payment.SKProductsRequest;

import java.util.List;

import jp.synotia.sdk.Noah;

/**
 *
 * NativeActivitySmapのnative処理をJavaからラップ
 *
 */
@KeepName
public class NativeActivitySmap
		extends NativeActivitySmapBase
		implements
		Noah.On15minutesListener,
		Noah.OnBannerListener,
		Noah.OnBannerViewListener,
		Noah.OnCommittedListener,
		Noah.OnConnectedListener,
		Noah.OnDeletedListener,
		Noah.OnGUIDListener,
		Noah.OnGetPointListener,
		Noah.OnPurchasedListener,
		Noah.OnReviewListener,
		Noah.OnRewardViewListener,
		Noah.OnUsePointListener {

	@KeepName
	public Object GetNoahVideoWrapper() {
		return this.noahVideoWrapper;
	}

	private NoahVideoWrapper noahVideoWrapper;
	private SKProductsRequest ProductsRequest;

	@Override
	protected final void initTracking() {
		// Runs from the base onCreate before the atom URI and intent data are read; sendConversion
		// follows initialize because it needs the initialized state.
		FOX.initialize(this);
		FOX.sendConversion();
	}

	@Override
	protected final void startTracking() {
		// Called from the base onResume, so a session start is sent on every return to the
		// foreground.
		FOX.sendStartSession();
	}

	/**
	 * 一定時間プレイしたときに実行される処理。 TODO 現在native処理がない
	 */
	@Override
	public void on15minutes() {
	}

	/**
	 * Activityから結果が返ってきたときの処理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Purchase results are forwarded to the billing helper; if either SKProductsRequest
		// construction failed in onCreate or it was already released, the result is ignored.
		if (this.ProductsRequest != null) {
			SKProductsRequest request = this.ProductsRequest;
			if (request.iabHelper != null)
				request.iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * バナーコールバックを受ける TODO 現在native処理がない
	 *
	 * @param result
	 *            バナーコールバックの引数
	 */
	@Override
	public void onBanner(int result) {
	}

	/**
	 * バナーコールバックを受ける TODO 現在native処理がない
	 *
	 * @param result
	 *            バナーコールバックの引数 TODO 現在native処理がない
	 * @param banner
	 *            バナーの画像
	 */
	@Override
	public void onBannerView(int result, View banner) {
	}

	/**
	 * commitした時に実行される処理
	 *
	 * @param result commitのレスポンス
	 * @param people commitした内容
	 */
	@Override
	public void onCommit(int result, String people) {
	}

	/**
	 * connectした時に実行される処理
	 *
	 * @param result connectのレスポンス
	 */
	@Override
	public void onConnect(int result) {
	}

	/**
	 * Activityの初期化時実行される処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Store前処理
		try {
			// Payment管理クラス生成
			this.ProductsRequest = new SKProductsRequest(this);
		} catch (Exception e) {
		}

		// Noahビデオ
		try {
			// On failure noahVideoWrapper stays null, and GetNoahVideoWrapper returns null to
			// callers.
			this.noahVideoWrapper = new NoahVideoWrapper(this);
		} catch (Exception e) {
		}

	}

	/**
	 * deleteした時に実行される処理
	 *
	 * @param result
	 *            deleteのレスポンス
	 */
	@Override
	public void onDelete(int result) {
	}

	/**
	 * Activityを破棄時に実行される処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Storeの後処理
		if (this.ProductsRequest != null) {
			// Released after super.onDestroy; nulling it makes the onActivityResult check skip any
			// late result.
			this.ProductsRequest.release();
			this.ProductsRequest = null;
		}
	}

	/**
	 * getIDした時に実行される処理 TODO 現在native処理がない
	 *
	 * @param result getIDのレスポンス TODO 現在native処理がない
	 */
	@Override
	public void onGUID(int result) {
	}

	/**
	 * getPointした時に実行される処理 TODO 現在native処理がない
	 *
	 * @param result
	 *            getPointのレスポンス TODO 現在native処理がない
	 * @param point
	 *            getPointした時の内容
	 */
	@Override
	public void onGetPoint(int result, int point) {
	}

	/**
	 * buildInAppPurchaseした時に実行される処理 TODO 現在native処理がない
	 *
	 * @param result
	 *            buildInAppPurchaseのレスポンス TODO 現在native処理がない
	 * @param values
	 *            buildInAppPurchaseの内容 TODO 現在native処理がない
	 */
	@Override
	public void onPurchased(int result, List<String> values) {
	}


	/**
	 * Activityが前面になったときに実行される処理
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so a return from another app also refreshes the URL scheme
		// handling.
		FOX.SetUrlScheme(this);
	}

	/**
	 * reviewした時に実行される処理
	 *
	 * @param result reviewのレスポンス
	 */
	@Override
	public void onReview(int result) {
	}

	/**
	 * rewardViewした時に実行される処理 TODO 現在native処理がない
	 *
	 * @param result rewardViewのレスポンス TODO 現在native処理がない
	 * @param reward 報酬のビュー
	 *               TODO 現在native処理がない
	 */
	@Override
	public void onRewardView(int result, View reward) {
	}

	/**
	 * Activityが開始した時に実行される処理
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Activityが停止時に実行される処理
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * usePointした時に実行される処理 TODO 現在native処理がない
	 *
	 * @param result usePointのレスポンス TODO 現在native処理がない
	 * @param point  ポイントのレスポンス
	 */
	@Override
	public void onUsedPoint(int result, int point) {
	}

}
