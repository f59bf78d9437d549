/*
 * Acts as the presenter for the messenger shortcut screen, moving between the view, the shared
 * AppInfo state and the MessengerApps and MostOpenedMessengerApps models. On each resume it checks
 * permissions, runs AdPresenter's own onResume, and opens SplashActivity when the lists are not
 * loaded or the most-opened data needs an update. It then asks the view to build its views and ad
 * banner. A click records the app, refreshes the view and launches the app through its launch
 * intent. The permission check passes its usage-stats result to setPackageStatPerm, and
 * messengerClicked reads hasPackageStatPerm.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.MELSATIX.messenger.AppInfo;
import com.MELSATIX.messenger.Model.MessengerApp;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;
import com.MELSATIX.messenger.Services.MessengerTrackerService;
import com.MELSATIX.messenger.UI.SplashActivity;
import com.MELSATIX.messenger.Utils.Permissions.PermissionManagement;
import com.MELSATIX.messenger.Utils.Permissions.PermissionManager;

import eu.valics.library.Presenter.AdPresenter;

import java.util.List;

public class ShortcutPresenter extends AdPresenter implements
        PermissionManagement, TrackerService {

    private static final String TAG = "BG_AD_PRES";

    private IShortcutView mView;
    private AppInfo mAppInfo;

    private PermissionManager mPermissionManager;

    /**
     * mContext is not declared here, so it is the field inherited from AdPresenter, and AppInfo is
     * fetched through it after super has run.
     */
    public ShortcutPresenter(Activity context, IShortcutView view) {
        super(context, AppInfo.get(context));
        mView = view;
        mPermissionManager = new PermissionManager(context);
        mAppInfo = AppInfo.get(mContext);
    }

    @Override
    public void onResume() {
        // Permissions are checked once on first run, then again only when returning from the
        // background while no interstitial ad is showing.
        if (mAppInfo.isFirstRun()) {
            checkNeededPermissions();
            mAppInfo.wasFirstRun();
        } else if (mAppInfo.wasInBackground() && !mAppInfo.isShowingInterstitialAd()) {
            checkNeededPermissions();
        }

        super.onResume();

        // Before the splash is launched, the interstitial buffer is lowered by one, so a buffer of
        // 3 becomes 2. initViews still runs below.
        if (!areDataReady() || mAppInfo.doesMostOpenedNeedsUpdate()) {
            mAppInfo.setBufferForInterstitialAd(
                    mAppInfo.getBufferForInterstitialAd() - 1);
            mContext.startActivity(new Intent(mContext, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        mView.initViews();
        mView.handleAdBanner();
    }

    /**
     * Without the usage stats permission the clicks made from this app
     * are the only source for the most opened apps, so they are counted here.
     * @param position
     */
    public void messengerClicked(int position) {
        if (!mAppInfo.hasPackageStatPerm()) {
            MostOpenedMessengerApps.get(mContext)
                    .appendMostOpenedApps(MessengerApps.get(mContext)
                            .getMessengerApps()
                            .get(position)
                            .getPackageName());
        }
        MessengerApps.get(mContext).addLastOpenedAppName(position);
        MessengerApps.get(mContext).saveLastOpenedApps();
        mView.updateMostOpenedMessengers();
        openMessenger(position);
    }

    public void openMessenger(int position) {
        List<MessengerApp> messengerApps
                = MessengerApps.get(mContext).getMessengerApps();
        openApp(mContext, messengerApps.get(position).getPackageName());
    }

    /**
     * Returns false without starting anything when the package has no launch intent, for example
     * when it was uninstalled after the list was built. openMessenger ignores this result.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    /**
     * Starts the messenger tracker service unless it is already running.
     */
    @Override
    public void startMessengerTrackerService() {
        if (!mAppInfo.isMyServiceRunning(MessengerTrackerService.class)) {
            Intent intent = new Intent(mContext, MessengerTrackerService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(intent);
        }
    }

    /**
     * Ready only when the last-opened list has loaded and the most-opened list to display exists.
     * Otherwise onResume sends the user to the splash screen.
     */
    private boolean areDataReady() {
        return MessengerApps.get(mContext).isLastOpenedAppsLoaded()
                && MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay()
                != null;
    }

    /*                    PERMISSION RELATED                      */

    @Override
    public void checkNeededPermissions() {
        // Below API 21 the GET_TASKS permission is requested. From 21 on usage access is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the request goes through PermissionManager, with its own request
            // code.
            tryToGetPermissionGranted(
                    android.Manifest.permission.GET_TASKS);

        } else {
            // From Lollipop on there is no runtime request, so the view shows a dialog whenever
            // the usage-stats query comes back empty.
            if (!isPackageUsageStatsGrantedOnL()) {
                mView.showAppBlockingDisabledDialog();
            }
        }
    }

    @Override
    public void tryToGetPermissionGranted(String permission) {
        // A permission that is already held goes straight to permissionGranted with its request
        // code instead of prompting.
        if (mPermissionManager.hasPermission(permission)) {
            permissionGranted(
                    mPermissionManager.getPermissionRequestCode(permission));
        } else {
            mPermissionManager.askForPermission(permission,
                    mPermissionManager.getPermissionRequestCode(permission));
        }
    }

    /**
     * Both result callbacks are empty here, so neither a grant nor a denial changes state in this
     * presenter.
     */
    @Override
    public void permissionGranted(int requestCode) {
    }

    @Override
    public void permissionDenied(int requestCode) {
    }

    /**
     * Permission for tracking most opened apps from android 5 on
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isPackageUsageStatsGrantedOnL() {

        // Queries daily buckets from time 0 up to now, so any recorded usage makes the list
        // non-empty.
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);

        List<UsageStats> usageStatsList =
                usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());

        // An empty result is taken as the usage access not being granted
        if (!usageStatsList.isEmpty()) {
            mAppInfo.setPackageStatPerm(true);
        } else {
            mAppInfo.setPackageStatPerm(false);
        }
        return !usageStatsList.isEmpty();
    }
}
