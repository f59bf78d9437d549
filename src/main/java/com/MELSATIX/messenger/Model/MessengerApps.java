/*
 * Holds one shared instance with the list of messenger apps and a most-recent-first list of the
 * names of opened apps. Each open moves that app's name to the front, and any earlier copy is
 * removed. saveLastOpenedApps passes the list to BgLoaderSaver under "LastOpened".
 * loadLastOpenedApps swaps in a list and sets a flag, so callers can check isLastOpenedAppsLoaded
 * before they trust the names.
 */
package com.MELSATIX.messenger.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.MELSATIX.messenger.Utils.Storage.BgLoaderSaver;

import java.util.ArrayList;

public class MessengerApps {
    private static MessengerApps sMessengerApps;

    private Context mContext;
    private ArrayList<MessengerApp> mMessengerApps;
    private ArrayList<String> mLastOpenedAppsNames;
    private boolean lastOpenedAppsLoaded = false;

    public static final boolean EMPTY_MOST_OPENED_APPS = true;
    public static final boolean NOT_EMPTY_OPENED_APPS = false;

    private MessengerApps(Context context) {
        mContext = context;
        mMessengerApps = new ArrayList<>();
        mLastOpenedAppsNames = new ArrayList<>();
    }

    public static MessengerApps get(Context context) {
        if(sMessengerApps == null) {
            sMessengerApps = new MessengerApps(context.getApplicationContext());
        }
        return sMessengerApps;
    }

    public void setMessengerApps( ArrayList<MessengerApp> apps )
    {
        // Stores the caller's list object itself, so later changes the caller makes show up here
        // as well.
        mMessengerApps = apps;
    }
    public ArrayList<MessengerApp> getMessengerApps(){ return mMessengerApps; }

    public void saveLastOpenedApps(){
        new BgLoaderSaver (mContext, "LastOpened", mLastOpenedAppsNames).execute();
    }
    /**
     * Replaces the list reference outright; names recorded before this call are dropped, not
     * merged.
     */
    public void loadLastOpenedApps( ArrayList<String> lastOpenedApps ){
        mLastOpenedAppsNames = lastOpenedApps;
        lastOpenedAppsLoaded = true;
    }
    /**
     * pos indexes mMessengerApps, not the name list, and an out-of-range value throws from
     * ArrayList.get. For example, with names [A, B, C], opening C gives [C, A, B].
     */
    public void addLastOpenedAppName( int pos ){
        String appName = mMessengerApps.get(pos).getAppName();
        int idToRemove = -1;
        for( int i = 0; i < mLastOpenedAppsNames.size(); i++ ){
            String s = mLastOpenedAppsNames.get(i);
            if( s.equals(appName) ){
                idToRemove = i;
            }
        }
        if( idToRemove != -1 ){
            mLastOpenedAppsNames.remove(idToRemove);
        }
        mLastOpenedAppsNames.add(0, appName);
    }
    /**
     * The name comes from getAppName, so every package that is not installed becomes "(unknown)"
     * and shares a single entry.
     */
    public void addLastOpenedAppName( String packageName ){
        String appName = MessengerApps.getAppName( mContext, packageName);

        int idToRemove = -1;
        for( int i = 0; i < mLastOpenedAppsNames.size(); i++ ){
            String s = mLastOpenedAppsNames.get(i);
            if( s.equals(appName) ){
                idToRemove = i;
            }
        }
        if( idToRemove != -1 ){
            mLastOpenedAppsNames.remove(idToRemove);
        }
        mLastOpenedAppsNames.add(0, appName);
    }
    public ArrayList<String> getLastOpenedAppNames(){ return mLastOpenedAppsNames; }
    public boolean isLastOpenedAppsLoaded(){ return lastOpenedAppsLoaded; }

    public static String getAppName( Context context, String packageName ){
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package manager cannot find the package.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }
}
