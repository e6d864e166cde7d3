/*
 * Reward totals as strings plus referred users, delivered to RewardedDetailsListner.
 */
package com.cyveria.android;

import java.util.List;

public class UserRewardDetails {
	public String TotalRewarded, TotalPending, TotalClaimed, PendingToRedeem,
			RewardType;
	public List<ReferredUser> ReferredUsers;
}
