/*
 * Robolectric tests of ShorcutActivity: it starts from the launcher with two tabs, asks for usage
 * access and then the overlay right through dialogs, picks a plain or floating presenter and
 * starts the tracker service, sends Back to the home screen and shows the ad container only on the
 * first tab. Each test first sets the rights through AppDevice.grant and only then builds the
 * activity, because the dialog a test expects is already showing right after setup. Two helpers
 * read the private presenter by reflection and bring the usage-access dialog back through
 * onActivityResult.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.MELSATIX.messenger.AppDevice;
import com.MELSATIX.messenger.AppInfo;
import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Services.MessengerTrackerService;
import com.MELSATIX.messenger.UI.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShorcutActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from AppDevice.newProcess and not from state
        // an earlier test left.
        AppDevice.newProcess();
    }

    @Test
    public void launcherIntentStartsTheScreenWithItsTwoTabs() throws Exception {
        // The first grant flag governs usage access and the second the overlay right, as the
        // dialogs expected in the other tests show; both are granted here so no dialog blocks the
        // launch.
        AppDevice.grant(true, true);
        Activity screen = AppDevice.launch().get();

        assertTrue(screen instanceof ShorcutActivity);
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void withoutUsageAccessEnableOpensItsSettingsAndDisableCloses() throws Exception {
        AppDevice.grant(false, false);
        // setup() drives the activity through create, start and resume; with neither right
        // granted, the latest dialog is the usage-access one.
        ShorcutActivity screen = Robolectric.buildActivity(ShorcutActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Enable must open the usage-access settings for a result under USAGE_STATS_REQ_CODE,
        // close the dialog and leave the activity running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());
        assertEquals(ShorcutActivity.USAGE_STATS_REQ_CODE, request.requestCode);
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        // Disable on the dialog shown again must finish the activity.
        showDialogAgain(screen).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disablingOverlaysUsesThePlainPresenterAndStartsTheTracker() throws Exception {
        AppDevice.grant(true, false);
        // Usage access is granted but overlays are not, so the dialog found next asks for the
        // overlay right.
        ActivityController<ShorcutActivity> controller = Robolectric.buildActivity(ShorcutActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // Declining overlays must store the refusal in AppInfo, keep the plain ShortcutPresenter,
        // start the tracker service and open SplashActivity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertFalse(AppInfo.get(controller.get()).isOverlayPermitted());
        assertEquals(ShortcutPresenter.class, presenter(controller.get()).getClass());
        // getNextStartedService removes the service intent from the queue, while
        // peekNextStartedActivity leaves the activity intent in place.
        assertEquals(MessengerTrackerService.class.getName(),
                shadowOf(AppDevice.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(AppDevice.app()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlaySettingsResultPicksThePresenter() throws Exception {
        AppDevice.grant(true, false);
        ShorcutActivity screen = Robolectric.buildActivity(ShorcutActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The package: data URI opens the overlay settings on this app's own entry.
        assertEquals("package:" + screen.getPackageName(), request.intent.getDataString());

        // The right is granted before the result is delivered, so the activity sees it granted
        // while handling RESULT_OK.
        AppDevice.grant(true, true);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(FloatingShortcutPresenter.class, presenter(screen).getClass());
        assertEquals(MessengerTrackerService.class.getName(),
                shadowOf(AppDevice.app()).getNextStartedService().getComponent().getClassName());

        AppDevice.grant(true, false);
        // A fresh activity, still without overlays, receives a cancelled result for the same
        // request and must stay on the plain presenter.
        ShorcutActivity refused = Robolectric.buildActivity(ShorcutActivity.class).setup().get();
        shadowOf(refused).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ShortcutPresenter.class, presenter(refused).getClass());
    }

    @Test
    public void interstitialStartWithoutUsageAccessAsksThroughTheBlockingDialog() throws Exception {
        AppDevice.grant(false, true);
        // AppInfo records overlays as refused even though the system right is granted.
        AppInfo.get(AppDevice.app()).setOverlayNotPermitted();
        // Four is one short of the five resumes AdPresenter counts per interstitial, so the resume
        // during setup reaches that count.
        AppInfo.get(AppDevice.app()).setBufferForInterstitialAd(4);
        ShorcutActivity screen = Robolectric.buildActivity(ShorcutActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals(screen.getString(R.string.packages_disabled_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(AppInfo.get(screen).hasPackageStatPerm());
        // The floating presenter was built from the overlay right alone; Enable still reaches it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With this dialog, Enable asks for PACKAGE_USAGE_STATS as a runtime permission rather
        // than opening the settings screen.
        assertEquals(Manifest.permission.PACKAGE_USAGE_STATS,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backGoesToTheHomeScreen() throws Exception {
        AppDevice.grant(true, true);
        Activity screen = AppDevice.launch().get();

        // Back must start the home screen and leave this activity running instead of finishing it.
        screen.onBackPressed();

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void adBannerShowsOnlyUnderTheAppsTab() throws Exception {
        AppDevice.grant(true, true);
        Activity screen = AppDevice.launch().get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        View adContainer = screen.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, adContainer.getVisibility());

        // Selecting the second tab hides the ad container, and going back to the first tab shows
        // it again.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, adContainer.getVisibility());

        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, adContainer.getVisibility());
    }

    private static AlertDialog showDialogAgain(ShorcutActivity screen) throws Exception {
        // A cancelled result under the usage-stats request code makes the activity show its
        // usage-access dialog again.
        screen.onActivityResult(ShorcutActivity.USAGE_STATS_REQ_CODE, Activity.RESULT_CANCELED, null);
        AppDevice.idleUntil(() -> true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Object presenter(ShorcutActivity screen) throws Exception {
        // The private field is read by its name mPresenter; renaming it makes these tests fail
        // with NoSuchFieldException.
        Field field = ShorcutActivity.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        return field.get(screen);
    }
}
