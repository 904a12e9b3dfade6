/*
 * Stand-in for Answers' login event (com.crashlytics.android.answers) (not served here): the
 * method used and whether it succeeded, with custom attributes.
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
