/*
 * Stand-in for the store's purchase screen (see BillingStore): the user has no way to pay, so the
 * screen refuses the purchase and closes with the store's error response.
 */
package store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StorePurchaseActivity extends Activity {
    public static final int RESULT_PAYMENT_REFUSED = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESULT_PAYMENT_REFUSED));
        finish();
    }
}
