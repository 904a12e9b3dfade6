/*
 * Stand-in for Answers' sign-up event (com.crashlytics.android.answers) (not served here): the
 * method used and whether it succeeded, with custom attributes.
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
