/*
 * Event with no fields, so a subscriber can tell it apart from other events only by its type.
 */
package com.galtania.drivealertnow.event;

public class EventUnlock {

    public EventUnlock() {
    }

}
