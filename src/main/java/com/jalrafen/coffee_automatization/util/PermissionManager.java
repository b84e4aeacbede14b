/*
 * Requests Android runtime permissions and shows a one-time explanation dialog for some of them.
 * askPermission asks the platform whether a rationale is due. If so, it shows
 * PermissionDialogFragment once per permission kind, with the once-only flag stored in UserData.
 * If not, it requests the permission directly. The two check methods only read the current grant
 * state and do not request anything.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.PermissionDialogFragment;

public class PermissionManager {

    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 12;
    public static final int PERMISSIONS_REQUEST_READ_SMS = 14;
    public static final int PERMISSIONS_REQUEST_LOCATION = 16;
    public static final int PERMISSIONS_REQUEST_SDCARD = 18;

    public static void askPermission(BaseAppCompatActivity context, int requestCode, String permission, String reason, PermissionCallback callback) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            // Each flag is set right after its dialog is shown, so a second rationale case with
            // the same code reaches onPermissionNotAsked instead of showing the dialog again.
            // PERMISSIONS_REQUEST_READ_SMS and any unknown code have no dialog branch and always
            // go to the callback in this case.
            if (requestCode == PERMISSIONS_REQUEST_LOCATION && !UserData.getLocationPermissionReasonShowed(context)) {
                showPermissionReason(context, requestCode, permission, reason);
                UserData.setLocationPermissionReasonShowed(context, true);
            } else if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS && !UserData.getContactsReasonShowed(context)) {
                showPermissionReason(context, requestCode, permission, reason);
                UserData.setContactsReasonShowed(context, true);
            } else if (requestCode == PERMISSIONS_REQUEST_SDCARD && !UserData.getSDCardReasonShowed(context)) {
                showPermissionReason(context, requestCode, permission, reason);
                UserData.setSDCardReasonShowed(context, true);
            }
            else {
                callback.onPermissionNotAsked(requestCode);
            }

        } else {
            // Runs on a first request, or when the platform no longer wants a rationale. The
            // outcome arrives later in the activity's onRequestPermissionsResult under the same
            // requestCode, not through the callback.
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        }
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission){
        // Unlike isPermissionDenied, checkCallingOrSelfPermission also passes when the process
        // calling in over IPC holds the permission.
        return context.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showPermissionReason(BaseAppCompatActivity activity, int requestCode, String permission, String reason) {
        PermissionDialogFragment permissionDialogFragment = PermissionDialogFragment.instance(reason);
        // The dialog gets the activity, a one-element permission array and the request code, so
        // the request it makes comes back under the same code as a direct request.
        permissionDialogFragment.setCallback(activity, new String[]{permission}, requestCode);
        permissionDialogFragment.show(activity.getSupportFragmentManager(), "permission-dialog-fragment-tag");
    }
}
