/*
 * Stand-in for the nend SDK's reward (see NendAdVideo).
 */
package net.nend.android;

public class NendAdRewardItem {
    NendAdRewardItem() {
    }
}
