/*
 * Stand-in for the AppLovin SDK's rewarded ad (see com.applovin.sdk.AppLovinSdk).
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import ads.AdServer;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * The sdk argument is ignored in this stub, while AppLovin binds the ad to that SDK instance.
     */
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdService.load(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * videoListener is ignored in this stub; AppLovin reports video playback to it.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener videoListener, final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        AdServer.play(context, "AppLovin " + zoneId, new AdServer.Playback() {
            @Override
            public void onStarted() {
                displayListener.adDisplayed(shown);
            }

            @Override
            public void onFinished(boolean completed) {
                if (completed) {
                    rewardListener.userRewardVerified(shown, new HashMap<String, String>());
                } else {
                    rewardListener.userRewardRejected(shown, new HashMap<String, String>());
                }
                displayListener.adHidden(shown);
            }
        });
    }
}
