/*
 * Runs the tracker service against scripted usage events and checks what it counts and saves. It
 * then launches the app to see that the counts and last-opened order reach the screen. inFront
 * posts one MOVE_TO_FOREGROUND event and then advances the main looper one second per check, which
 * is one service tick each.
 */
package com.MELSATIX.messenger.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import com.MELSATIX.messenger.AppDevice;
import com.MELSATIX.messenger.Model.MessengerApp;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessengerTrackerServiceTest {

    @Test
    public void messengerIsCountedOnceWhileInFrontAndAgainAfterBeingAwayLongEnough() throws Exception {
        AppDevice.newProcess();
        AppDevice.grant(true, true);
        AppDevice.install("com.whatsapp", "WhatsApp");
        AppDevice.install("com.viber.voip", "Viber");
        AppDevice.install("com.example.notes", "Notes");
        // Viber was opened earlier, so a new WhatsApp open must land in front of it.
        AppDevice.store("LastOpened", "Viber");
        Robolectric.buildService(MessengerTrackerService.class).create().startCommand(0, 1);
        // Ticks start only after the stored order is loaded, so the first check comes after this
        // wait.
        AppDevice.idleUntil(() -> MessengerApps.get(AppDevice.app()).isLastOpenedAppsLoaded());

        inFront("com.whatsapp", 3);
        inFront("com.example.notes", 2);
        inFront("com.whatsapp", 1);
        AppDevice.idleUntil(() -> !AppDevice.stored("OpenRate").isEmpty());
        // Three ticks with WhatsApp in front, two with Notes, then one with WhatsApp again give a
        // count of 1.
        assertEquals(Arrays.asList("WhatsApp:com.whatsapp:1"), AppDevice.stored("OpenRate"));

        inFront("com.example.notes", 5);
        inFront("com.whatsapp", 1);
        // After five ticks away, WhatsApp is counted again.
        AppDevice.idleUntil(() -> AppDevice.stored("OpenRate").get(0).endsWith(":2"));
        assertEquals(Arrays.asList("WhatsApp:com.whatsapp:2"), AppDevice.stored("OpenRate"));
        // WhatsApp now sits before Viber in the saved order.
        assertEquals(Arrays.asList("WhatsApp", "Viber"), AppDevice.stored("LastOpened"));

        // The next start of the launcher screen reads the new order and counts.
        AppDevice.newProcess();
        // A fresh process reads only what was saved.
        AppDevice.launch();
        List<String> order = new ArrayList<>();
        for (MessengerApp app : MessengerApps.get(AppDevice.app()).getMessengerApps()) {
            order.add(app.getAppName());
        }
        assertEquals(Arrays.asList("WhatsApp", "Viber"), order);
        // The two counted opens.
        assertEquals(2, MostOpenedMessengerApps.get(AppDevice.app()).getTotalOpenRate());
    }

    /**
     * Brings the package to the front and lets the service check that many times.
     */
    private static void inFront(String packageName, int checks) throws InterruptedException {
        UsageStatsManager usageStats = (UsageStatsManager) AppDevice.app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The event falls strictly between two checks, as on a device.
        Thread.sleep(2);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(2);
        for (int i = 0; i < checks; i++) {
            // Each one-second idle runs one scheduled check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
