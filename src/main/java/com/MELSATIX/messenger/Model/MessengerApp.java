/*
 * Plain holder for one messenger entry: its display label, package name, icon drawable and open
 * count. Each field is read and written through its own getter and setter with no checks, so any
 * value, null included, is kept exactly as given.
 */
package com.MELSATIX.messenger.Model;

import android.graphics.drawable.Drawable;

/**
 * One messenger app: its label, package, icon and how often it was opened.
 */
public class MessengerApp {
    private String mAppName;
    private String mPackageName;
    private Drawable mAppIcon;
    private int mOpenRate;

    public String getAppName() { return mAppName; }
    public void setAppName(String appName) { mAppName = appName; }

    public String getPackageName() { return mPackageName; }
    public void setPackageName(String packageName) { mPackageName = packageName; }

    public Drawable getAppIcon() { return mAppIcon; }
    public void setAppIcon(Drawable appIcon) { mAppIcon = appIcon; }

    public int getOpenRate() { return mOpenRate; }
    public void setOpenRate(int openRate) { mOpenRate = openRate; }
}
