/*
 * Stand-in for Answers (com.crashlytics.android.answers), the analytics service (not served here).
 * It keeps the last hundred events it is told, without network.
 */
package com.crashlytics.android.answers;

import java.util.LinkedList;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    final LinkedList<AnswersEvent<?>> events = new LinkedList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    private synchronized void log(AnswersEvent<?> event) {
        events.addLast(event);
        if (events.size() > 100) {
            events.removeFirst();
        }
    }
}
