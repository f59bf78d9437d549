// Stand-in for the ad, splash and floating-icon library eu.valics.library, which no registry
// serves: only the members this app calls. See README.md.
package eu.valics.library;

/**
 * Keeps what the app registers at start for the presenters.
 */
public class NicheAppUtils {
    static String sInterstitialAdId;
    static String sBannerAdId;
    static int sFloatingIconRes;
    static String sFloatingIconTitle;
    static String sFloatingIconDescription;
    static String sRestartPhrase;

    public static void initAds(String interstitialAdId, String bannerAdId) {
        sInterstitialAdId = interstitialAdId;
        sBannerAdId = bannerAdId;
    }

    public static void initFloatingIcon(int iconRes, String title, String description, String restartPhrase) {
        sFloatingIconRes = iconRes;
        sFloatingIconTitle = title;
        sFloatingIconDescription = description;
        sRestartPhrase = restartPhrase;
    }

    public static int getFloatingIconRes() {
        return sFloatingIconRes;
    }

    public static String getFloatingIconTitle() {
        return sFloatingIconTitle;
    }
}
