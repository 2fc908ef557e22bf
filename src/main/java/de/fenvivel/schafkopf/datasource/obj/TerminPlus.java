/*
 * Wraps a Termin and, once at construction, classifies its date range against the current time
 * from DateHelper, caching four flags that the getters return. The flags are never refreshed;
 * isHeute(Calendar) instead recomputes the check for a moment the caller passes.
 */
package de.fenvivel.schafkopf.datasource.obj;

import de.fenvivel.schafkopf.handler.DateHelper;

import java.util.Calendar;

public class TerminPlus {
    Termin termin;
    boolean heute=false;
    boolean morgen=false;
    boolean uebermorgen=false;
    boolean woche=false;
    public TerminPlus(Termin termin) {
	this.termin=termin;
	init();
    }

    private void init() {
	Calendar now = DateHelper.getDateNow();
	long now_mill = now.getTimeInMillis();
	Calendar d_from = DateHelper.getDate(termin.datumAnfang);
	long d_from_mill = d_from.getTimeInMillis();
	Calendar d_to = DateHelper.getDate(termin.datumEnde);
	long d_to_mill = d_to.getTimeInMillis();
	if (d_from_mill<=now_mill && now_mill<=d_to_mill) {
	    heute=true;
	}
	// Shifts now by exactly 24 hours (86,400,000 ms) and sets the flag only when that shifted
	// moment lies inside the range, so a range ending earlier tomorrow does not count.
	if (d_from_mill<=now_mill +1000*60*60*24 && now_mill +1000*60*60*24 <=d_to_mill) {
	    morgen=true;
	}
	if (d_from_mill<=now_mill +1000*60*60*24*2 && now_mill +1000*60*60*24*2 <=d_to_mill) {
	    uebermorgen=true;
	}	
	// True when the range starts no more than seven days ahead and has not yet ended, meaning it
	// overlaps the coming week.
	if (d_from_mill<= now_mill +1000*60*60*24*7 &&  now_mill <=d_to_mill) {
	    woche=true;
	}	
    }

    public boolean isHeute() {
        return heute;
    }
    
    public boolean isHeute(Calendar lastOpen) {
	long lastopen_mill = lastOpen.getTimeInMillis();
	Calendar d_from = DateHelper.getDate(termin.datumAnfang);
	long d_from_mill = d_from.getTimeInMillis();
	// A missing end date falls back to the start date, so the range shrinks to the start moment.
	Calendar d_to = DateHelper.getDate(termin.datumEnde == null?termin.datumAnfang:termin.datumEnde);
	long d_to_mill = d_to.getTimeInMillis();
	if (d_from_mill<=lastopen_mill && lastopen_mill<=d_to_mill) {
	    return true;
	}
	return false;
    }

    public boolean isMorgen() {
        return morgen;
    }
    public boolean isUebermorgen() {
        return uebermorgen;
    }
    public boolean isWoche() {
        return woche;
    }
    public Termin getTermin() {
        return termin;
    }
}
