/*
 * Public-field record whose active flag defaults to true and whose string fields start null.
 */
package de.fenvivel.schafkopf.datasource.obj;

public class Termin {
    public String datumAnfang;
    public String datumEnde;
    public String key;
    public String ort;
    public String special;
    public String wirt;
    public boolean active=true;
    public String dayStart;
    public String dayEnd;
}
