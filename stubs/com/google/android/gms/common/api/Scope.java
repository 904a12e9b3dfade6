/*
 * Stand-in for Play services' OAuth scope (not served here at the app's API).
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
