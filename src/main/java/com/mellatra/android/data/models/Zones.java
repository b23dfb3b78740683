/*
 * Holds a status and message plus a list of cities, each with its id, name and own list of Zone
 * entries.
 */
package com.mellatra.android.data.models;

import java.util.ArrayList;

public class Zones {
    public int status;
    public String message;
    public ZonesData data;

    public class ZonesData {
        public ArrayList<City> cities;

        public class City {
            public int id;
            public String city;
            public ArrayList<Zone> zones;
        }
    }
}
