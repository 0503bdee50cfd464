// Stand-in for the ad mediation SDK (see MMAdSdk): the reward of a watched video.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
