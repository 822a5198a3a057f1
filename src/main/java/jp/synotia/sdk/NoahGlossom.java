/*
 * Wraps the reward-video ad calls in one public static entry point: each static method passes its
 * arguments unchanged to the GlossomManager method of the same name and returns whatever that
 * returns. The nested interfaces are the callbacks a caller implements: AdListener for the start
 * and end of a show, AdRewardListener for reward delivery and AdAvailableListener for availability
 * changes. NoahGlossomAdReward is the value handed to onReward.
 */
package jp.synotia.sdk;

import android.app.Activity;

import java.util.List;

public class NoahGlossom {
  public static class NoahGlossomAdReward {
    private boolean success;
    /**
     * The private no-arg constructor and the package-private boolean one mean only code in this
     * package can create a reward.
     */
    private NoahGlossomAdReward() {}
    NoahGlossomAdReward(boolean success) {
      this.success = success;
    }
    public boolean isSuccess() {
      return success;
    }
  }

  public interface AdListener {
    void onAdStarted(final String placementId);
    void onAttemptFinished(final String placementId, final boolean lastRewardState);
  }

  public interface AdRewardListener {
    void onReward(final NoahGlossomAdReward reward);
  }

  public interface AdAvailableListener {
    void onAdAvailabilityChange(final String placementId, final boolean isAdAvailable);
  }

  public static void configure(final Activity activity, final String glossomUserIdentifier, final List<String> testDeviceUIDs) {
    GlossomManager.configure(activity, glossomUserIdentifier, testDeviceUIDs);
  }

  public static void setUserIdentifier(final String userIdentifier) {
    GlossomManager.setUserIdentifier(userIdentifier);
  }

  public static String getUserIdentifier() {
    return GlossomManager.getUserIdentifier();
  }

  public static void addTestDevice(final String udid) {
    GlossomManager.addTestDevice(udid);
  }

  public static boolean isReady(final String placementId) {
    return GlossomManager.isReady(placementId);
  }

  public static void showRewardVideo(final String placementId, final AdListener listener) {
    GlossomManager.showRewardVideo(placementId, listener);
  }

  public static void setRewardListener(final AdRewardListener listener) {
    GlossomManager.setRewardListener(listener);
  }

  public static void addAdAvailabilityListener(final AdAvailableListener listener) {
    GlossomManager.addAdAvailabilityListener(listener);
  }
}
