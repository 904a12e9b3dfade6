/*
 * Stand-in for Play services' location listener (not served here at the app's API).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
