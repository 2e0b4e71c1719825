package com.dradaria.da.sdk;

import android.location.Address;
import android.location.Location;

/**
 * Receives the address resolved for a location.
 */
public interface LocationAddressListener {
    /**
     * The location given is the one the address was resolved for.
     */
    public void onAddressResolved(Location gpsLoation, Address address);
}
