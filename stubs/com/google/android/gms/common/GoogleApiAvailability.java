/*
 * Stand-in for Play services' availability check (not served here at the app's API). It plays the
 * Play services app itself, always present and current: SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated and disabled services are the user's to fix. */
    public boolean isUserResolvableError(int code) {
        return code >= ConnectionResult.SERVICE_MISSING && code <= ConnectionResult.SERVICE_DISABLED;
    }

    public void showErrorNotification(Context context, int code) {
        Log.w("GoogleApiAvailability", "Google Play services needs the user: error " + code);
    }

    public boolean showErrorDialogFragment(Activity activity, int code, int requestCode,
                                           DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Install, enable or update Google Play services (error " + code + ").")
                .setOnCancelListener(cancelListener).show();
        return true;
    }
}
