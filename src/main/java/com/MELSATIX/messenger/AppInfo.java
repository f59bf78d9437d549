/*
 * Keeps one shared instance, built on the application context, that reads and writes boolean flags
 * in the preferences file named by the inherited APP_PREFERENCIES. The constructor builds each
 * flag key by adding a suffix to that name. The static keys therefore stay null until get() has
 * run once. Each setter uses commit(), so the write is finished before the call returns, and a
 * getter called straight after sees the new value.
 */
package com.MELSATIX.messenger;

import android.content.Context;

public class AppInfo extends eu.valics.library.AppInfo {
    private static AppInfo sAppInfo;
    public static String MOST_OPENED_NEED_UPDATE;
    public static String PACKAGE_STAT_PERMISSION;
    public static String OVERLAY_ON_M_PERMITTED;
    private static String USAGE_STATS_PERMITTED;
    private AppInfo(Context context){
        super(context);
        MOST_OPENED_NEED_UPDATE = APP_PREFERENCIES + ".most_opened_update";
        PACKAGE_STAT_PERMISSION = APP_PREFERENCIES + ".package_stat_permission";
        OVERLAY_ON_M_PERMITTED = APP_PREFERENCIES + ".OVERLAY_ON_M_PERMITTED";
        USAGE_STATS_PERMITTED = APP_PREFERENCIES + ".USAGE_STATS_PERMITTED";
    }
    /**
     * Wraps the application context rather than the caller's, so the shared instance never keeps
     * an activity alive.
     */
    public static AppInfo get(Context context) {
        if(sAppInfo == null) {
            sAppInfo = new AppInfo(context.getApplicationContext());
        }
        return sAppInfo;
    }

    public void setMostOpenedNeedsUpdate( boolean updateNeed )
    {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean( MOST_OPENED_NEED_UPDATE, updateNeed ).commit();
    }
    public boolean doesMostOpenedNeedsUpdate()
    {
        // Returns true when nothing is stored yet, so the most-opened display is built on first
        // use.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean( MOST_OPENED_NEED_UPDATE, true );
    }

    public void setPackageStatPerm( boolean statsPermissionEnabled )
    {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean( PACKAGE_STAT_PERMISSION, statsPermissionEnabled ).commit();
    }
    public boolean hasPackageStatPerm()
    {
        // Like the update flag, this defaults to true until a value is stored.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(PACKAGE_STAT_PERMISSION, true);
    }

    /**
     * Only ever stores false; the shown code has no setter that stores true, so after this call
     * only clearing the stored preferences brings back the default of true.
     */
    public void setOverlayNotPermitted(){
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean(OVERLAY_ON_M_PERMITTED, false).commit();
    }
    public boolean isOverlayPermitted(){
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(OVERLAY_ON_M_PERMITTED, true);
    }

    public void setUsageStatsPermitted( boolean permitted ){
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean(USAGE_STATS_PERMITTED, permitted).commit();
    }
    public boolean getUsageStatsPermitted(){
        // Defaults to false, unlike the other flags, so usage access counts as not granted until
        // it is set.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(USAGE_STATS_PERMITTED, false);
    }

}
