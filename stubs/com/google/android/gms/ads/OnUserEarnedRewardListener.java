/* Stand-in for Google Mobile Ads: no ad is fetched; a placeholder ad fills each request and plays on the main looper. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
