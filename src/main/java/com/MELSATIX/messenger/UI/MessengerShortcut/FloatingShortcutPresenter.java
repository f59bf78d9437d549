/*
 * Drives the messenger shortcut screen through the IShortcutView it is given, on top of a
 * floating-icon presenter base. Each onResume first checks the permission the running SDK needs
 * and resumes the base. It then sends the user to SplashActivity when messenger data is missing or
 * stale, and has the view build itself and set the ad banner. A click records the chosen app in
 * the shared MessengerApps and MostOpenedMessengerApps stores, refreshes the view and launches the
 * app. The usage-stats probe saves its result in AppInfo, and the click path reads that flag to
 * decide whether to keep its own most-opened ranking.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.MELSATIX.messenger.AppInfo;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;
import com.MELSATIX.messenger.Services.MessengerTrackerService;
import com.MELSATIX.messenger.UI.SplashActivity;
import com.MELSATIX.messenger.Utils.Permissions.PermissionManagement;
import com.MELSATIX.messenger.Utils.Permissions.PermissionManager;

import eu.valics.library.Presenter.FloatingIconPresenter;

import java.util.List;

/**
 * Also serves as the permission callback target, and starts MessengerTrackerService for the
 * activity that creates it.
 */
public class FloatingShortcutPresenter extends FloatingIconPresenter
                                        implements PermissionManagement, TrackerService {
    private static final String TAG = "BG_AD_PRES";
    private IShortcutView mView;
    /**
     * Built from the activity, so permission checks and requests run against it.
     */
    private PermissionManager mPermissionManager;
    /**
     * Shared app state: the first-run and background flags, the interstitial buffer and the
     * usage-stats permission flag.
     */
    private AppInfo mAppInfo;

    public FloatingShortcutPresenter(Activity activity, IShortcutView view) {
        super(activity, AppInfo.get(activity));
        mView = view;
        mPermissionManager = new PermissionManager(activity);
        mAppInfo = AppInfo.get(mContext);
    }

    @Override
    public void onResume() {
        // On the first run the permissions are always checked. Otherwise they are checked only
        // when coming back from the background while no interstitial is showing, so returning from
        // an ad does not reopen the permission dialogs.
        if(mAppInfo.isFirstRun()) {
            checkNeededPermissions();
            // Marks the first run as done after the check, so later resumes take the background
            // branch.
            mAppInfo.wasFirstRun();
        } else if(mAppInfo.wasInBackground() && !mAppInfo.isShowingInterstitialAd())
            checkNeededPermissions();
        super.onResume();
        // If the last-opened list has not loaded, or the most-opened list is flagged for update,
        // SplashActivity is launched to rebuild them.
        if(!areDataReady() || mAppInfo.doesMostOpenedNeedsUpdate()) {
            // Lowers the interstitial buffer by one for this splash visit. For example, 4 becomes
            // 3, which is below the level of 4 at which SplashActivity waits for an ad.
            mAppInfo.setBufferForInterstitialAd(mAppInfo.getBufferForInterstitialAd()-1);
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the stored context is not an
            // activity.
            mContext.startActivity(new Intent(mContext, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Runs on every resume, even after a splash launch, so initViews rebuilds the pager
        // adapter each time.
        mView.initViews();
        mView.handleAdBanner();
    }

    /**
     * pos is an index into MessengerApps.getMessengerApps(); the activity passes its adapter
     * position minus one.
     */
    public void messengerClicked(int pos) {
        /** When we aren't allowed to get package usages,
         * we create list to show messengers sorted by most used */
        if(!mAppInfo.hasPackageStatPerm()) {
            MostOpenedMessengerApps.get(mContext).appendMostOpenedApps(
                    MessengerApps.get(mContext).getMessengerApps().get(pos).getPackageName());
        }
        // The last-opened entry is recorded and saved before the view is told to refresh and
        // before the app launch takes the user away.
        MessengerApps.get(mContext).addLastOpenedAppName(pos);
        MessengerApps.get(mContext).saveLastOpenedApps();
        mView.updateMostOpenedMessengers();
        openMessenger(pos);
    }

    /**
     * Resolves the package name at pos and hands it to openApp; a false result is ignored.
     */
    public void openMessenger(int pos) {
        openApp(mContext, MessengerApps.get(mContext).
                getMessengerApps().get(pos).getPackageName());
    }
    /**
     * Returns false without starting anything when the package has no launch intent, for example
     * when it is not installed. Otherwise it starts the launcher activity and returns true.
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
     * Starts MessengerTrackerService only when AppInfo reports it is not already running, so a
     * second presenter does not send another start request.
     */
    @Override
    public void startMessengerTrackerService() {
        /** Check if tracker service is already running */
        if(!mAppInfo.isMyServiceRunning(MessengerTrackerService.class)) {
            /** Starting tracking service*/
            Intent service = new Intent(mContext, MessengerTrackerService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(service);
        }
    }

    /**
     * Ready only when the last-opened list has loaded and there is a non-null most-opened list to
     * display.
     */
    private boolean areDataReady() {
        return MessengerApps.get(mContext).isLastOpenedAppsLoaded() &&
                MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay() != null;
    }

//END PRESENTER OF SHORTCUT ACTIVITY
//BEGIN PERMISSIONS PER SDK

    @Override
    public void checkNeededPermissions() {
        // Below Lollipop the task permission is requested through PermissionManager. From Lollipop
        // on, usage access is probed instead, and the view shows a dialog when it is missing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tryToGetPermissionGranted(android.Manifest.permission.GET_TASKS);
        } else {
            if (!isPackageUsageStatsGrantedOnL())
                mView.showAppBlockingDisabledDialog();
        }
    }

    @Override
    public void tryToGetPermissionGranted(String dangerousPermission) {
        // A permission that is already held skips the request and goes straight to
        // permissionGranted with its request code.
        if(mPermissionManager.hasPermission(dangerousPermission)){
            permissionGranted(mPermissionManager.
                    getPermissionRequestCode(dangerousPermission));
        } else {
            /** Ask for permission */
            mPermissionManager.askForPermission(dangerousPermission,
                    mPermissionManager.getPermissionRequestCode(dangerousPermission) );
        }
    }

    @Override
    public void permissionGranted(int requestCode) {

    }

    @Override
    public void permissionDenied(int requestCode) {

    }

    /** From Lollipop on usage access is detected by querying usage stats */
    private boolean isPackageUsageStatsGrantedOnL() {
        UsageStatsManager usageStatsManager = (UsageStatsManager)
                mContext.getSystemService(Context.USAGE_STATS_SERVICE);

        // Queries daily buckets from time 0 to now. Any returned entry counts as access granted,
        // and an empty list counts as no access.
        final List<UsageStats> queryUsageStats = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        0, System.currentTimeMillis()
                );

        // Sets the flag both ways, so a revoked access clears an earlier true value.
        if(!queryUsageStats.isEmpty()){
            mAppInfo.setPackageStatPerm(true);
        } else
            mAppInfo.setPackageStatPerm(false);

        return !queryUsageStats.isEmpty();
    }
}
