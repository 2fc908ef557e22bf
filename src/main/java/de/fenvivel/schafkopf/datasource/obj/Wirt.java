/*
 * Serializable public-field record holding a key, coordinates, a raw opening-times string and
 * contact strings; those strings default to null and active to true.
 */
package de.fenvivel.schafkopf.datasource.obj;

import java.io.Serializable;

public class Wirt implements Serializable {
    public String key;
    public double latitude;
    public double longitude;
    public String openingTimes;
    public String city = null;
    public String plz = null;
    public String name = null;
    public String owner = null;
    public String street = null;
    public String website = null;
    public String phone = null;
    public String email = null;
    public boolean active = true;
}
