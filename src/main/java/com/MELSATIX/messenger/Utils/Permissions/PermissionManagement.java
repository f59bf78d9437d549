package com.MELSATIX.messenger.Utils.Permissions;

/**
 * What a presenter does to get the permissions its screen needs.
 */
public interface PermissionManagement {
    void checkNeededPermissions();
    void tryToGetPermissionGranted(String permission);
    void permissionGranted(int requestCode);
    void permissionDenied(int requestCode);
}
