package com.cyveria.wom;

import android.graphics.drawable.Drawable;

/**
 * One share target of a campaign's share grid: the app's icon and label, its package and
 * launcher activity, its place in the grid and the colour of its title.
 */
public class Items {
    public Drawable icon;
    public String appname;
    public String packagename;
    public String launchername;
    /**
     * The grid is not sorted here; this value only records the item's place.
     */
    public int displayOrder;
    public int titleColor;

    /**
     * Every argument is stored as given, with nothing checked, so a null icon or label reaches
     * whatever draws the grid.
     */
    public Items(Drawable icon, String appname, String packagename, String launchername,
                 int displayOrder, int titleColor) {
        this.icon = icon;
        this.appname = appname;
        this.packagename = packagename;
        this.launchername = launchername;
        this.displayOrder = displayOrder;
        this.titleColor = titleColor;
    }
}
