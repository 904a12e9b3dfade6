/*
 * Stand-in for Answers' custom event (com.crashlytics.android.answers) (not served here): a named
 * event with String or Number attributes.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
