/*
 * Stand-in for the store's in-app billing service, which can't be had here. It answers as a store
 * where this user has paid for nothing: billing is supported, nothing is owned, no product details
 * are listed, consuming finds nothing owned, and every purchase is refused on the purchase screen
 * (StorePurchaseActivity). install() puts it on the Robolectric device, where
 * "com.android.vending.billing.InAppBillingService.BIND" then resolves and binds to it.
 */
package store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public final class BillingStore extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Application application;

    private BillingStore(Application application) {
        this.application = application;
    }

    /** Makes the store's billing service resolvable and bindable on this device. */
    public static BillingStore install(Application application) {
        BillingStore store = new BillingStore(application);
        Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = STORE_PACKAGE;
        info.serviceInfo.name = STORE_PACKAGE + ".billing.InAppBillingService";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(STORE_PACKAGE, info.serviceInfo.name), store);
        return store;
    }

    private static Bundle answer(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = answer(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent(application, StorePurchaseActivity.class).putExtra("sku", sku);
        Bundle bundle = answer(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = answer(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
