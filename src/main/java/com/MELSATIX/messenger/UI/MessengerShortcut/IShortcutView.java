/*
 * Callbacks a shortcut presenter uses to drive its screen's views and dialogs.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

public interface IShortcutView {
    void initViews();
    void updateMostOpenedMessengers();
    void showAppBlockingDisabledDialog();
    void closeButtonClicked();
    void handleAdBanner();
}
