package com.cyveria.wom;

import android.graphics.Bitmap;

/**
 * What the welcome screen shows a referred user: who referred them and the friend reward.
 */
public class ReferrerDetails {
    /**
     * Colours are kept as strings and are not parsed here.
     */
    public String ReferrerName, FriendReward, FriendRewardUnit, RewardType, WelcomeMessage,
            OfferTitleColor, OfferDescriptionColor, CampaignBGColor, FriendRewardEvent;
    public Bitmap ProfileImage;
    /**
     * Both flags stay false until something sets them.
     */
    public boolean isEmailExists, isRewardExists;
}
