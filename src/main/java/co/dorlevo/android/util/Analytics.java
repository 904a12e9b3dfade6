/*
 * Sends analytics to two services, Crashlytics Answers and Apptentive. Login and sign-up results
 * go to Answers as typed events, and to Apptentive as a fixed success or failure event name. Plain
 * events go to both services, or only to Answers when no Activity is passed. Attribute pairs are
 * copied into a map for Apptentive and into an Answers custom event, which accepts only String and
 * Number values.
 */
package co.dorlevo.android.util;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    public static final String METRIC_ABOUT = "About";
    public static final String METRIC_ACTIVITY_MAIN_VISIBLE = "Activity Main Visible";
    public static final String METRIC_CONTACT_ADD = "Add Contact";
    public static final String METRIC_CONTACT_SELECT = "Select Contact";
    public static final String METRIC_DRIVING = "Driving";
    public static final String METRIC_FALSE_POSITIVE = "Driving False Positive";
    public static final String METRIC_FEEDBACK = "Feedback";
    public static final String METRIC_LOGOUT = "Logout";
    public static final String METRIC_RESET_PASSWORD = "Reset Password";
    public static final String METRIC_RULE_SETTINGS = "Rule Settings";
    public static final String METRIC_SHARE_LOCATION_OUTGOING = "Share Location Outgoing";
    public static final String METRIC_PASSENGER = "Passenger";
    public static final String METRIC_AUTO_SMS = "Automatic SMS";

    public static final String ATTRIBUTE_MESSAGE_TYPE = "Message Type";
    public static final String ATTRIBUTE_UI_LOCATION = "UI Location";

    public static void logLogin(final Activity act, String method, boolean success, @Nullable String errorMessage) {
        LoginEvent loginEvent = new LoginEvent().putMethod(method).putSuccess(success);
        // The error is attached only when it is non-null and not blank; for example, "  " trims to
        // "" and is skipped.
        if (errorMessage != null && ! errorMessage.trim().equals("")){
            loginEvent.putCustomAttribute("Error", errorMessage);
        }
        Answers.getInstance().logLogin(loginEvent);
        // Apptentive receives only a success or failure event name; the method and error text go
        // to Answers alone.
        if (success) {
            Apptentive.engage(act, "Login Success");
        } else {
            Apptentive.engage(act, "Login Failure");
        }
    }

    public static void logSignup(final Activity act, String method, boolean success, @Nullable String errorMessage) {
        SignUpEvent signUpEvent = new SignUpEvent().putMethod(method).putSuccess(success);
        if (errorMessage != null && ! errorMessage.trim().equals("")){
            signUpEvent.putCustomAttribute("Error", errorMessage);
        }
        Answers.getInstance().logSignUp(signUpEvent);
        if (success) {
            Apptentive.engage(act, "Sign Up Success");
        } else {
            Apptentive.engage(act, "Sign Up Failure");
        }
    }

    public static void logEvent(final Activity act, String event ) {
        Apptentive.engage(act, event);
        logEvent(event);
    }

    public static void logEvent(String event) {
        Answers.getInstance().logCustom(new CustomEvent(event));
    }

    /**
     * Apptentive is called first with every value. The Answers overload then throws
     * IllegalArgumentException for any value that is neither a String nor a Number, so the event
     * may already be recorded in Apptentive when that exception is thrown. If a key repeats, the
     * map keeps its last value.
     */
    public static void logEvent(final Activity act, String event, final Pair<String,?>... attributes) {
        final Map<String,Object> customData = new HashMap<String, Object>();
        for (Pair<String,?> customValue : attributes) {
            customData.put(customValue.first, customValue.second);
        }
        Apptentive.engage(act, event, customData);

        logEvent(event, attributes);
    }

    /**
     * Example: ("Message Type", "sms") is added as a String attribute and ("count", 3) as a
     * Number. ("flag", true) or a null value throws before logCustom runs, so nothing reaches
     * Answers.
     */
    public static void logEvent(String event, final Pair<String,?>... attributes) {
        CustomEvent customEvent = new CustomEvent(event);
        for (Pair<String, ?> customValue : attributes) {
            if (customValue.second instanceof String) {
                customEvent.putCustomAttribute(customValue.first, (String) customValue.second);
            } else if (customValue.second instanceof Number) {
                customEvent.putCustomAttribute(customValue.first, (Number) customValue.second);
            } else {
                throw new IllegalArgumentException("Event custom attribute values must be of type String or Number");
            }
        }
        Answers.getInstance().logCustom(customEvent);
    }
}
