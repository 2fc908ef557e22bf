/*
 * Data record whose version fields default to "0.0" and whose message defaults to empty.
 */
package de.fenvivel.schafkopf.datasource.obj;

public class Version {
    public String version = "0.0";
    public String compatibleVersion = "0.0";
    public String message = "";
}
