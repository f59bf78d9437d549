// Stand-in for the ad, splash and floating-icon library eu.valics.library, which no registry
// serves: only the members this app calls. See README.md.
package eu.valics.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's app state, kept in the shared preferences file APP_PREFERENCIES, so every
 * instance (the library's own and the app's subclass) sees the same values.
 */
public class AppInfo {
    private static final String FIRST_RUN = ".first_run";
    private static final String IN_BACKGROUND = ".in_background";
    private static final String INTERSTITIAL_BUFFER = ".interstitial_buffer";

    private static AppInfo sAppInfo;

    protected String APP_PREFERENCIES;
    protected Context mContext;

    public AppInfo(Context context) {
        mContext = context;
        APP_PREFERENCIES = context.getPackageName() + ".app_info";
    }

    public static AppInfo get(Context context) {
        if (sAppInfo == null) {
            sAppInfo = new AppInfo(context.getApplicationContext());
        }
        return sAppInfo;
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE);
    }

    public boolean isFirstRun() {
        return preferences().getBoolean(APP_PREFERENCIES + FIRST_RUN, true);
    }

    public void wasFirstRun() {
        preferences().edit().putBoolean(APP_PREFERENCIES + FIRST_RUN, false).commit();
    }

    public void setInBackground() {
        preferences().edit().putBoolean(APP_PREFERENCIES + IN_BACKGROUND, true).commit();
    }

    /**
     * True once after the app went to the background.
     */
    public boolean wasInBackground() {
        boolean inBackground = preferences().getBoolean(APP_PREFERENCIES + IN_BACKGROUND, false);
        if (inBackground) {
            preferences().edit().putBoolean(APP_PREFERENCIES + IN_BACKGROUND, false).commit();
        }
        return inBackground;
    }

    /**
     * No ad network is linked, so no interstitial ever shows.
     */
    public boolean isShowingInterstitialAd() {
        return false;
    }

    public int getBufferForInterstitialAd() {
        return preferences().getInt(APP_PREFERENCIES + INTERSTITIAL_BUFFER, 0);
    }

    public void setBufferForInterstitialAd(int buffer) {
        preferences().edit().putInt(APP_PREFERENCIES + INTERSTITIAL_BUFFER, buffer).commit();
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
