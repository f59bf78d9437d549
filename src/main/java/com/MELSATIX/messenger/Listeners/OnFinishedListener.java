/*
 * Callback with no arguments, fired when some task completes.
 */
package com.MELSATIX.messenger.Listeners;

public interface OnFinishedListener {
    void onFinished();
}
