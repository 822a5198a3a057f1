/*
 * Runs in-app billing as a request that callers poll for its result. Callers set the product ids,
 * call start, then check isFinished or isSuccess and read the error code, error message or
 * inventory. start releases any earlier helper, builds a new one and binds to the Play billing
 * service. The setup callback then queries the inventory, and the inventory callback stores the
 * result and marks success. launchPurchaseFlow and requestConsume need that inventory: a finished
 * purchase is added to it, and a finished consume calls start again with the saved public key to
 * reload it.
 */
package com.calvotor.PuyoQuest.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calvotor.PuyoQuest.NativeActivitySmap;
import com.calvotor.PuyoQuest.payment.util.IabHelper;
import com.calvotor.PuyoQuest.payment.util.IabResult;
import com.calvotor.PuyoQuest.payment.util.IabServiceConnection;
import com.calvotor.PuyoQuest.payment.util.Inventory;
import com.calvotor.PuyoQuest.payment.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class SKProductsRequest {

	/**
	 * purchaseState holds one of these values; isFinished becomes true once it leaves IDLE.
	 */
	public static final int STATE_IDLE = 0;  // 処理開始していない
	public static final int STATE_SUCCESS = 1;  // 成功した
	public static final int STATE_FAILED = 2;   // 失敗した

	/**
	 * Local failure codes stored in errorCode; failures reported by the helper store the helper's
	 * own response code instead.
	 */
	public static final int ERROR_NO_PRODUCT_IDS = -2001;   // 商品リストが設定されてない
	public static final int ERROR_SETUP_FAILED = -2002;   // アプリ内課金の準備に失敗
	public static final int ERROR_START_EXCEPTION = -2003;   // アプリ内課金の準備に失敗
	public static final int ERROR_HELPER_NOT_READY = -2004;   // IabHelperの準備出来てない【 start から呼び出して下さい】
	public static final int ERROR_LAUNCH_FAILED = -2005;   // 購入手続き画面の表示に失敗
	public static final int ERROR_CONSUME_NOT_READY = -2006;   // 商品削除の準備が出来てない
	public static final int ERROR_NO_PURCHASE = -2007;   // 商品購入していない
	public static final int ERROR_CONSUME_FAILED = -2008;   // 商品削除に失敗

	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "smap Payment";
	private static final String LOG_PREFIX = "<Java> ";

	private Context context;
	/**
	 * Null until start builds it, and null again after release or cancel.
	 */
	public IabHelper iabHelper;
	private List<String> productIds;
	private Inventory inventory;
	/**
	 * Saved by start so consumeListener can run start again with the same key.
	 */
	private String publicKey;

	// リクエンストの状態
	private int purchaseState;
	private int errorCode;
	private String errorMessage;

	// 商品情報問い合わせ完了通知用コールバック
	IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener() {
		public void onInventoryFinished(IabResult result, Inventory inv) {
			if (DEBUG) Log.d(LOG_TAG, LOG_PREFIX + "商品詳細の問い合わせ完了：" + result);
			// A failed query sets FAILED with the helper's response code and message, and leaves
			// any previous inventory in place.
			if (result.isFailure()) {
				// atailed to get inv
				setError(result.getResponse(), result.getMessage());
			} else {
				// Successfully getting itemDetails
				inventory = inv;

				// Success
				purchaseState = STATE_SUCCESS;
			}
		}
	};

	// 商品購入完了通知用コールバック
	IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			if (DEBUG) Log.d(LOG_TAG, LOG_PREFIX + "商品購入完了通知のコールバック: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				// Handle error
				setError(result.getResponse(), result.getMessage());
				return;
			}

			if (DEBUG) {
				Log.d(LOG_TAG, LOG_PREFIX + "          mItemType: " + purchase.getItemType());
				Log.d(LOG_TAG, LOG_PREFIX + "           mOrderId: " + purchase.getOrderId());
				Log.d(LOG_TAG, LOG_PREFIX + "       mPackageName: " + purchase.getPackageName());
				Log.d(LOG_TAG, LOG_PREFIX + "               mSku: " + purchase.getSku());
				Log.d(LOG_TAG, LOG_PREFIX + "      mPurchaseTime: " + purchase.getPurchaseTime());
				Log.d(LOG_TAG, LOG_PREFIX + "     mPurchaseState: " + purchase.getPurchaseState());
				Log.d(LOG_TAG, LOG_PREFIX + "  mDeveloperPayload: " + purchase.getDeveloperPayload());
				Log.d(LOG_TAG, LOG_PREFIX + "             mToken: " + purchase.getToken());
				Log.d(LOG_TAG, LOG_PREFIX + "      mOriginalJson: " + purchase.getOriginalJson());
				Log.d(LOG_TAG, LOG_PREFIX + "         mSignature: " + purchase.getSignature());
			}

			// Adding the purchase to the inventory lets requestConsume find it by product id
			// without another query; with no inventory, the state still becomes SUCCESS.
			if (inventory != null) {  // 上書きはこっちでやる
				inventory.addPurchase(purchase);
			}

			// Success
			purchaseState = STATE_SUCCESS;
		}
	};

	// 商品削除完了通知用コールバック
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(IabResult result) {
			if (DEBUG) Log.d(LOG_TAG, LOG_PREFIX + "購入アイテム消費手続き完了通知のコールバック, result:" + result);
			if (result.isFailure()) {
				// Handle error
				setError(result.getResponse(), result.getMessage());
			} else {
				// good
				try {
					// Waits half a second on the callback's thread, then start builds a new helper
					// and queries the inventory again, so the state goes back to IDLE until the
					// fresh inventory arrives.
					Thread.sleep(500);
				} catch (Exception e) {
				}
				start(publicKey);
			}
		}
	};

	public void initWithProductIdentifiers(List<String> productIds) {
		this.productIds = productIds;
	}

	public SKProductsRequest(Context ctx) {
		if (DEBUG) Log.d(LOG_TAG, LOG_PREFIX + "SKProductsRequest()   ctx:" + ctx);
		this.context = ctx;
		this.iabHelper = null;
		this.productIds = null;
		this.inventory = null;
		this.purchaseState = STATE_IDLE;
		this.errorCode = 0;
		this.errorMessage = "";

		if (DEBUG) Log.d(LOG_TAG, LOG_PREFIX + "SKProductsRequest()   IabHelperのデバッグログ出力設定：" + NativeActivitySmap.isModeEnabled());
		// The helper's debug logging is a static setting, turned on or off from
		// NativeActivitySmap.isModeEnabled() each time a request is built.
		com.calvotor.PuyoQuest.payment.util.IabHelper.enableDebugLogging(NativeActivitySmap.isModeEnabled());
	}

	/**
	 * Exceptions are swallowed and iabHelper is set to null anyway; the inventory and the request
	 * state are kept.
	 */
	public void release() {
		try {
			if (this.iabHelper != null) {
				// サービスの接続を切ってヘルパーを破棄
				IabHelper helper = this.iabHelper;
				helper.setupDone = false;
				// Unbinds only when both a connection and a context exist, then marks the helper
				// disposed and drops its references.
				if (helper.serviceConnection != null && helper.context != null) {
					helper.context.unbindService(helper.serviceConnection);
				}
				helper.disposed = true;
				helper.context = null;
				helper.serviceConnection = null;
				helper.service = null;
				helper.purchaseListener = null;
			}
		} catch (Exception e) {
			if (DEBUG) Log.d(LOG_TAG, "release() Exception：" + e.getLocalizedMessage());
		}
		this.iabHelper = null;
	}

	/**
	 * errorMessage is not cleared here, so the last message stays until the next setError.
	 */
	private void resetState() {
		this.purchaseState = STATE_IDLE;
		this.errorCode = 0;
	}

	private void reportError(int code) {
		this.setError(code, "");
	}

	public void setError(int errorCode, String errorMessage) {
		this.purchaseState = STATE_FAILED;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getPurchaseState() {
		return this.purchaseState;
	}

	public boolean isFinished() {
		return this.purchaseState != STATE_IDLE;
	}

	public boolean isSuccess() {
		return this.purchaseState == STATE_SUCCESS;
	}

	/*
	インベントリへの参照。
	購入したアイテムは inv.getPurchase(mProductId); で取得可能。
	商品(GooglePlay上の商品)で取得する場合はgetSkuDetails();を使用。
	*/
	public Inventory getInventory() {
		return this.inventory;
	}

	// 購入アイテム取得
	public Purchase getPurchase() {
		// Returns the first entry of the inventory's purchase list, whose order depends on
		// Inventory.
		if (this.inventory == null) return null;
		if (this.inventory.getAllPurchases().size() == 0) return null;
		return (Purchase) this.inventory.getAllPurchases().get(0);
	}

	// 購入済みの物があるか？
	public boolean hasPurchase() {
		if (this.inventory == null) return false;
		if (this.inventory.getAllPurchases().size() == 0) return false;
		return true;
	}

	// ネットワークに繋がっている？
	public boolean isConnected() {
		if (context == null) return false;

		// The cast means context must be an Activity.
		ConnectivityManager connectivityManager = (ConnectivityManager) (((Activity) this.context).getSystemService(Context.CONNECTIVITY_SERVICE));
		if (connectivityManager == null) return false;

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) return false;

		return activeNetworkInfo.isConnected();
	}

	// IabHelperの初期化開始
	public void start(String publicKey) {
		this.publicKey = publicKey;
		resetState();

		// A null or empty id list fails at once, before the existing helper is released.
		if (this.productIds == null || this.productIds.size() == 0) {
			reportError(ERROR_NO_PRODUCT_IDS);
			return;
		}

		// 商品情報問合せ開始 (IabHelperの初期化)
		if (DEBUG)
			Log.d(LOG_TAG, LOG_PREFIX + "商品情報取得開始  (IabHelper の初期化)  m_native_activity_smap：" + this.context);
		// A helper from an earlier start is released, so its service connection is unbound.
		release();
		try {
			// A constructor failure leaves no helper and reports ERROR_SETUP_FAILED with the
			// exception's message.
			this.iabHelper = new IabHelper(this.context, publicKey);
		} catch (Exception e) {
			if (DEBUG) Log.d(LOG_TAG, LOG_PREFIX + "商品情報取得開始  (IabHelper の初期化) 失敗：" + e.getLocalizedMessage());
			this.iabHelper = null;
			setError(ERROR_SETUP_FAILED, e.getLocalizedMessage());
			return;
		}

		try {
			IabHelper helper = this.iabHelper;
			IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
				public void onSetupFinished(IabResult result) {
					if (result.isFailure()) {
						// アプリ内課金の準備に失敗(Google Play がライブラリ内に置かれていない場合もここに来る)
						setError(result.getResponse(), result.getMessage());
						return;
					}
					// On successful setup, queries details for productIds through the iabHelper
					// field; the result arrives in inventoryListener.
					iabHelper.queryInventoryAsync(true, productIds, inventoryListener);
				}
			};
			helper.checkNotDisposed();
			// The helper was just built, so setupDone is expected to be false here.
			if (helper.setupDone) {
				throw new IllegalStateException("IAB helper is already set up.");
			}
			// Google Play の課金サービスへ接続 (無ければ失敗を通知)
			helper.serviceConnection = new IabServiceConnection(helper, setupListener);
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// Binds only if some service answers the billing intent; otherwise the listener gets
			// failure code 3 on this thread, so the state becomes FAILED with errorCode 3.
			if (!helper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
				helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				setupListener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
			}
		} catch (Exception e) {
			// Any exception during setup or binding reports ERROR_START_EXCEPTION.
			setError(ERROR_START_EXCEPTION, e.getLocalizedMessage());
			if (DEBUG) Log.d(LOG_TAG, "m_paymentIabHelper.startSetup() Exception：" + e.getLocalizedMessage());
		}
	}

	public void launchPurchaseFlow(String productIdentifier, int requestCode) {
		resetState();
		// Needs a finished, successful start, because the inventory is only set by
		// inventoryListener.
		if (this.context == null || this.inventory == null || this.iabHelper == null) {
			setError(ERROR_HELPER_NOT_READY, "");
			return;
		}

		// 購入処理開始
		if (DEBUG)
			Log.d(LOG_TAG, LOG_PREFIX + "購入手続き開始:  sku:" + productIdentifier + ", requestCode:" + requestCode);

		try {
			// Buys an "inapp" item with an empty payload; the outcome reaches purchaseListener
			// after the result is passed to handleActivityResult.
			iabHelper.launchPurchaseFlow((Activity) this.context, productIdentifier, "inapp", requestCode, purchaseListener, "");
		} catch (Exception e) {
			setError(ERROR_LAUNCH_FAILED, e.getLocalizedMessage());
			if (DEBUG)
				Log.d(LOG_TAG, LOG_PREFIX + "m_paymentIabHelper.launchPurchaseFlow() Exception !, msg:" + e.getMessage());
		}
	}

	// アクティビティ戻り時のレスポンス
	private boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (iabHelper != null) {
			// Returns false when no helper exists, so the activity result is left for other code
			// to handle.
			return iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	// キャンセル
	public void cancel() {
		// Only releases the helper; purchaseState and the error fields stay as they were.
		this.release();
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	// 消費(商品削除)アイテムリクエスト
	public void requestConsume(final String productIdentifier) {
		resetState();
		if (this.iabHelper == null || this.inventory == null || this.context == null) {
			setError(ERROR_CONSUME_NOT_READY, "");
			return;
		}

		// メイン 消費(商品削除)アイテムリクエスト
		final Purchase ownedPurchase = this.inventory.getPurchase(productIdentifier);
		if (ownedPurchase == null) {
			setError(ERROR_NO_PURCHASE, "");
			return;
		}
		((Activity) this.context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					IabHelper helper = iabHelper;
					helper.checkNotDisposed();
					helper.checkSetupDone("consume");
					List<Purchase> purchases = new ArrayList<>();
					purchases.add(ownedPurchase);
					// A one-element list with no multi-consume listener, so the result is reported
					// only through consumeListener.
					helper.consumeAsyncInternal(purchases, consumeListener, null);
				} catch (Exception e) {
					setError(ERROR_CONSUME_FAILED, e.getLocalizedMessage());
					if (DEBUG)
						Log.d(LOG_TAG, LOG_PREFIX + "requestConsume() Exception !, msg:" + e.getMessage());
				}
			}
		});
	}
}
