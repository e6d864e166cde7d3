/*
 * Plain data for one share action; CampaignDetails keeps a list of them.
 */
package com.cyveria.android;

public class SocialActions {
	public String socialActionName, socialActionId, shareMessage, shareTitle,
			shareImageUrl, shareUrl;
	protected boolean isEnabled;
	public int displayOrder;
}
