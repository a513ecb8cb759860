/*
 * Requests runtime permissions and reports the outcome through one callback, onPermissionResult.
 * checkAppPermission asks the system only for permissions not yet granted, and the system answers
 * in onRequestPermissionsResult. The shared isPermissionRequesting flag is set when a check starts
 * and cleared in the base onPermissionResult, so an override that skips super leaves it set.
 */
package com.zallaza.oasis.base;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionCheckActivity extends Activity {

    protected static final int PERMISSIONS_NONE_REQUEST = -1;
    protected static final int PERMISSIONS_REQUIREMENT_REQUEST = 0;

    /**
     * True from the start of checkAppPermission until onPermissionResult runs; a null permissions
     * array never sets it.
     */
    protected boolean isPermissionRequesting = false;

    public void checkAppPermission(String[] permissions, int requestType) {
        if (permissions == null) {
            return;
        }

        isPermissionRequesting = true;

        // Only missing permissions are requested; with {A, B} where A is already granted, the
        // system is asked for B alone, using requestType as the request code.
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int permissionType = ContextCompat.checkSelfPermission(this, permission);
            if (permissionType != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }

        // With nothing to ask for, including an empty input array, success is reported at once and
        // no system dialog is shown.
        if (requestPermissions.isEmpty()) {
            onPermissionResult(requestType, true);
        }
        else {
            String [] arrayRequestPermissions = new String[requestPermissions.size()];
            requestPermissions.toArray(arrayRequestPermissions);
            ActivityCompat.requestPermissions(this, arrayRequestPermissions, requestType);
        }
    }

    public void onPermissionResult(int requestType, boolean isGranted) {
        isPermissionRequesting = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSIONS_REQUIREMENT_REQUEST is checked entry by entry; a result for any other
        // code is reported as PERMISSIONS_NONE_REQUEST and denied.
        switch (requestCode) {
            case PERMISSIONS_REQUIREMENT_REQUEST:
                if (grantResults != null && grantResults.length > 0) {
                    // One denied entry fails the whole request. An empty results array means the
                    // request was interrupted, which counts as denied.
                    for (int permissionType : grantResults) {
                        if (permissionType != PackageManager.PERMISSION_GRANTED) {
                            onPermissionResult(requestCode, false);
                            return;
                        }
                    }
                    onPermissionResult(requestCode, true);
                    return;
                }
                else {
                    onPermissionResult(requestCode, false);
                    return;
                }
            default:
                onPermissionResult(PERMISSIONS_NONE_REQUEST, false);
                break;
        }
    }
}
