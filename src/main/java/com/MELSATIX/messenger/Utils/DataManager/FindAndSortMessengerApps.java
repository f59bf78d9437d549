/*
 * Builds the ordered list of installed messenger apps through a chain of callbacks started by
 * prepareMessengersData. First the most-opened data is prepared and installed packages are matched
 * against MESSENGER_PACKAGES. Their labels are then sorted alphabetically, and last-opened names
 * are loaded by BgLoaderSaver. Next the list is ordered with last-opened apps first and stored in
 * MessengerApps, and open rates are loaded. Finally the listener given to the constructor is
 * notified. The steps share the list fields, which are only appended to, so the chain expects one
 * run per instance.
 */
package com.MELSATIX.messenger.Utils.DataManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.MELSATIX.messenger.Listeners.OnFinishedListener;
import com.MELSATIX.messenger.Listeners.OnSearchingForAppsListener;
import com.MELSATIX.messenger.Model.MessengerApp;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;
import com.MELSATIX.messenger.Utils.Storage.BgLoaderSaver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FindAndSortMessengerApps implements OnSearchingForAppsListener {

    // Package names of known messenger apps
    public static final String[] MESSENGER_PACKAGES = {
            "com.google.android.apps.fireball",
            "im.allo",
            "com.google.android.apps.tachyon",
            "om.glidetalk.glideapp",
            "com.android.mms",
            "com.android.email",
            "com.android.sms",
            "com.sec.chaton",
            "com.google.android.gm",
            "com.jb.gosms",
            "com.jb.gosms.aemoji",
            "com.jb.gosmspro.theme.go",
            "com.jb.gosms.plugin.gochat",
            "com.google.android.talk",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.google.android.apps.messaging",
            "com.whatsapp",
            "com.example.messenger",
            "org.telegram.messenger",
            "com.snapchat.android",
            "com.woow.talk",
            "com.bsb.hike",
            "com.imo.android.imoim",
            "com.kakao.talk",
            "jp.naver.line.android",
            "com.yahoo.mobile.client.android.im",
            "com.nimbuzz",
            "kik.android",
            "com.instanza.baba",
            "com.sgiggle.production",
            "com.icq.mobile.client",
            "ru.mail",
            "org.telegram.messenger.erick",
            "com.bbm",
            "com.skype.raider",
            "com.viber.voip",
            "com.tencent.mm",
            "com.igg.android.linkmessenger",
            "com.calea.echo",
            "org.thoughtcrime.securesms",
            "com.truecaller.messenger",
            "ironroad.vms",
            "org.telegram.plus",
            "com.xiaomi.channel",
            "org.kontalk",
            "com.gmessenger.gmessenger",
            "com.invi.android",
            "org.getgemsmessenger.app",
            "com.halici.pyramid",
            "com.smartvia.match_chn",
            "ms.blabber.messenger",
            "de.shapeservices.impluslite",
            "com.clipdis.clipdisformessenger",
            "com.vapc.squre",
            "com.upwork.android",
            "dev.de.dpag.simsme",
            "com.path.paperboy",
            "im.fsn.messenger",
            "com.ansa.messenger",
            "com.reelmessenger",
            "com.turkcell.bip",
            "kr.co.tictocplus",
            "com.learnanything.classmessenger",
            "com.keechat.client",
            "com.appredeem.smugchat",
            "ch.threema.app",
            "com.invi.messenger",
            "com.viettel.mocha.app",
            "com.vipole.client",
            "com.zohib.android",
            "org.apache.android.xmpp",
            "com.me.xapp.product.xface",
            "com.hipchat",
            "com.getflow.chat",
            "com.fourtalk.im",
            "com.abewy.android.apps.klyph.messenger",
            "com.liquable.nemo",
            "sg.bigo",
            "lifeisbetteron.com",
            "com.jott.android.jottmessenger",
            "com.unearby.sayhi",
            "com.myyearbook.m",
            "com.jnj.mocospace.android",
            "net.lovoo.android",
            "com.badoo.mobile",
            "com.voyager.babble",
            "im.dasher",
            "com.gowiper.android",
            "com.moez.QKSMS",
            "com.hejjo.app",
            "com.omtech.uandme",
            "com.cyberlink.U",
            "ru.st1ng.vk",
            "com.chikka.gero",
            "com.textmeinc.textme",
            "free.text.sms",
            "com.mplusapp",
            "com.palringo.android",
            "co.inbox.messenger",
            "com.glidetalk.glideapp",
            "com.rounds.android",
            "com.catfiz",
            "air.com.bilye.b_messenger_lite",
            "com.voxofon",
            "com.oovoo",
            "com.tuenti.messenger",
            "com.litebig.messenger",
            "mic.messenger.im",
            "com.rokoroku.lolmessengerv2",
            "com.azarlive.android",
            "com.beetalk",
            "com.minus.android",
            "com.chopchat.mobile",
            "com.tencent.mobileqqi",
            "com.alibaba.android.rimet",
            "com.hellochat.android",

    };

    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * A fixed-size list view over MESSENGER_PACKAGES, used only for matching.
     */
    private List<String> mAllMessengerPackages;
    /**
     * Labels of the matched apps. After sorting, they give the alphabetical order used for every
     * app not opened recently.
     */
    private ArrayList<String> mInstalledMessengerAppNames;
    /**
     * The final ordered list handed to MessengerApps.setMessengerApps.
     */
    private ArrayList<MessengerApp> mSortedMessengerApps;
    private ArrayList<MessengerApp> mInstalledMessengerApps;

    /**
     * Created lazily on first use and reused, each one forwarding a BgLoaderSaver completion to
     * the next step of the chain.
     */
    private OnFinishedListener mOnFinishedLoadingLastOpenedListener;
    private OnFinishedListener mOnFinishedLoadingOpenRatesListener;
    private OnFinishedListener mOnListPreparedListener;


    /**
     * The listener is notified once, after the whole chain, including both background loads, has
     * finished.
     */
    public FindAndSortMessengerApps(Context context,
                                    OnFinishedListener listener) {
        mContext = context;
        mOnListPreparedListener = listener;

        mPackageManager = mContext.getPackageManager();
        mAllMessengerPackages = Arrays.asList(MESSENGER_PACKAGES);
        mSortedMessengerApps = new ArrayList<>();
        mInstalledMessengerApps = new ArrayList<>();
        mInstalledMessengerAppNames = new ArrayList<>();
    }

    /**
     * Entry point. Most-opened data is made ready first, then the chain continues synchronously
     * into the package scan.
     */
    public void prepareMessengersData() {
        MostOpenedMessengerApps.get(mContext).makeMostOpenedAppsReadyToDisplay();
        onPreparedMostOpenedApps();
    }

    /**
     * Each installed package is compared for exact equality with every known name. "com.whatsapp"
     * matches, but "com.whatsapp.w4b" would not.
     */
    private void findMessengerApps() {
        List<PackageInfo> installedApps =
                mPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : installedApps) {
            for (String packageName : mAllMessengerPackages) {
                if (packageInfo.packageName.equals(packageName)) {
                    MessengerApp app = createMessengerApp(packageInfo);
                    mInstalledMessengerApps.add(app);
                    mInstalledMessengerAppNames.add(app.getAppName());
                }
            }
        }
        onFinishedFindingInstalledApps();
    }

    /**
     * The label becomes the app name. Names are what the last-opened records and the alphabetical
     * list are matched by.
     */
    private MessengerApp createMessengerApp(PackageInfo packageInfo) {
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        MessengerApp app = new MessengerApp();
        app.setAppIcon(mPackageManager.getApplicationIcon(appInfo));
        app.setAppName(mPackageManager.getApplicationLabel(appInfo).toString());
        app.setPackageName(packageInfo.packageName);
        return app;
    }

    private void sortMessengerAppsByAlphabet() {
        // Case-insensitive, so "imo" lands between "Hangouts" and "Kik" instead of after every
        // capitalised name.
        Collections.sort(mInstalledMessengerAppNames, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * The first loop keeps the last-opened order and matches by label. Two installed apps sharing
     * a label would both be added here.
     */
    private void sortMessengerAppsByLastUsed() {
        // Last opened apps first, then the rest in alphabetical order
        for (String name : MessengerApps.get(mContext).getLastOpenedAppNames()) {
            for (MessengerApp app : mInstalledMessengerApps) {
                if (app.getAppName().equals(name)) {
                    mSortedMessengerApps.add(app);
                }
            }
        }

        // The second loop walks the alphabetical labels and adds each matching app unless
        // MessengerApp.equals finds it already sorted. The flag is reset after each check so the
        // next app starts clear. Example: with Telegram, Viber and WhatsApp installed and last
        // opened [WhatsApp], the result is WhatsApp, Telegram, Viber.
        boolean isDuplicate = false;
        for (String appName : mInstalledMessengerAppNames) {
            for (MessengerApp app : mInstalledMessengerApps) {
                if (appName.equals(app.getAppName())) {
                    for (MessengerApp sortedApp : mSortedMessengerApps) {
                        if (app.equals(sortedApp)) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        mSortedMessengerApps.add(app);
                    } else {
                        isDuplicate = false;
                    }

                }
            }
        }
    }

    /**
     * Moves on directly to the package scan, with no background work between these steps.
     */
    @Override
    public void onPreparedMostOpenedApps() {
        findMessengerApps();
    }

    @Override
    public void onFinishedFindingInstalledApps() {
        sortMessengerAppsByAlphabet();
        onFinishedSortingByAlphabet();
    }

    @Override
    public void onFinishedSortingByAlphabet() {
        // The next step runs from BgLoaderSaver's completion with key "LastOpened", so
        // getLastOpenedAppNames is read only after that load has ended.
        if (mOnFinishedLoadingLastOpenedListener == null) {
            mOnFinishedLoadingLastOpenedListener = new OnFinishedListener() {
                @Override
                public void onFinished() {
                    FindAndSortMessengerApps.this.onFinishedLoadingLastOpenedApps();
                }
            };
        }
        new BgLoaderSaver(mContext, mOnFinishedLoadingLastOpenedListener,
                "LastOpened").execute();
    }

    @Override
    public void onFinishedLoadingLastOpenedApps() {
        // The sorted list is stored before the open rates load, so MessengerApps already holds it
        // while the "OpenRate" task runs.
        sortMessengerAppsByLastUsed();
        MessengerApps.get(mContext).setMessengerApps(mSortedMessengerApps);

        if (mOnFinishedLoadingOpenRatesListener == null) {
            mOnFinishedLoadingOpenRatesListener = new OnFinishedListener() {
                @Override
                public void onFinished() {
                    FindAndSortMessengerApps.this.onFinishedLoadingOpenRates();
                }
            };
        }
        new BgLoaderSaver(mContext, mOnFinishedLoadingOpenRatesListener,
                "OpenRate").execute();
    }

    /**
     * The last link of the chain: only here is the caller told the list is ready.
     */
    @Override
    public void onFinishedLoadingOpenRates() {
        // Notify that the messenger list is ready
        mOnListPreparedListener.onFinished();
    }
}
