/*
 * Polls the foreground app once a second on the main looper and records each known messenger that
 * comes to the front. onStartCommand starts the polling loop once, after the stored last-opened
 * order is loaded. On each tick, getForegroundPackage finds the current top package.
 * checkForegroundApp then records a listed messenger that PreviousOpenedApps does not already
 * hold: it adds the package there, raises its open count and moves it to the front of the saved
 * last-opened list. The last foreground package and the end of the last query window are kept
 * between ticks.
 */
package com.MELSATIX.messenger.Services;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.MELSATIX.messenger.Listeners.OnFinishedListener;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;
import com.MELSATIX.messenger.Model.PreviousOpenedApps;
import com.MELSATIX.messenger.Utils.DataManager.FindAndSortMessengerApps;
import com.MELSATIX.messenger.Utils.Storage.BgLoaderSaver;

import java.util.Arrays;
import java.util.List;

/**
 * Checks about once a second which app is in the foreground. A known messenger that comes to the
 * front, and is not among the recently opened apps, is counted and recorded as last opened.
 */
public class MessengerTrackerService extends Service {
    private static final long CHECK_INTERVAL_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mMessengerPackages = Arrays.asList(FindAndSortMessengerApps.MESSENGER_PACKAGES);
    /**
     * Keeps a second polling loop from starting when the system calls onStartCommand again on the
     * running service.
     */
    private boolean mTracking = false;
    /**
     * Last package seen moving to the foreground; kept so that a tick with no new events still
     * reports it.
     */
    private String mForegroundPackage;
    /**
     * End of the previous usage-events query window; zero until the first query.
     */
    private long mLastCheckTime;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // The runnable reschedules itself, so the loop runs until onDestroy removes the
            // callback.
            mHandler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mTracking) {
            mTracking = true;
            // New opens go in front of the stored order, so that order is loaded first.
            if (MessengerApps.get(this).isLastOpenedAppsLoaded()) {
                mHandler.post(mCheck);
            } else {
                new BgLoaderSaver(this, new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        mHandler.post(mCheck);
                    }
                }, "LastOpened").execute();
            }
        }
        // START_STICKY has the system recreate the service after it is killed; the new instance
        // starts with mTracking false and loads the order again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without removing the callback, the main-looper handler would keep calling
        // checkForegroundApp after the service is destroyed.
        mHandler.removeCallbacks(mCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkForegroundApp() {
        String topPackage = getForegroundPackage();
        PreviousOpenedApps previousOpenedApps = PreviousOpenedApps.get(this);
        // When an app drops out of PreviousOpenedApps is decided there. The service test shows
        // WhatsApp counted again after five ticks with another app in front, but not after two.
        if (!previousOpenedApps.isInOpenedApp(topPackage) && mMessengerPackages.contains(topPackage)) {
            previousOpenedApps.addPreviousApp(topPackage);
            MostOpenedMessengerApps.get(this).appendMostOpenedApps(topPackage);
            MessengerApps messengerApps = MessengerApps.get(this);
            // Moves the messenger to the front of the in-memory last-opened order. It is saved at
            // once so the next launch of the app reads the new order.
            messengerApps.addLastOpenedAppName(topPackage);
            messengerApps.saveLastOpenedApps();
        }
    }

    /**
     * Usage events from SDK 21 on: the last app moved to the foreground since the previous check,
     * or the one found before when none was. Running tasks below 21.
     */
    private String getForegroundPackage() {
        // Before Lollipop, the top task from getRunningTasks(1) gives the foreground package
        // directly; null when no task is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            return tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The first query looks back 60 seconds (1000 ms × 60). Later queries cover only the time
        // since the previous check, so each event is read once.
        UsageEvents events = usageStatsManager.queryEvents(
                mLastCheckTime == 0 ? now - CHECK_INTERVAL_MS * 60 : mLastCheckTime, now);
        mLastCheckTime = now;
        // One Event object is reused for every getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        // Keeps the last MOVE_TO_FOREGROUND in the window. With none, the earlier value stands:
        // one WhatsApp event is still reported on the next two ticks.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                mForegroundPackage = event.getPackageName();
            }
        }
        return mForegroundPackage;
    }
}
