/*
 * Hosts the shortcut screen: a two-tab pager with apps and statistics icons plus an ad container,
 * driven by whichever presenter its permission checks create. On Android M and above it checks
 * usage access first and then overlay drawing. Its dialogs send the user to system settings, and
 * the flow picks up again in onActivityResult. With overlay drawing allowed a
 * FloatingShortcutPresenter is made, otherwise a ShortcutPresenter. Only the first presenter
 * created is kept, and it calls back through IShortcutView to build views, refresh lists, show
 * dialogs and set the banner.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.MELSATIX.messenger.Listeners.OnItemClickListener;
import com.MELSATIX.messenger.R;

import eu.valics.library.AppInfo;
import eu.valics.library.Presenter.AdPresenter;

import java.util.ArrayList;

public class ShorcutActivity extends AppCompatActivity
                            implements IShortcutView, OnItemClickListener {

    private static final String TAG = "SHORTCUT ACTIVITY";
    private RelativeLayout mRootView;
    /**
     * Holds either presenter type. It stays null until a permission path creates one, and the
     * first one created is kept.
     */
    private AdPresenter mPresenter;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    /**
     * Created anew by every initViews call; null before the first call.
     */
    private ViewPagerAdapter mAdapter;
    private FrameLayout mAdContainer;

    /**
     * Request codes that tell onActivityResult whether the user is coming back from usage-access
     * or overlay settings.
     */
    public static int USAGE_STATS_REQ_CODE = 123;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Every dialog this activity shows, so onPause can dismiss them all.
     */
    private ArrayList<Dialog> fuckingDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shorcut);
        fuckingDialogs = new ArrayList<>();

        // When an interstitial is due, the permission dialogs are skipped and the presenter is
        // chosen only by overlay capability. On M and above this follows Settings.canDrawOverlays;
        // below M the floating presenter is always used.
        if (isGoingToShowInterstitial()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    initShortcutPresenter();
                } else {
                    initFloatingShorcutPresenter();
                }

            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            checkPermissionsAndCreatePresenter();
        }
    }

    /** Checking if we're going to be showing
     * Interstitial ad banner for not to get triggered
     * permission checking, because of interstitial ad showed
     */

    private boolean isGoingToShowInterstitial() {
        AppInfo adAppInfo = AppInfo.get(this);
        // Reads the library AppInfo buffer. A buffer of 4 gives 4 + 1 = 5 and returns true, while
        // 3 gives 4 and returns false.
        return adAppInfo.getBufferForInterstitialAd() + 1 >= 5;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean showAd = isGoingToShowInterstitial();
        if (mPresenter != null) {
            mPresenter.onResume();
            // The SDK test comes first, so statUsagePermitted, which needs M, is only reached on M
            // and above. The permission chain reruns only when no interstitial is due.
            if((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statUsagePermitted()) && !showAd)
                checkPermissionsAndCreatePresenter();
            if (mAdapter != null) {
                // mAdapter stays null until the presenter's callbacks have run initViews.
                mAdapter.updateChart();
            }
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statUsagePermitted()) {
            checkPermissionsAndCreatePresenter();
        }
    }

    @Override
    public void onPause() {
        // Dismissing here keeps a dialog from outliving the paused window.
        for(Dialog dialog: fuckingDialogs)
            dialog.dismiss();
        // Only a created presenter is paused, since none exists until a permission path finishes.
        if (mPresenter != null)
            mPresenter.onPause(mRootView);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so the activity stays in its task.
        closeButtonClicked();
    }

    //BEGIN PERMISSIONS PER SDK
    private void checkPermissionsAndCreatePresenter() {
        // From M on, usage access must be granted before the overlay check. Below M the floating
        // presenter is created without any checks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(statUsagePermitted())
                checkOverlayEnabled();
            else
                checkStatUsagesEnabled();
        } else {
            initFloatingShorcutPresenter();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkStatUsagesEnabled() {
        // Without usage access the dialog is shown. With access, the saved overlay preference
        // decides between the overlay check and the plain presenter.
        if(!statUsagePermitted()) {
            showUsageStatsProhibitedDialog();
        } else if(com.MELSATIX.messenger.AppInfo.get(this).isOverlayPermitted())
            checkOverlayEnabled();
        else {
            initShortcutPresenter();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean statUsagePermitted() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // Checks the usage-stats app op for this app's own uid and package without throwing. Only
        // MODE_ALLOWED counts, so a default or ignored mode reads as not permitted.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(),
                this.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Asks for the overlay permission when it's wanted but not granted,
     * otherwise creates the matching presenter */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkOverlayEnabled() {
        if(com.MELSATIX.messenger.AppInfo.get(this).isOverlayPermitted()) {
            // If the saved preference wants the overlay but the system denies it, the user is
            // asked. When the preference is off, the plain presenter is made without asking.
            if(!Settings.canDrawOverlays(this)) {
                showOverlaysProhibitedDialog();
            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            initShortcutPresenter();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from usage-access settings: if access is still missing, the same dialog shows
        // again. The user loops until they grant access or choose disable, which finishes the
        // activity.
        if(requestCode == USAGE_STATS_REQ_CODE) {
            if (!statUsagePermitted()) {
                showUsageStatsProhibitedDialog();
            }
            else {
                // With access granted, the presenter is picked by what the system allows for
                // overlays, without consulting the saved preference.
                if (!Settings.canDrawOverlays(this)) {
                    initShortcutPresenter();
                } else {
                    initFloatingShorcutPresenter();
                }
            }
        } else if(requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Back from overlay settings: declining leaves the plain presenter and granting gives
            // the floating one. Either init method does nothing if a presenter already exists.
            if(!Settings.canDrawOverlays(this)) {
                initShortcutPresenter();
            } else {
                initFloatingShorcutPresenter();
            }
        }
        else  {
            // Any other request code falls back to the plain presenter.
            initShortcutPresenter();
        }
    }

    private void showUsageStatsProhibitedDialog() {
        // Both buttons get null listeners here and real ones in onShow, because the buttons exist
        // only once the dialog is shown. A listener set on the button itself stops the automatic
        // dismiss, so each handler dismisses explicitly.
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.usage_stats_title);
        builder.setMessage(R.string.usage_stats_message);
        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings
                                .ACTION_USAGE_ACCESS_SETTINGS);
                        // The result comes back to onActivityResult under USAGE_STATS_REQ_CODE,
                        // where access is checked again.
                        startActivityForResult(intent, USAGE_STATS_REQ_CODE);
                        dialog.dismiss();
                    }
                });
                Button negative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining usage access ends this screen.
                        finish();
                        dialog.dismiss();
                    }
                });
            }
        });
        fuckingDialogs.add(mAlertDialog);
        mAlertDialog.show();
    }

    private void showOverlaysProhibitedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.overlay_disabled_title);
        builder.setMessage(R.string.overlay_disabled_message);
        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View view) {
                        // The package URI opens the overlay setting for this app only; the result
                        // comes back as OVERLAY_PERMISSION_REQ_CODE.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                        dialog.dismiss();
                    }
                });
                Button negative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining saves the overlay preference as off, so later checks make the
                        // plain presenter without asking again.
                        com.MELSATIX.messenger.AppInfo.get(ShorcutActivity.this).setOverlayNotPermitted();
                        initShortcutPresenter();
                        // The activity is still resumed while the dialog shows, so onResume is
                        // called directly to run the resume path for the new presenter.
                        onResume();
                        dialog.dismiss();
                    }
                });
            }
        });
        fuckingDialogs.add(mAlertDialog);
        mAlertDialog.show();
    }

    @Override
    public void initViews() {
        // Views are looked up and the adapter rebuilt on each call. The activity serves as both
        // the adapter's context and its item click listener.
        mRootView = findViewById(R.id.rootView);
        mAdContainer = findViewById(R.id.adContainer);
        mViewPager = findViewById(R.id.viewpager);
        mAdapter = new ViewPagerAdapter(this, this);
        mViewPager.setAdapter(mAdapter);
        mTabs = findViewById(R.id.tabs);
        // The base listener moves the pager to the chosen tab, and the override then updates the
        // banner for that tab.
        mTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                handleAdBanner();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager builds the tabs from the adapter, so setupTabs must run after it;
        // setupTabs expects at least two tabs.
        mTabs.setupWithViewPager(mViewPager);
        setupTabs();
    }

    private void setupTabs() {
        mTabs.getTabAt(0).setIcon(R.drawable.icon_apps);
        mTabs.getTabAt(1).setIcon(R.drawable.icon_statistic);
    }

    @Override
    public void closeButtonClicked() {
        // Opens the home screen rather than finishing, leaving this activity in the background.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(startMain);
    }

    @Override
    public void updateMostOpenedMessengers() {
        // Needs initViews to have run, since mAdapter is null before that.
        mAdapter.updateMostOpenedMessengers();
    }

    @Override
    public void showAppBlockingDisabledDialog() {

        // Only the positive button gets a custom handler. The negative button keeps the builder's
        // null listener and just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.packages_disabled_title);
        builder.setMessage(R.string.packages_disabled_message);
        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Below Lollipop the task permission is requested. From Lollipop up to M,
                        // usage-access settings are opened without waiting for a result. On M and
                        // above the usage-stats permission is requested, with the cast chosen by
                        // the presenter type actually created.
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                            if(mPresenter instanceof FloatingShortcutPresenter) {
                                ((FloatingShortcutPresenter)mPresenter).
                                        tryToGetPermissionGranted(android.Manifest.permission.GET_TASKS);
                            } else {
                                ((ShortcutPresenter)mPresenter).
                                        tryToGetPermissionGranted(android.Manifest.permission.GET_TASKS);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                                startActivity(new Intent(Settings
                                        .ACTION_USAGE_ACCESS_SETTINGS));
                            }
                            else {
                                if(mPresenter instanceof FloatingShortcutPresenter) {
                                    ((FloatingShortcutPresenter)mPresenter).
                                            tryToGetPermissionGranted(android.Manifest.permission.PACKAGE_USAGE_STATS);
                                } else {
                                    ((ShortcutPresenter)mPresenter).
                                            tryToGetPermissionGranted(android.Manifest.permission.PACKAGE_USAGE_STATS);
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        fuckingDialogs.add(mAlertDialog);
        mAlertDialog.show();
    }


    @Override
    public void handleAdBanner() {
            // Views are looked up if they are missing, so the banner can be set before initViews
            // has assigned them; mTabs and mPresenter must already exist.
            if(mRootView ==null)
                mRootView = findViewById(R.id.rootView);
            if(mAdContainer ==null)
                mAdContainer = findViewById(R.id.adContainer);
            // Only the first tab shows the banner. On any other tab the banner is removed and its
            // container hidden.
            if(mTabs.getSelectedTabPosition() == 0) {
                mPresenter.showRemovedBanner(this, mRootView, mAdContainer);
                mAdContainer.setVisibility(View.VISIBLE);
            } else {
                mPresenter.removeBanner(mRootView, mAdContainer);
                mAdContainer.setVisibility(View.GONE);
            }
    }
//END PERMISSIONS PER SDK
    //BEGIN SHORTCUT ACTIVITY METHODS

    @Override
    public void onItemClicked(int pos) {
        /** open the app for which we clicked */
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // pos - 1 maps an adapter position to a messenger index, so position 1 selects
            // messenger 0.
            if(mPresenter instanceof FloatingShortcutPresenter)
                ((FloatingShortcutPresenter)mPresenter).messengerClicked(pos-1);
            else
                ((ShortcutPresenter)mPresenter).messengerClicked(pos-1);
        }
        else {
            if(mPresenter instanceof FloatingShortcutPresenter)
                ((FloatingShortcutPresenter)mPresenter).messengerClicked(pos-1);
            else
                ((ShortcutPresenter)mPresenter).messengerClicked(pos-1);
        }

    }

    /**
     * Creates the floating presenter and starts the tracker service only if no presenter exists,
     * so later calls from any permission path do nothing.
     */
    private void initFloatingShorcutPresenter() {
        if(mPresenter == null) {
            mPresenter = new FloatingShortcutPresenter(this, this);
            ((FloatingShortcutPresenter)mPresenter).startMessengerTrackerService();
        }
    }
    /**
     * Uses the same guard, so whichever init method runs first decides the presenter type for this
     * activity instance.
     */
    private void initShortcutPresenter() {
        if(mPresenter == null) {
            mPresenter = new ShortcutPresenter(this, this);
            ((ShortcutPresenter)mPresenter).startMessengerTrackerService();
        }
    }
}
