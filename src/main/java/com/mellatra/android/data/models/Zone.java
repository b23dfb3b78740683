/*
 * Holds one zone's coordinates, radius, point text and bg_enabled flag.
 */
package com.mellatra.android.data.models;

public class Zone {
    public int id;
    public double lat;
    public double lon;
    public boolean bg_enabled;
    public double radius;
    public String point;

    /**
     * Equality and hashing depend only on id, so list lookups match zones by id.
     */
    @Override
    public boolean equals(Object o) {
        return id == ((Zone) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
