/*
 * Callbacks for each stage of finding, sorting and ranking installed apps.
 */
package com.MELSATIX.messenger.Listeners;

public interface OnSearchingForAppsListener {
    void onFinishedFindingInstalledApps();
    void onFinishedSortingByAlphabet();
    void onFinishedLoadingOpenRates();
    void onFinishedLoadingLastOpenedApps();
    void onPreparedMostOpenedApps();
}
