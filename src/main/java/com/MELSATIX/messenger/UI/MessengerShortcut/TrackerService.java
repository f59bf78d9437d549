/*
 * Declares the single call that starts the messenger tracker service.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

public interface TrackerService {
    void startMessengerTrackerService();
}
