/*
 * Stand-in for Google Play services' BitmapDescriptor: the image of a marker, by resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Play services offers no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
