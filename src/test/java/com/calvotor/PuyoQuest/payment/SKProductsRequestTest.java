/*
 * Tests drive the activity's products request the same way each time: give it product ids, start
 * it with a base64 RSA public key, then run the main looper and sleep until isFinished. A static
 * key pair is made once per class. Each test launches a fresh NativeActivitySmap and reads the
 * request from it by reflection. The tests cover four cases: with no store the start fails with
 * code 3; an installed BillingStore owns nothing, refuses a purchase and is unbound on destroy;
 * calls made out of order report their errors; SignatureVerifier accepts a signature only for the
 * exact data signed.
 */
package com.calvotor.PuyoQuest.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.calvotor.PuyoQuest.NativeActivitySmap;
import com.calvotor.PuyoQuest.VolumeManager;
import com.calvotor.PuyoQuest.payment.util.IabHelper;
import com.calvotor.PuyoQuest.payment.util.SignatureVerifier;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import store.BillingStore;
import store.StorePurchaseActivity;

/** Drives the activity's SKProductsRequest the way the engine does: call, then poll until finished. */
@RunWith(RobolectricTestRunner.class)
public class SKProductsRequestTest {
    /**
     * Static, so generating the 1024-bit key happens once for the class; launch creates it only
     * while it is still null.
     */
    private static KeyPair keys;
    private ActivityController<NativeActivitySmap> controller;
    private NativeActivitySmap activity;
    private SKProductsRequest request;

    @Before
    public void launch() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // Replaces VolumeManager's INSTANCE with a newly constructed object before the activity is
        // built, so no earlier test's instance is carried over.
        ReflectionHelpers.setStaticField(VolumeManager.class, "INSTANCE", ReflectionHelpers.callConstructor(VolumeManager.class));
        controller = Robolectric.buildActivity(NativeActivitySmap.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // The request is a private field of the activity, so the tests act on the object the
        // activity itself holds.
        request = ReflectionHelpers.getField(activity, "ProductsRequest");
    }

    /**
     * The public key's X.509 encoding as standard base64, the form that start and
     * SignatureVerifier.verify take here.
     */
    private static String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /**
     * SHA1withRSA over the platform-default bytes of data, base64-encoded; it pairs with publicKey
     * for verify.
     */
    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds, before the
     * assertion fails; idling lets callbacks posted to the main thread run.
     */
    private void startAndWait() throws InterruptedException {
        request.initWithProductIdentifiers(Arrays.asList("gem_100", "gem_500"));
        request.start(publicKey());
        for (int i = 0; i < 500 && !request.isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(request.isFinished());
    }

    @Test
    public void withoutAStoreStartFailsWith3() throws Exception {
        startAndWait();
        assertEquals(SKProductsRequest.STATE_FAILED, request.getPurchaseState());
        assertEquals(3, request.getErrorCode());
    }

    @Test
    public void theUnpaidStoreOwnsNothingRefusesAPurchaseAndIsUnboundOnDestroy() throws Exception {
        BillingStore.install(activity.getApplication());
        startAndWait();
        assertTrue(request.isSuccess());
        assertFalse(request.hasPurchase());
        // The first helper's connection is kept so the test can check that a second start unbinds
        // it.
        ServiceConnection first = request.iabHelper.serviceConnection;
        startAndWait();
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(first));

        request.requestConsume("gem_100");
        assertEquals(SKProductsRequest.ERROR_NO_PURCHASE, request.getErrorCode());

        // The purchase stays unfinished until a result comes back: the store screen is built from
        // the intent saved in the pending intent, and its result code and intent are passed to
        // onActivityResult with the original request code.
        request.launchPurchaseFlow("gem_100", 10001);
        assertFalse(request.isFinished());
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        Intent screen = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
        Activity storeScreen = Robolectric.buildActivity(StorePurchaseActivity.class, screen).create().get();
        activity.onActivityResult(buy.requestCode, shadowOf(storeScreen).getResultCode(), shadowOf(storeScreen).getResultIntent());
        assertEquals(SKProductsRequest.STATE_FAILED, request.getPurchaseState());
        assertEquals(StorePurchaseActivity.RESULT_PAYMENT_REFUSED, request.getErrorCode());

        // Captured before destroy, since destroying the activity must unbind this connection and
        // mark this helper disposed.
        IabHelper helper = request.iabHelper;
        ServiceConnection connection = helper.serviceConnection;
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(connection));
        assertTrue(helper.disposed);
    }

    @Test
    public void callsOutOfOrderReportTheirErrors() {
        // With no start yet, each call sets its own error code right away: consume sets
        // ERROR_CONSUME_NOT_READY, purchase sets ERROR_HELPER_NOT_READY, and a start with an empty
        // id list sets ERROR_NO_PRODUCT_IDS.
        request.requestConsume("gem_100");
        assertEquals(SKProductsRequest.ERROR_CONSUME_NOT_READY, request.getErrorCode());
        request.launchPurchaseFlow("gem_100", 10001);
        assertEquals(SKProductsRequest.ERROR_HELPER_NOT_READY, request.getErrorCode());
        request.initWithProductIdentifiers(Collections.<String>emptyList());
        request.start(publicKey());
        assertEquals(SKProductsRequest.ERROR_NO_PRODUCT_IDS, request.getErrorCode());
    }

    @Test
    public void signaturesHoldOnlyForTheSignedData() throws Exception {
        String data = "{\"productId\":\"gem_100\",\"purchaseToken\":\"t-1\"}";
        String signature = sign(data);
        assertTrue(SignatureVerifier.verify(publicKey(), data, signature));
        // A changed product id, an empty signature or an empty key each make verify return false
        // rather than throw.
        assertFalse(SignatureVerifier.verify(publicKey(), data.replace("gem_100", "gem_900"), signature));
        assertFalse(SignatureVerifier.verify(publicKey(), data, ""));
        assertFalse(SignatureVerifier.verify("", data, signature));
    }
}
