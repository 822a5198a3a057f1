/*
 * Builds a conversion URL and, on request, opens it in whatever app handles it. Each build first
 * stores a new random token, then appends the token's hash, the install's user id and the caller's
 * pairs. openConversionUrlOnce checks ConversionGuard before doing anything. The single instance
 * holds no state of its own; the token lives in preferences.
 */
package jp.evvetro.android.obfuscated.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.evvetro.android.obfuscated.conversion.ConversionGuard;
import jp.evvetro.android.obfuscated.conversion.TokenHasher;
import jp.evvetro.android.obfuscated.storage.RegistrationStore;

/**
 * Conversion URLs: the app's callback URL carrying a fresh token's hash ("t"), the install's
 * PPUUID ("uid") and the caller's extra values. The raw token is kept as the latest one, which
 * PPSDKManager.validateConversionWithApplicationOpenUrl checks the opened URL against.
 */
public final class ConversionUrlManager {
    private static ConversionUrlManager instance;

    private ConversionUrlManager() {
    }

    public static synchronized ConversionUrlManager getInstance() {
        if (instance == null) {
            instance = new ConversionUrlManager();
        }
        return instance;
    }

    public String getConversionUrl(Context context, String url, HashMap<String, String> info) {
        String token = UUID.randomUUID().toString();
        // Stored before the URL is built, so each call replaces the prior token and only the
        // newest URL's hash can match; the token stays stored even if opening later fails.
        context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).edit()
                .putString("pp_latest_token_for_conversion", token).commit();
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("t", TokenHasher.hash(token))
                .appendQueryParameter("uid", RegistrationStore.getPPUUID(context));
        if (info != null) {
            // Pairs follow t and uid in HashMap order, which is unspecified; a key named t or uid
            // adds a second value rather than replacing the first.
            for (Map.Entry<String, String> entry : info.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    public boolean openConversionUrl(Context context, String url, HashMap<String, String> info) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getConversionUrl(context, url, info)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing once the conversion has been confirmed.
     */
    public boolean openConversionUrlOnce(Context context, String url, HashMap<String, String> info) {
        // When the conversion is already confirmed, this returns false without calling
        // openConversionUrl, so no new token is stored.
        return !ConversionGuard.isConversionSent(context) && openConversionUrl(context, url, info);
    }
}
