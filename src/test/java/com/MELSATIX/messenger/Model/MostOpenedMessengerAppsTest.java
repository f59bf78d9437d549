/*
 * Checks how MostOpenedMessengerApps ranks and counts opens, using the list stored under
 * "OpenRate" as label:package:count entries. One test adds opens and reads back the saved order.
 * The other builds the display list from stored entries and sums the counts.
 */
package com.MELSATIX.messenger.Model;

import static org.junit.Assert.assertEquals;

import com.MELSATIX.messenger.AppDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MostOpenedMessengerAppsTest {
    private MostOpenedMessengerApps mostOpened;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons so the get below returns a fresh instance for this test's stored
        // list.
        AppDevice.newProcess();
        AppDevice.install("com.whatsapp", "WhatsApp");
        AppDevice.install("com.viber.voip", "Viber");
        AppDevice.install("com.skype.raider", "Skype");
        AppDevice.install("com.imo.android.imoim", "imo");
        mostOpened = MostOpenedMessengerApps.get(AppDevice.app());
    }

    @Test
    public void anOpenMovesTheAppAboveLowerCountsOnlyAndANewAppStartsAtOne() throws Exception {
        AppDevice.store("OpenRate", "Kik:kik.android:5", "WhatsApp:com.whatsapp:3",
                "Viber:com.viber.voip:3", "Skype:com.skype.raider:2");

        // Skype goes from 2 to 4 and passes WhatsApp and Viber at 3, but not Kik at 5. imo is new
        // and is appended with a count of 1.
        mostOpened.appendMostOpenedApps("com.skype.raider");
        mostOpened.appendMostOpenedApps("com.skype.raider");
        mostOpened.appendMostOpenedApps("com.imo.android.imoim");

        // Waits for the background save that holds all five entries.
        AppDevice.idleUntil(() -> AppDevice.stored("OpenRate").size() == 5);
        assertEquals(Arrays.asList("Kik:kik.android:5", "Skype:com.skype.raider:4", "WhatsApp:com.whatsapp:3",
                "Viber:com.viber.voip:3", "imo:com.imo.android.imoim:1"), AppDevice.stored("OpenRate"));
    }

    @Test
    public void displayListSkipsMalformedEntriesAndHasNoOthersForFourApps() {
        // "broken" has no label:package:count form.
        AppDevice.store("OpenRate", "WhatsApp:com.whatsapp:4", "broken", "Viber:com.viber.voip:3",
                "Skype:com.skype.raider:2", "Kik:kik.android:1");

        mostOpened.makeMostOpenedAppsReadyToDisplay();

        List<String> shown = new ArrayList<>();
        for (MessengerApp app : mostOpened.getMostOpenedAppsToDisplay()) {
            shown.add(app.getAppName() + " " + app.getOpenRate());
        }
        assertEquals(Arrays.asList("WhatsApp 4", "Viber 3", "Skype 2", "Kik 1"), shown);
        // 4 + 3 + 2 + 1 = 10; the broken entry adds nothing.
        assertEquals(10, mostOpened.getTotalOpenRate());
    }
}
