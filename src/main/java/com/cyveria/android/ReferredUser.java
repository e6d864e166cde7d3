/*
 * Plain data about one referred user, listed in UserRewardDetails.ReferredUsers.
 */
package com.cyveria.android;

public class ReferredUser {
	public String UserName, UserEmailID, RegDate, ProfileImage;
}
