/*
 * Tracks packages that were recently in the foreground, each with a counter of calls spent out of
 * the foreground. Each isInOpenedApp call resets the matching package's counter to 0 and ages
 * every other entry by one. An entry whose counter has reached 4 is removed on the next call that
 * does not match it. Example: a package added at 0 that never matches again reaches 4 after four
 * calls and is dropped on the fifth.
 */
package com.MELSATIX.messenger.Model;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreviousOpenedApps {
    private Context mContext;
    private HashMap<String, Integer> mPreviousAppsMap;

    static private PreviousOpenedApps sPreviousOpenedApps;

    private final static String TAG = "LOCKER_SERVICE_PREViOUS";

    private PreviousOpenedApps(Context context){
        mContext = context;
        mPreviousAppsMap = new HashMap<>();
    }

    public static PreviousOpenedApps get(Context context) {
        if(sPreviousOpenedApps == null){
            sPreviousOpenedApps = new PreviousOpenedApps(context.getApplicationContext());
        }
        return sPreviousOpenedApps;
    }

    public HashMap<String, Integer> getPreviousAppsMap(){ return mPreviousAppsMap; }

    public void addPreviousApp(String packageName){
        // Adding a package that is already present resets its counter to 0.
        mPreviousAppsMap.put(packageName, 0);
    }
    public boolean isInOpenedApp(String topPackage)
    {
        boolean isInOpenedApp = false;
        Iterator<Map.Entry<String, Integer>> it = mPreviousAppsMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, Integer> pair = it.next();
            // A null top package stops the loop at the first entry and returns false, and no
            // counters change.
            if( topPackage == null ) break;
            if ( topPackage.equals( pair.getKey() ) ) {
                pair.setValue(0);
                isInOpenedApp =  true;
                if( mPreviousAppsMap.size() == 0 ){
                    return isInOpenedApp;
                }
            }
            else
            {
                int secondsInBg = pair.getValue();
                if ( secondsInBg >= 4 ) {
                    it.remove(); // avoids a ConcurrentModificationException
                }
                else {
                    pair.setValue(secondsInBg + 1);
                }
            }
            // Logs each surviving entry's counter after it has been updated.
            Log.d( TAG, pair.getKey() + " = " + pair.getValue() );
        }

        return isInOpenedApp;
    }
}
