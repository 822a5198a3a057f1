/*
 * Stand-in for the Glossom (VeltaNex) ad network SDK's reward callback (see com.veltanex.sdk.VeltaNex).
 */
package com.veltanex.listener;

import com.veltanex.sdk.VeltaNexAdReward;

public interface VeltaNexAdRewardListener {
    void onVeltaNexAdReward(VeltaNexAdReward reward);
}
