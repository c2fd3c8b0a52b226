// Stand-in for Urban Airship's Autopilot, which is not served by any registry.
// THAutoPilot extends it; UAirship creates the class the manifest names in the
// com.urbanairship.autopilot meta-data and calls onAirshipReady once, at take-off.
package com.urbanairship;

public abstract class Autopilot {

    public void onAirshipReady(UAirship airship) {
    }
}
