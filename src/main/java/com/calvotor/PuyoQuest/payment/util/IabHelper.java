package com.calvotor.PuyoQuest.payment.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the store's in-app billing service (version 3). SKProductsRequest binds the service
 * itself through IabServiceConnection, which marks the helper set up; queries and consumes then
 * run on a background thread and report on the main thread, and a purchase reports through
 * handleActivityResult. Purchases are accepted only with a signature that holds for the app's
 * public key.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	static final int API_VERSION = 3;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	private static final String TAG = "IabHelper";
	private static boolean debugLog = false;

	public interface OnIabSetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface OnInventoryListener {
		void onInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public Context context;
	public boolean setupDone = false;
	public boolean disposed = false;
	public IabServiceConnection serviceConnection;
	public IInAppBillingService service;
	public OnPurchaseFinishedListener purchaseListener;

	private final String publicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int requestCode;
	private String purchasingItemType;

	public IabHelper(Context ctx, String base64PublicKey) {
		this.context = ctx.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public static void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private static void logDebug(String message) {
		if (debugLog) {
			Log.d(TAG, message);
		}
	}

	public void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	public void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("Illegal state for operation (" + operation + "): IAB helper is not set up.");
		}
	}

	/**
	 * A missing code means OK; the store sends it as an Integer, some versions as a Long.
	 */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (code instanceof Number) {
			return ((Number) code).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final OnInventoryListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		final IInAppBillingService store = service;
		final String packageName = context.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(store, packageName, inventory);
					if (!result.isFailure() && querySkuDetails) {
						result = querySkuDetails(store, packageName, inventory, moreSkus);
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				logDebug("Inventory query finished: " + finalResult);
				mainHandler.post(new Runnable() {
					public void run() {
						if (!disposed) {
							listener.onInventoryFinished(finalResult, inventory);
						}
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(IInAppBillingService store, String packageName, Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = store.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (!SignatureVerifier.verify(publicKey, purchaseDataList.get(i), signatureList.get(i))) {
					return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying owned items).");
				}
				inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(IInAppBillingService store, String packageName, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<String>();
		for (Purchase purchase : inventory.getAllPurchases()) {
			skus.add(purchase.getSku());
		}
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		if (skus.isEmpty()) {
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "No products to query.");
		}
		Bundle query = new Bundle();
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
		Bundle details = store.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying prices of items).");
		}
		ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		if (detailsList == null) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getSkuDetails() doesn't contain a details list.");
		}
		for (String json : detailsList) {
			inventory.skuDetails.put(new JSONObject(json).getString("productId"), json);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Asks the store for the purchase screen and starts it for a result with requestCode; the
	 * outcome reaches the listener through handleActivityResult, or at once if the store refuses to
	 * open the screen.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			this.purchasingItemType = itemType;
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Returns false for a result that is not the pending purchase's; otherwise the purchase
	 * listener gets the outcome once.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		OnPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		if (data == null) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
			return true;
		}
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		logDebug("Purchase result: " + resultCode + ", response: " + responseCode);

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature."), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!SignatureVerifier.verify(publicKey, purchaseData, dataSignature)) {
				listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku() + "."), purchase);
				return true;
			}
			listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Consumes each purchase on a background thread; the single listener gets the first result,
	 * the multi listener all of them, both on the main thread. Either may be null.
	 */
	public void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener, final OnConsumeMultiFinishedListener multiListener) {
		final IInAppBillingService store = service;
		final String packageName = context.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(store, packageName, purchase));
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (disposed) {
							return;
						}
						if (singleListener != null) {
							singleListener.onConsumeFinished(results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	private static IabResult consume(IInAppBillingService store, String packageName, Purchase purchase) {
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
		}
		if (TextUtils.isEmpty(purchase.getToken())) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = store.consumePurchase(API_VERSION, packageName, purchase.getToken());
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error consuming sku " + purchase.getSku());
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getOriginalJson());
		}
	}
}
