/*
 * Wraps a Wirt, parses its semicolon-separated opening-times string into a map keyed by the first
 * word of each entry, and builds an android Location from the coordinates. The distance text is
 * set by callers and starts as "- km".
 */
package de.fenvivel.schafkopf.datasource.obj;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WirtPlus {
    Wirt wirt;
    String enfernung = "- km";
    Map<String, String> openingTimes = new HashMap<>();

    public WirtPlus(Wirt wirt) {
	this.wirt = wirt;
	init();
    }

    private void init() {
	if (wirt.openingTimes != null) {
	    String[] times = wirt.openingTimes.split(";");
	    for (String s : times) {
		int index=s.indexOf(" ");
		// Entries with no space after a non-empty first word are skipped; "Mo 18-23 Uhr" stores
		// key "Mo" with value "18-23 Uhr", and a repeated key keeps the later value.
		if (!s.isEmpty() && index>0 ) {
		    String key = s.substring(0, index);
		    String value = s.substring(index + 1);
		    openingTimes.put(key, value);
		}
	    }
	}
    }

    public Wirt getWirt() {
	return wirt;
    }

    public ArrayList<String> getOpeningTimes() {
	ArrayList<String> list = new ArrayList<>();
	// Values come back in HashMap iteration order, not in the order of the source string.
	for (String s : openingTimes.keySet()) {
	    list.add(openingTimes.get(s));
	}
	return list;
    }

    public String getOpeningTimes(String day) {
	if (openingTimes.containsKey(day))
	    return openingTimes.get(day);
	return "";
    }

    public Location getLocation() {
	Location loc = new Location(wirt.name);
	loc.setLatitude(wirt.latitude);
	loc.setLongitude(wirt.longitude);
	return loc;
    }

    public String getEnfernung() {
	return enfernung;
    }

    public void setEnfernung(String enfernung) {
	this.enfernung = enfernung;
    }
}
