package net.nend.android.internal.ui.webevent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.WeakHashMap;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeViewHolder;
import net.nend.android.internal.exceptions.ResultCodeException;
import net.nend.android.internal.utilities.ExecutorProvider;
import net.nend.android.internal.utilities.ResultCode;

/**
 * The response handler for a native ad.
 * This class have NendAdNativeViewHolder's view and can request the image.
 */
public class NativeAdBinder {

    /**
     * A shared lock, so only one bitmap decodes at a time across all binders, limiting peak memory
     * from concurrent decodes.
     */
    private static final Object[] decodeLock = new Object[0];
    /**
     * Weak keys let detached views be collected, and the map lets a recycled view drop the
     * listener a previous binder left on it.
     */
    private static WeakHashMap<View, ViewTreeObserver.OnPreDrawListener> preDrawListeners = new WeakHashMap<View, ViewTreeObserver.OnPreDrawListener>();

    private NendAdNative nendAd;

    private View adView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the URL before notifying the ad, so the click is reported even though the page
            // launch happens first.
            net.nend.android.internal.utilities.UrlLauncher.openUrl(view.getContext(), nendAd.getClickUrl());
            nendAd.onClick();
        }
    };

    private View.OnClickListener informationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nendAd.onClickInformation(view.getContext());
        }
    };
    private ViewTreeObserver.OnPreDrawListener impressionListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Fires once the ad is at least half visible; until then the listener stays registered
            // and checks on every frame.
            if (isVisiblePercent(adView.getRootView(), adView, 50)) {
                nendAd.onImpression();
                if (adView.getViewTreeObserver().isAlive()) {
                    // Removal needs a live observer; if it is dead the map entry stays until the
                    // weak key is collected.
                    adView.getViewTreeObserver().removeOnPreDrawListener(this);
                    preDrawListeners.remove(adView);
                }
            }
            // Always true so the draw is never cancelled by this check.
            return true;
        }
    };

    /**
     * Make bitmap request for ImageResponse.
     *
     * @param url The image url of ad
     * @return A ResponseFactory instance whose response is the decoded bitmap.
     */
    private ExecutorProvider.ResponseFactory<Bitmap> createBitmapRequest(final String url) {

        return new ExecutorProvider.ResponseFactory<Bitmap>(new ExecutorProvider.ResponseHandler() {

            /**
             * Decodes bitmap from the downloaded bytes.
             *
             * @param buffer The buffer byte[] from request.
             * @return A bitmap of ad image, or null if there is no data or decoding fails.
             */
            public Bitmap decodeBitmap(byte[] buffer) {
                Throwable t = null;
                if (buffer != null) {
                    try {
                        synchronized (decodeLock) {
                            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        }
                    } catch (OutOfMemoryError e) {
                        t = e;
                        // After an out-of-memory failure, asks for collection and falls through to
                        // log and return null rather than crash.
                        System.gc();
                    } catch (IllegalStateException e) {
                        t = e;
                    }
                    net.nend.android.internal.utilities.Logger.error(ResultCode.ERR_HTTP_REQUEST, t);
                }
                return null;
            }

            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public Object makeResponse(byte[] buffer) {
                return decodeBitmap(buffer);
            }
        });
    }

    /**
     * Load the ad's image from cache or from the network.
     *
     * @param target Target imageView for the image of ad.
     * @param url    The image url of ad.
     * @param nendAd The wrapper of nend ad informations.
     */
    private void loadImage(final ImageView target, String url, final NendAdNative nendAd) {
        // Hidden or absent image views and empty URLs skip loading entirely, leaving any previous
        // image in place.
        if (target == null || target.getVisibility() != View.VISIBLE || TextUtils.isEmpty(url)) {
            return;
        }
        loadCachedImage(url, nendAd, new NendAdNative.Callback() {
            @Override
            public void onFailure(Exception exception) {
                // Clears the view on failure so a recycled view does not keep the previous ad's
                // image.
                target.setImageDrawable(null);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                target.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Bind for the ad's text.
     *
     * @param target The textview for the texts of ad.
     * @param text   The text of ad.
     */
    private void bindText(TextView target, String text) {
        if (target == null || target.getVisibility() != View.VISIBLE || TextUtils.isEmpty(text)) {
            return;
        }
        target.setText(text);
    }

    /**
     * Check the ad view percent at screen.
     *
     * @param rootView The root view for the view of ad.
     * @param view     The view of ad.
     * @param percent  The check percent of show ad on rootView.
     * @return Whether displaying on the specified rate
     */
    public static boolean isVisiblePercent(View rootView, View view, int percent) {
        Rect rootR = new Rect();
        // A root view with no parent is treated as not on screen.
        if (view == null || view.getVisibility() != View.VISIBLE || (rootView != null && rootView.getParent() == null)) {
            return false;
        }
        if(!view.getGlobalVisibleRect(rootR)) {
            return false;
        }

        // Long products avoid int overflow for large views before scaling by 100.
        long wholeView = (long) view.getHeight() * view.getWidth();
        long wholeView2 = (long) rootR.height() * rootR.width();

        // Compares visible area to full area without division; e.g. 100x100 view with 50x100
        // visible gives 500000 >= 500000 at 50%.
        return wholeView > 0 && wholeView2 * 100 >= percent * wholeView;
    }

    /**
     * Bind the variable for counting and management of event at a view of ad.
     * Set information page displaying and click listener to PR textview and each views.
     * Set impression listener to view of ad.
     *
     * @param view  The view of ad.
     * @param prTv  The PR textview.
     * @param nendAd The wrapper of nend ad informations.
     */
    public void activateAd(View view, TextView prTv, NendAdNative nendAd) {
        if ((view == null) || (prTv == null) || (nendAd == null)) {
            net.nend.android.internal.utilities.Logger.warn("Parameter is invalid for activateAd.");
            return;
        }

        // A view reused for another ad may still carry an impression listener from an earlier
        // bind; it is removed so only the current ad is counted.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = preDrawListeners.get(view);
        if (preDrawListener != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListeners.remove(view);
        }

        // The shared click and impression listeners read these fields, so they must be set before
        // the listeners are attached.
        this.nendAd = nendAd;
        this.adView = view;
        adView.setOnClickListener(clickListener);
        prTv.setOnClickListener(informationClickListener);

        // An ad that has already sent its impression gets no listener, so impressions are never
        // counted twice.
        if (!this.nendAd.isSentImpression() && adView.getViewTreeObserver().isAlive()) {
            adView.getViewTreeObserver().addOnPreDrawListener(impressionListener);
            preDrawListeners.put(adView, impressionListener);
        }
    }

    /**
     * Read the bitmap of ad from cache.
     * If it is necessary, it sends to request image from url.
     *
     * @param url    The image url of ad.
     * @param nendAd The wrapper of nend ad informations.
     * @param callback The callback for onSuccess and onFailure events at the image loading.
     */
    public void loadCachedImage(final String url, final NendAdNative nendAd, final NendAdNative.Callback callback) {
        Bitmap cache = nendAd.getCache(url);
        // A recycled bitmap cannot be drawn, so it is treated as a cache miss and fetched again.
        if (cache != null && !cache.isRecycled()) {
            callback.onSuccess(cache);
            return;
        } else {
            ExecutorProvider.ResponseListener<Bitmap> listener = new ExecutorProvider.ResponseListener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response, Exception error) {
                    if (response != null) {
                        // The callback runs before the bitmap is cached; a null response, from no
                        // data or failed decoding, is reported as unexpected.
                        callback.onSuccess(response);
                        nendAd.setCache(url, response);
                    } else {
                        callback.onFailure(new ResultCodeException(ResultCode.ERR_UNEXPECTED));
                    }
                }
            };
            ExecutorProvider.getInstance().execute(createBitmapRequest(url), listener);
        }
    }

    /**
     * Bind data for a view of ad and start loading its images.
     *
     * @param viewHolder View of ad stored the ad views.
     * @param nendAd The wrapper of nend ad informations.
     */
    public void bindView(NendAdNativeViewHolder viewHolder, NendAdNative nendAd) {
        if (nendAd == null) {
            return;
        }

        bindText(viewHolder.titleTextView, nendAd.getTitleText());
        bindText(viewHolder.contentTextView, nendAd.getContentText());
        bindText(viewHolder.promotionUrlTextView, nendAd.getPromotionUrl());
        bindText(viewHolder.promotionNameTextView, nendAd.getPromotionName());
        // The PR label text comes from the holder, not the ad.
        bindText(viewHolder.prTextView, viewHolder.prText);
        bindText(viewHolder.actionTextView, nendAd.getActionText());

        loadImage(viewHolder.adImageView, nendAd.getAdImageUrl(), nendAd);
        loadImage(viewHolder.logoImageView, nendAd.getLogoImageUrl(), nendAd);

        // Activation is skipped with a warning when the holder has no item view or PR text view.
        activateAd(viewHolder.itemView, viewHolder.prTextView, nendAd);
    }
}
