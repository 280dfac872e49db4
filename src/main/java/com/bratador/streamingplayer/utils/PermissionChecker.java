/*
 * Asks the user for external-storage write permission on behalf of one activity. A caller invokes
 * checkPermission, which returns true only when the permission is already held. Otherwise it
 * starts a system request, possibly after a confirm dialog, and returns false. The answer arrives
 * later only if the host activity forwards its onRequestPermissionsResult call here. That method
 * checks the shared request code and shows a toast when anything was denied.
 */
package com.bratador.streamingplayer.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    /**
     * Tags the system request so onRequestPermissionsResult can ignore results that belong to
     * other requests from the same activity.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private Activity mActivity;

    public PermissionChecker(Activity activity) {
        this.mActivity = activity;
    }

    private boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // An empty result array counts as not granted, so an interrupted request is treated as
            // a denial.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The runtime permission methods called here exist only from API level 23, which the
     * annotation declares.
     */
    @TargetApi(23)
    public boolean checkPermission() {
        List<String> permissions = new ArrayList<String>();

        String message = "You need to grant access to ";
        // addPermission adds the name to the list when it is missing. The permission name is then
        // appended to the dialog text, giving "You need to grant access to Write external
        // storage".
        if (!addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = message + "Write external storage";
        }



        // Check for permissions
        if (permissions.size() > 0) {
            // The confirm dialog is shown when the activity reports no rationale is needed;
            // otherwise the request goes straight to the system. Cancel in the dialog closes it
            // without requesting anything.
            if (
                    !mActivity.shouldShowRequestPermissionRationale(permissions.get(0))) {
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.requestPermissions(
                                        permissions.toArray(new String[permissions.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        }
                );
            } else {
                mActivity.requestPermissions(
                        permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                );
            }

            // Returns false at once, before the user answers, so callers must wait for
            // onRequestPermissionsResult to learn the outcome.
            return false;
        }

        return true;
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Returns false and records the permission when it is not granted, so the caller builds
        // its request list and its message from one check.
        if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        }
        return true;
    }



    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Results with any other request code are ignored, and a result with every entry granted
        // shows nothing.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                && !verifyPermissions(grantResults)) {
            Toast.makeText(mActivity, "some permissions denied", Toast.LENGTH_SHORT).show();
        }

    }
}
