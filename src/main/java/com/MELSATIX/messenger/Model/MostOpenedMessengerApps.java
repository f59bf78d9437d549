/*
 * Counts how often each messenger app is opened, as strings of the form "name:package:count",
 * saved under "OpenRate" with BgLoaderSaver. appendMostOpenedApps loads the list if needed,
 * increments or adds one entry, saves it and sets the AppInfo update flag.
 * makeMostOpenedAppsReadyToDisplay rebuilds the display list only when that flag is set or no list
 * exists yet, then clears the flag. Call it before getMostOpenedAppsToDisplay or getTotalOpenRate,
 * because both only return what it built.
 */
package com.MELSATIX.messenger.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.MELSATIX.messenger.AppInfo;
import com.MELSATIX.messenger.Utils.Storage.BgLoaderSaver;
import com.MELSATIX.messenger.Utils.Storage.DataStorage;

import java.util.ArrayList;

public class MostOpenedMessengerApps {
    private static MostOpenedMessengerApps sMostOpenedMessengerApps;

    private Context mContext;
    /**
     * Entries are kept in non-increasing count order: new apps go at the end with count 1, and an
     * incremented entry moves up past entries with lower counts.
     */
    private ArrayList<String> mMostOpenedAppsInStringArray;
    private ArrayList<MessengerApp> mMostOpenedReadyToDisplay;
    /**
     * Sum of all counts, shown and grouped. It is reset and recomputed on each rebuild.
     */
    private int mTotalOpenRate = 0;
    private AppInfo mAppInfo;

    private MostOpenedMessengerApps(Context context) {
        mContext = context;
        mAppInfo = AppInfo.get(mContext);
    }
    public static MostOpenedMessengerApps get(Context context) {
        if(sMostOpenedMessengerApps == null){
            sMostOpenedMessengerApps = new MostOpenedMessengerApps(context.getApplicationContext());
        }
        return sMostOpenedMessengerApps;
    }

    public void initMostOpenedApps( ArrayList<String> mostOpenedApps )
    {
        // Adopts the caller's list object as the working list, so both sides share later changes.
        mMostOpenedAppsInStringArray = mostOpenedApps;
        for( String s : mMostOpenedAppsInStringArray ){
            String[] tokens = s.split(":");
            if( tokens.length < 1 )
            {
                mMostOpenedAppsInStringArray.remove(s);
            }
        }
    }

    /**
     * The order matters: the list must be loaded before it is searched, and the flag is set after
     * saving so the next display call rebuilds from the updated counts.
     */
    public void appendMostOpenedApps ( String topPackage ){
        getReadyMostOpenedInStringArray();
        updateMostOpenedAppsInStringArray( topPackage );
        saveMostOpenedAppsStringArray();
        mAppInfo.setMostOpenedNeedsUpdate( true );
    }
    public void makeMostOpenedAppsReadyToDisplay(){
        // The AppInfo flag defaults to true, so the first call always builds the display list.
        if( mMostOpenedReadyToDisplay == null || mAppInfo.doesMostOpenedNeedsUpdate()  ){
            if( mMostOpenedAppsInStringArray == null ){
                loadMostOpenedAppsInStringArray();
            }
            prepareMostOpenedAppsToDisplay();
        }
    }
    public ArrayList<MessengerApp> getMostOpenedAppsToDisplay(){
        return mMostOpenedReadyToDisplay;
    }

    private void getReadyMostOpenedInStringArray(){
        if( mMostOpenedAppsInStringArray == null ){
            loadMostOpenedAppsInStringArray();
        }
    }
    private void loadMostOpenedAppsInStringArray(){
        // Loads the list under the same "OpenRate" name that saveMostOpenedAppsStringArray writes.
        mMostOpenedAppsInStringArray = DataStorage.get(mContext).getDataList("Messenger & Video Calls", "OpenRate");
    }
    private void updateMostOpenedAppsInStringArray (String messengerPackage ){
        // Entries are matched by app name, the first field, not by package.
        String appName = MessengerApps.getAppName(mContext, messengerPackage);
        int pos = getPosOfTopPackage(appName);

        if (isPackageAlreadyInStringArray(pos)) {
            increaseOpenRateOfItem(pos);
            sortMostOpenedAppsStringArray(pos);
        }
        else {
            addNewItemToMostOpenedAppsStringArray(appName, messengerPackage);
        }
    }
    private int getPosOfTopPackage(String appName){
        int pos = -1;
        for( int i = 0; i < mMostOpenedAppsInStringArray.size(); i++ ){
            // The loop stops at the first match, so only the earliest entry with a given name is
            // ever updated.
            if (appName.equals(mMostOpenedAppsInStringArray.get(i).split(":")[ 0 ]))
            {
                pos = i;
                break;
            }
        }
        return pos;
    }
    private boolean isPackageAlreadyInStringArray(int pos){
        return pos != -1;
    }
    private void increaseOpenRateOfItem( int pos ){
        String[] tokens = mMostOpenedAppsInStringArray.get(pos).split(":");
        // The count is the third field; a non-numeric value throws NumberFormatException.
        int increasedOpenRate = Integer.parseInt(tokens[ 2 ]) + 1;
        // Removing and re-adding at the same index rewrites the entry without changing its place.
        mMostOpenedAppsInStringArray.remove(pos);
        mMostOpenedAppsInStringArray.add( pos, formatMostOpenedAppToFitStringArray( tokens[ 0 ],  tokens[ 1 ], increasedOpenRate ) );
    }
    private void addNewItemToMostOpenedAppsStringArray ( String messengerAppName, String messengerAppPackage ){
        mMostOpenedAppsInStringArray.add( formatNewAppToFitMostOpenedStringArray( messengerAppName, messengerAppPackage ) );
    }
    /**
     * Worked case: counts [A 5, B 3, C 3], and C rises to 4. getNewPos returns 1, the add gives
     * [A, C, B, C], and removing index 3 leaves [A, C, B].
     */
    private void sortMostOpenedAppsStringArray( int pos ){
        int newPos = getNewPos(pos);

        if( newPos != pos )
        {
            String appToMove = mMostOpenedAppsInStringArray.get(pos);
            mMostOpenedAppsInStringArray.add(newPos, appToMove);
            // The insert above pos shifted the old copy one place to the right, so it now sits at
            // pos + 1.
            mMostOpenedAppsInStringArray.remove(pos + 1 );
        }
    }
    private int getNewPos( int pos ){
        String[] tokens = mMostOpenedAppsInStringArray.get(pos).split(":");
        int newOpenRate = Integer.parseInt( tokens[ 2 ] );

        int newPos = pos;
        for( int i = pos - 1; i >= 0; i-- ){
            String[] appTokens = mMostOpenedAppsInStringArray.get(i).split(":");
            // Comparison is strict, so on a tie the entry that was there first stays ahead.
            if( Integer.parseInt ( appTokens[ 2 ] ) < newOpenRate ){
                newPos = i;
            }
            else{
                break;
            }
        }
        return newPos;
    }
    private String formatMostOpenedAppToFitStringArray( String appName, String appPackage, int openRate ){
        return appName + ":" + appPackage + ":" + openRate;
    }
    private String formatNewAppToFitMostOpenedStringArray( String appName, String appPackage ){
        return appName + ":" + appPackage + ":" + Integer.toString( 1 );
    }
    private void saveMostOpenedAppsStringArray(){
        new BgLoaderSaver (mContext, "OpenRate", mMostOpenedAppsInStringArray).execute();
    }


    /**
     * Shows the first four usable entries. An entry with fewer than two fields is skipped, and j
     * grows so the next entry takes its slot. Counts of later entries go into an "Others" item,
     * which is appended only at the last index, so it appears only when the list runs past that
     * window. Example: counts 9, 7, 5, 4, 2, 1 give four apps, Others at 3 and a total of 28.
     */
    private void prepareMostOpenedAppsToDisplay (){
        MessengerApp others = new MessengerApp();
        others.setAppName( "Others" );
        int othersOpenRate = 0;
        int mostOpenedAppsInStringArraySize = mMostOpenedAppsInStringArray.size();
        int j = 4;

        initClearMostOpenedReadyToDisplay();

        for( int  i = 0; i < mostOpenedAppsInStringArraySize; i++) {
            if( i < j){
                MessengerApp app = createMostOpenedFromString( mMostOpenedAppsInStringArray.get(i) );
                if( app != null ){
                    mMostOpenedReadyToDisplay.add(app);
                    mTotalOpenRate += app.getOpenRate();
                }
                else{
                    j++;
                }
            }
            else{
                String[] tokens = mMostOpenedAppsInStringArray.get(i).split(":");
                // An entry with only one field adds nothing to Others or to the total.
                if( tokens.length > 1 ) {
                    int appOpenRate = Integer.parseInt(tokens[2]);
                    othersOpenRate = othersOpenRate + appOpenRate;
                    mTotalOpenRate += appOpenRate;
                }
                if( isLastMostOpenedApp( i, mostOpenedAppsInStringArraySize - 1 ) ){
                    others.setOpenRate( othersOpenRate );
                    mMostOpenedReadyToDisplay.add( others );
                }
            }
        }
        // Clears the flag, so display calls reuse this list until the next append.
        mAppInfo.setMostOpenedNeedsUpdate(false);
    }

    private void initClearMostOpenedReadyToDisplay( ){
        if( mMostOpenedReadyToDisplay == null ) {
            mMostOpenedReadyToDisplay = new ArrayList<>();
        }
        else {
            mMostOpenedReadyToDisplay.clear();
        }
        mTotalOpenRate = 0;
    }

    /**
     * Returns null for an entry with fewer than two fields. If the package is gone, the app is
     * still returned, just without an icon.
     */
    private MessengerApp createMostOpenedFromString( String appInString ){
        String[] tokens = appInString.split(":");
        MessengerApp app = new MessengerApp();

        if( tokens.length > 1 ) {
            app.setAppName(tokens[0]);
            app.setPackageName(tokens[1]);
            try {
                PackageManager packageManager = mContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                app.setAppIcon(packageManager.getApplicationIcon(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            app.setOpenRate(Integer.parseInt(tokens[2]));
        }
        else{
            app = null;
        }
        return app;
    }
    private boolean isLastMostOpenedApp ( int index, int lastIndex ){
        return index == lastIndex;
    }

    public int getTotalOpenRate(){ return mTotalOpenRate; }
}
