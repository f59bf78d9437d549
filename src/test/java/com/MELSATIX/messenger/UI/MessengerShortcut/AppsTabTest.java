/*
 * Checks the launcher screen's app grid in lastOpeneRecycler: the order of the listed messengers,
 * the banner and three-column layout, and what a tap does. Each test starts a fresh process with
 * both grants and six installed apps, one of which, Notes, is no messenger. The stored last-opened
 * order is WhatsApp then Viber. Grid position 0 is the banner, so app cells start at position 1.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.MELSATIX.messenger.AppDevice;
import com.MELSATIX.messenger.AppInfo;
import com.MELSATIX.messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    @Before
    public void setUp() throws Exception {
        AppDevice.newProcess();
        AppDevice.grant(true, true);
        AppDevice.install("com.viber.voip", "Viber");
        AppDevice.install("com.whatsapp", "WhatsApp");
        AppDevice.install("com.skype.raider", "Skype");
        AppDevice.install("com.imo.android.imoim", "imo");
        AppDevice.install("com.google.android.apps.fireball", "Fireball");
        AppDevice.install("com.example.notes", "Notes");
        AppDevice.store("LastOpened", "WhatsApp", "Viber");
    }

    @Test
    public void splashListsLastOpenedFirstThenTheRestByNameIgnoringCase() throws Exception {
        Activity screen = AppDevice.launch().get();

        // Stored order first, then the remaining messengers by label with case ignored: Fireball,
        // imo, Skype. Notes is not listed.
        assertEquals(Arrays.asList("WhatsApp", "Viber", "Fireball", "imo", "Skype"), titles(screen));
    }

    @Test
    public void appsTabShowsTheBannerOnItsOwnRowThenThreeCellsARow() throws Exception {
        RecyclerView apps = AppDevice.launch().get().findViewById(R.id.lastOpeneRecycler);

        // Position 0 holds the banner image, position 1 an app icon.
        assertNotNull(((ImageView) cell(apps, 0).findViewById(R.id.bannerTop)).getDrawable());
        assertNotNull(((ImageView) cell(apps, 1).findViewById(R.id.appIconImageView)).getDrawable());
        int bannerRow = cell(apps, 0).getTop();
        int firstRow = cell(apps, 1).getTop();
        assertTrue(firstRow > bannerRow);
        // Positions 1 and 3 share a row top, so a row holds three cells; position 4 starts the
        // next row.
        assertEquals(firstRow, cell(apps, 3).getTop());
        assertTrue(cell(apps, 4).getTop() > firstRow);
    }

    @Test
    public void tapMovesTheAppToTheFrontSavesItAndLaunchesIt() throws Exception {
        Activity screen = AppDevice.launch().get();

        // Position 5 is Skype: banner, WhatsApp, Viber, Fireball, imo, Skype.
        cell(screen.findViewById(R.id.lastOpeneRecycler), 5).performClick();

        Intent launched = shadowOf(AppDevice.app()).getNextStartedActivity();
        assertEquals("com.skype.raider", launched.getComponent().getPackageName());
        // The tap puts Skype in front of the in-memory order at once.
        assertEquals(Arrays.asList("Skype", "WhatsApp", "Viber"),
                com.MELSATIX.messenger.Model.MessengerApps.get(screen).getLastOpenedAppNames());
        // The save runs in the background, so the test waits until three names are stored.
        AppDevice.idleUntil(() -> AppDevice.stored("LastOpened").size() == 3);
        assertEquals(Arrays.asList("Skype", "WhatsApp", "Viber"), AppDevice.stored("LastOpened"));
        // With usage stats the tracker counts the open, not the tap.
        assertEquals(Collections.emptyList(), AppDevice.stored("OpenRate"));
    }

    @Test
    public void withoutUsageStatsTheTapIsCounted() throws Exception {
        Activity screen = AppDevice.launch().get();
        // Turning usage stats off after launch makes the tap itself count the open.
        AppInfo.get(AppDevice.app()).setPackageStatPerm(false);

        cell(screen.findViewById(R.id.lastOpeneRecycler), 5).performClick();
        cell(screen.findViewById(R.id.lastOpeneRecycler), 5).performClick();

        AppDevice.idleUntil(() -> AppDevice.stored("OpenRate").size() == 1);
        // Two taps give one entry with a count of 2.
        assertEquals(Collections.singletonList("Skype:com.skype.raider:2"), AppDevice.stored("OpenRate"));
    }

    @Test
    public void tapLaunchesWhenTheInterstitialStartBuiltTheFloatingPresenterWithOverlaysOffInTheApp()
            throws Exception {
        // Overlays are off in the app and an interstitial buffer of 4 is set before launch; the
        // tap must still start Skype.
        AppInfo.get(AppDevice.app()).setOverlayNotPermitted();
        AppInfo.get(AppDevice.app()).setBufferForInterstitialAd(4);
        Activity screen = AppDevice.launch().get();

        cell(screen.findViewById(R.id.lastOpeneRecycler), 5).performClick();

        assertEquals("com.skype.raider",
                shadowOf(AppDevice.app()).getNextStartedActivity().getComponent().getPackageName());
    }

    private static android.view.View cell(RecyclerView apps, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the position must be laid out.
        return apps.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(Activity screen) {
        RecyclerView apps = screen.findViewById(R.id.lastOpeneRecycler);
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the banner.
        for (int i = 1; i < apps.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) cell(apps, i).findViewById(R.id.appTitleTextView)).getText().toString());
        }
        return titles;
    }
}
