/*
 * Stand-in for the core of the Noah offerwall service, which can't be had here: the callback
 * interfaces that the game's activity implements.
 */
package jp.synotia.sdk;

import android.view.View;

import java.util.List;

public class Noah {
    public interface On15minutesListener {
        void on15minutes();
    }

    public interface OnBannerListener {
        void onBanner(int result);
    }

    public interface OnBannerViewListener {
        void onBannerView(int result, View banner);
    }

    public interface OnCommittedListener {
        void onCommit(int result, String people);
    }

    public interface OnConnectedListener {
        void onConnect(int result);
    }

    public interface OnDeletedListener {
        void onDelete(int result);
    }

    public interface OnGUIDListener {
        void onGUID(int result);
    }

    public interface OnGetPointListener {
        void onGetPoint(int result, int point);
    }

    public interface OnPurchasedListener {
        void onPurchased(int result, List<String> values);
    }

    public interface OnReviewListener {
        void onReview(int result);
    }

    public interface OnRewardViewListener {
        void onRewardView(int result, View reward);
    }

    public interface OnUsePointListener {
        void onUsedPoint(int result, int point);
    }
}
