/*
 * Stand-in for the Apptentive message-center SDK (com.apptentive.android.sdk), whose only served
 * version has another API (no Context arguments, no onStart). It keeps what the app tells it in
 * the app's preferences, without network: the person and their data, engaged events, the push
 * token and a pending push. The message center is a plain dialog. A push of this service carries
 * its payload under the data key "apptentive".
 */
package com.apptentive.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class Apptentive {
    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("apptentive", Context.MODE_PRIVATE);
    }

    private static void keep(Context context, String key, String value) {
        store(context).edit().putString(key, value).apply();
    }

    public static void setPersonEmail(Context context, String email) {
        keep(context, "person.email", email);
    }

    public static void setPersonName(Context context, String name) {
        keep(context, "person.name", name);
    }

    public static void addCustomPersonData(Context context, String key, String value) {
        keep(context, "person.data." + key, value);
    }

    public static void addGcmPushIntegration(Context context, String token) {
        keep(context, "push.token", token);
    }

    /** Nothing to refresh: the stand-in has no server to sync with. */
    public static void onStart(Activity activity) {
    }

    /** Counts the event; no interaction is set up for any, so none is shown (false). */
    public static boolean engage(Activity activity, String event) {
        SharedPreferences store = store(activity);
        store.edit().putInt("event." + event, store.getInt("event." + event, 0) + 1).apply();
        return false;
    }

    public static boolean engage(Activity activity, String event, Map<String, Object> customData) {
        keep(activity, "event." + event + ".data", String.valueOf(customData));
        return engage(activity, event);
    }

    public static boolean showMessageCenter(Activity activity) {
        SharedPreferences store = store(activity);
        String who = store.getString("person.name", store.getString("person.email", "you"));
        new AlertDialog.Builder(activity).setTitle("Message Center")
                .setMessage("Messages between " + who + " and the app's team.")
                .setPositiveButton(android.R.string.ok, null).show();
        return true;
    }

    public static boolean isApptentivePushNotification(Bundle data) {
        return data != null && data.getString("apptentive") != null;
    }

    /** Keeps the push until the user opens its notification. */
    public static boolean setPendingPushNotification(Context context, Bundle data) {
        if (!isApptentivePushNotification(data)) {
            return false;
        }
        keep(context, "push.pending", data.getString("apptentive"));
        return true;
    }

    /** Opens the message center for a pending push, once. */
    public static boolean handleOpenedPushNotification(Activity activity) {
        if (store(activity).getString("push.pending", null) == null) {
            return false;
        }
        store(activity).edit().remove("push.pending").apply();
        return showMessageCenter(activity);
    }
}
