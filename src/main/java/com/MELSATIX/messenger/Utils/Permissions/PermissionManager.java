package com.MELSATIX.messenger.Utils.Permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for runtime permissions on behalf of an activity, each with its own request
 * code.
 */
public class PermissionManager {
    public static final int GET_TASKS_REQ_CODE = 1;
    public static final int PACKAGE_USAGE_STATS_REQ_CODE = 2;

    private Activity mActivity;

    public PermissionManager(Activity activity) {
        mActivity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns -1 for a permission the presenters do not ask for.
     */
    public int getPermissionRequestCode(String permission) {
        if (Manifest.permission.GET_TASKS.equals(permission)) {
            return GET_TASKS_REQ_CODE;
        } else if (Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
            return PACKAGE_USAGE_STATS_REQ_CODE;
        }
        return -1;
    }

    public void askForPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
    }
}
