/*
 * Plain data holder for one campaign's settings, with no logic of its own. CyveriaAPI hands an
 * instance to CampaignReadyListner callbacks and takes it back in getUserEarnings and remindLater.
 * It also reads CampaignId to bump the counter in CampaignLauncher.
 */
package com.cyveria.android;

import android.graphics.Bitmap;

import com.cyveria.wom.Items;

import java.util.ArrayList;
import java.util.List;

public class CampaignDetails {
    public ArrayList<Items> TopSocialActions;
    public ArrayList<Items> AllSocialActions;
    /**
     * Unlike the two Items lists above, this list holds the campaign's SocialActions entries.
     */
    public List<SocialActions> CampaignSocialActions;
    public ArrayList<String> CR_SocialActions;


    public String CampaignName;
    public String CampaignId;
    public String CampaignBGColor;
    public String OfferTitle, OfferTitleColor, LaunchMsgColor,
            OfferDescription, OfferDescriptionColor, LaunchButtonText,
            RemindButtonText, LaunchButtonBGColor, LaunchButtonTextColor,
            LaunchBGColor, LaunchMessage, ShareUrl, ShareMessage, Shortcode,
            CustomDomin;
    public boolean isCustomTemplete;
    public int LaunchIconId;
    public Bitmap CampaignImage, CampaignBGImage;
    public String CampaignImageUrl, CampaignBGImageUrl;
    public String CampaignTerms;
    public AVEnums.GH growthHackType;
    public boolean NoSocialActionsFound;
    public String NoSocialActionsMessage;
    public boolean showCustomLink, isRewardExists, EnableLaunchBar, EnablePopup;
    public String UserCustomLink;
    /**
     * Scheduling and limit values are kept as strings, so numeric use must parse them. Being
     * protected, they are visible only within com.cyveria.android and to subclasses.
     */
    protected String couponsPerUser;
    protected String showCampaignAfter;
    protected String lastModifiedDate;
    protected String daysAfterLaunch;
    protected String numberOfLaunches;
    protected String forEveryNDays;
    protected String onRemindMeLater;
    protected String showCampaignFor;
    protected String limitForRemindMeLater;
    protected String growthHackTypeName;
    protected String instagramImageUrl;
    protected String pinterestImageUrl;
    protected String twitterImageUrl;
    protected boolean isLaunchEnabled;
}
