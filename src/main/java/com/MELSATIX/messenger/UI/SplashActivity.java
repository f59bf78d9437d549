/*
 * Splash screen shown while messenger data is rebuilt. onResume prepares the data unless it is
 * ready and current, and onFinished closes the screen only when data and ad conditions are met.
 */
package com.MELSATIX.messenger.UI;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;

import com.MELSATIX.messenger.AppInfo;
import com.MELSATIX.messenger.Listeners.OnFinishedListener;
import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Utils.DataManager.FindAndSortMessengerApps;

import eu.valics.library.FakeSplashScreen.FakeSplashActivity;

public class SplashActivity extends FakeSplashActivity {
    private static final String TAG = "BG_AD";
    private boolean dataReady = false;
    /**
     * Turns false on resume when the interstitial buffer is at 4 or more, which makes onFinished
     * wait.
     */
    private boolean adReady = true;
    /**
     * Counts onFinished calls that arrived with data ready but the ad not ready.
     */
    private int adLoadedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLogo(ContextCompat.getDrawable(this, R.drawable.icon_loading));
        setLoadingTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setProgressColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    @Override
    public void onResume() {
        super.onResume();

        /** Wait for the interstitial ad once the buffer reaches 4 */
        if(AppInfo.get(this).getBufferForInterstitialAd()>=4)
            adReady = false;

        // The data listener marks the data ready and then reruns onFinished.
        if(!dataReady || AppInfo.get(this).doesMostOpenedNeedsUpdate()) {
            new FindAndSortMessengerApps(this, new OnFinishedListener() {
                @Override
                public void onFinished() {
                    dataReady = true;
                    SplashActivity.this.onFinished();
                }
            }).prepareMessengersData();
        } else {
            dataReady = true;
        }
    }

    @Override
    public void onFinished() {
        // Data ready with adReady true ends at once. Data not ready sets adReady, so the
        // listener's later call ends the screen. Data ready with adReady false needs two calls:
        // the first raises adLoadedCount from 0 to 1.
        if(dataReady && adReady) {
            super.onFinished();
        } else if(!dataReady) {
            adReady = true;
        } else if(adLoadedCount>0) {
            super.onFinished();
        } else
            adLoadedCount++;
    }
}
