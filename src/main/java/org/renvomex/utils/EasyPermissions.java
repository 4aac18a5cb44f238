/*
 * Wraps the Android 6 runtime permission flow for three host types: an Activity, a platform
 * Fragment or a support Fragment. Each step checks the host's type to pick the matching call.
 * requestPermissions may first show a rationale dialog and then sends the system request. The
 * system's answer goes to the host, which must forward it to onRequestPermissionsResult and pass
 * itself as a receiver to get the callbacks. After a refusal, checkDeniedPermissionsNeverAskAgain
 * can send the user to the app's settings page.
 */
package org.renvomex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions through the platform Activity/Fragment API. A host (an Activity or an
 * android.app.Fragment) asks with requestPermissions; the answer reaches the host's
 * onRequestPermissionsResult, which hands it back to onRequestPermissionsResult here, and that
 * calls the PermissionCallbacks of the receivers.
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        /** Some of the asked permissions were granted. */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /** Every asked permission was granted. */
        void onPermissionsAllGranted();

        /** Some of the asked permissions were refused. */
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /** True when every one of perms is granted (always true before Android 6). */
    public static boolean hasPermissions(Context context, String... perms) {
        // Runtime permissions exist from Android 6 on; on earlier versions, permissions granted at
        // install time cover everything.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first missing permission; an empty perms list yields true.
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for perms. When the system advises it (an earlier refusal), the rationale is shown
     * first and the request follows its OK button.
     */
    public static void requestPermissions(final Object host, String rationale, final int requestCode,
                                          final String... perms) {
        Activity activity = getActivity(host);
        // With no Activity (an unknown host type or a Fragment with no Activity) nothing is asked
        // and no callback runs.
        if (activity == null) {
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            // A single permission that the system advises explaining is enough to show the
            // rationale for the whole request.
            showRationale = showRationale || shouldShowRequestPermissionRationale(host, perm);
        }
        if (showRationale && rationale != null && rationale.length() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executePermissionsRequest(host, perms, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the rationale reports every asked permission as refused,
                            // but only when the host itself implements the callbacks.
                            if (host instanceof PermissionCallbacks) {
                                ((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                            }
                        }
                    })
                    .create().show();
        } else {
            executePermissionsRequest(host, perms, requestCode);
        }
    }

    /**
     * Sorts the answer into granted and refused permissions and tells each receiver that is a
     * PermissionCallbacks.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        // Results are matched to permissions by index, and a permission with no result entry
        // counts as refused. Example: [CAMERA, STORAGE] with [GRANTED, DENIED] calls
        // onPermissionsGranted with [CAMERA] and onPermissionsDenied with [STORAGE], and
        // onPermissionsAllGranted is not called.
        ArrayList<String> granted = new ArrayList<String>();
        ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        for (Object object : receivers) {
            if (!(object instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) object;
            // An empty answer calls none of the three methods; every receiver gets the same two
            // lists.
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                callbacks.onPermissionsAllGranted();
            }
        }
    }

    /**
     * When one of deniedPerms was refused for good ("don't ask again"), shows the rationale with
     * a button that opens this app's system settings page and a cancel button (which calls
     * negativeListener if given). Returns whether that dialog was shown.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Object host, String rationale,
                                                              int positiveButton, int negativeButton,
                                                              final DialogInterface.OnClickListener negativeListener,
                                                              List<String> deniedPerms) {
        final Activity activity = getActivity(host);
        if (activity == null) {
            return false;
        }
        // After a refusal, the system stops advising a rationale only when "don't ask again" was
        // chosen, so false here marks a permission refused for good. Below Android 6 the helper
        // always returns false, so every listed permission counts as refused for good. Only one
        // dialog is shown, for the first such permission.
        for (String perm : deniedPerms) {
            if (!shouldShowRequestPermissionRationale(host, perm)) {
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" URI built from this app's package name opens the
                                // settings screen on this app's own details page.
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(negativeButton, negativeListener)
                        .create().show();
                return true;
            }
        }
        return false;
    }

    private static void executePermissionsRequest(Object host, String[] perms, int requestCode) {
        // Below Android 6 nothing is requested; hasPermissions already reports every permission as
        // granted on those versions.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }
        if (host instanceof Activity) {
            ((Activity) host).requestPermissions(perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) host).requestPermissions(perms, requestCode);
        }
    }

    private static boolean shouldShowRequestPermissionRationale(Object host, String perm) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return false;
        }
        if (host instanceof Activity) {
            return ((Activity) host).shouldShowRequestPermissionRationale(perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else if (host instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        // Unknown host types never get a rationale.
        return false;
    }

    /**
     * Resolves the Activity behind the host, which builds the dialogs and opens the settings page;
     * returns null for any other type.
     */
    private static Activity getActivity(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else if (host instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) host).getActivity();
        }
        return null;
    }
}
