/*
 * Stand-in for Play services' Api handle (not served here at the app's API): names an API a
 * GoogleApiClient is built with; O is the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
