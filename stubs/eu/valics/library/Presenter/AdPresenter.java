// Stand-in for the ad, splash and floating-icon library eu.valics.library, which no registry
// serves: only the members this app calls. No ad network is linked: no ad is ever shown.
// See README.md.
package eu.valics.library.Presenter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import eu.valics.library.AppInfo;

/**
 * Counts resumes towards the next interstitial and notes when the app goes to the background.
 */
public class AdPresenter {
    private static final int RESUMES_PER_INTERSTITIAL = 5;

    protected Activity mContext;
    protected AppInfo mLibraryAppInfo;

    public AdPresenter(Activity activity, AppInfo appInfo) {
        mContext = activity;
        mLibraryAppInfo = appInfo;
    }

    /**
     * The interstitial would show when the buffer reaches 5; without an ad network the count
     * starts again.
     */
    public void onResume() {
        int buffer = mLibraryAppInfo.getBufferForInterstitialAd() + 1;
        mLibraryAppInfo.setBufferForInterstitialAd(buffer >= RESUMES_PER_INTERSTITIAL ? 0 : buffer);
    }

    public void onPause(View rootView) {
        mLibraryAppInfo.setInBackground();
    }

    /**
     * Without an ad network there is no banner view to put in the container.
     */
    public void showRemovedBanner(Activity activity, RelativeLayout rootView, FrameLayout adContainer) {
    }

    public void removeBanner(RelativeLayout rootView, FrameLayout adContainer) {
    }
}
