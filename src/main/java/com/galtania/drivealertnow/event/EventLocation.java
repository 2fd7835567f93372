/*
 * Wraps one Location for posting as an event; the reference is stored and returned exactly as
 * passed.
 */
package com.galtania.drivealertnow.event;

import android.location.Location;

public class EventLocation {

    private Location mLocation;

    public EventLocation(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }
}
