/*
 * Plays the Android device for tests under Robolectric. It resets the app's process-wide
 * singletons, sets usage-access and overlay permission state, installs launchable apps in the
 * shadow package manager, and reads and writes the preference lists the app uses. It also drives
 * the main looper until a condition holds. launch starts the manifest's launcher activity and
 * passes it to runSplashes, which runs each SplashActivity it starts until that splash finishes,
 * then brings the launcher back. Device state is set before launch, since the app reads it as it
 * starts.
 */
package com.MELSATIX.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.MELSATIX.messenger.UI.SplashActivity;
import com.MELSATIX.messenger.Utils.Storage.DataStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The device's part for tests and the start example: installed apps, granted permissions, stored
 * lists, and running the app's activities as the system would.
 */
public final class AppDevice {
    /**
     * Only static helpers; no instances.
     */
    private AppDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app keeps process-wide singletons; a new test is a new process.
     */
    public static void newProcess() throws Exception {
        // Each listed class keeps its instance in a static field of its own type. Nulling those
        // fields makes the next get build a fresh instance, as DataStorage.get does, so no state
        // from an earlier test carries over.
        for (Class<?> type : new Class<?>[]{AppInfo.class, eu.valics.library.AppInfo.class,
                com.MELSATIX.messenger.Model.MessengerApps.class,
                com.MELSATIX.messenger.Model.MostOpenedMessengerApps.class,
                com.MELSATIX.messenger.Model.PreviousOpenedApps.class, DataStorage.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Other static fields, such as constants, are left untouched.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static void grant(boolean usageAccess, boolean overlays) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app-op rather than a runtime permission, so it is set for this app's
        // uid and package; MODE_IGNORED means refused.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app().getPackageName(), usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        if (usageAccess) {
            // With usage access the device reports stats, at least for this app's own use today.
            long now = System.currentTimeMillis();
            // One daily stats entry covering the last minute, from now − 60000 ms to now.
            shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(app().getPackageName()).setFirstTimeStamp(now - 60_000)
                            .setLastTimeStamp(now).build());
        }
        // Sets what Settings.canDrawOverlays reports to the app.
        ShadowSettings.setCanDrawOverlays(overlays);
    }

    /**
     * Installs an app with a launcher activity.
     */
    public static void install(String packageName, String label) {
        // Both PackageInfo and its ApplicationInfo carry the package name; the label is a fixed,
        // non-localised string.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // A fake activity named package + ".Main" gets a MAIN/LAUNCHER filter, so the package
        // answers a query for launcher activities.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Writes into the preferences file named after the app, where BgLoaderSaver reads and writes,
     * so the entries look as if the app had saved them earlier.
     */
    public static void store(String key, String... entries) {
        DataStorage.get(app()).saveDataList(app().getString(R.string.app_name), key,
                new ArrayList<>(Arrays.asList(entries)));
    }

    /**
     * Reads back what the app saved, in saved order; the list is empty when the key is absent.
     */
    public static ArrayList<String> stored(String key) {
        return DataStorage.get(app()).getDataList(app().getString(R.string.app_name), key);
    }

    /**
     * Runs the main looper, letting background tasks finish, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds instead of hanging the test.
        long end = System.currentTimeMillis() + 10_000;
        // Idles once before the first check so work already posted to the main thread runs.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep lets background AsyncTask work progress before the next idle
            // delivers its onPostExecute.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the launcher activity from the manifest's launcher intent, then runs each splash that
     * it asks for until it closes, and resumes the launcher screen.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        // The same launcher intent the home screen would use, resolved from the manifest.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<Activity> launcher = (Class<Activity>)
                Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        runSplashes(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static void runSplashes(ActivityController<Activity> controller) throws Exception {
        Intent next;
        // Only SplashActivity starts are taken over. Any other started intent stays queued for the
        // test to read, as AppsTabTest does with the launched messenger.
        while ((next = shadowOf(app()).peekNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
            shadowOf(app()).getNextStartedActivity();
            // The launcher goes to the background, as it would when the splash covers it.
            controller.pause().stop();
            final ActivityController<SplashActivity> splash =
                    Robolectric.buildActivity(SplashActivity.class, next).setup();
            // A splash ends by finishing itself, so the loop waits for that.
            idleUntil(() -> splash.get().isFinishing());
            System.out.println("== SplashActivity ran and closed ==");
            splash.pause().stop().destroy();
            // Restarting and resuming brings the launcher back; if it starts another splash, the
            // loop runs that one too.
            controller.restart().resume();
        }
    }
}
