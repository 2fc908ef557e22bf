package de.fenvivel.schafkopf.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;

/**
 * Builds the intents that hand a date, an address or a store page on to other apps.
 */
public class IntentCreator {

    Context context;

    public IntentCreator(Context context) {
        this.context = context;
    }

    public Intent createPlayStoreOpening(String packageName) {
        // Unlike the builders below, this one is not checked against the package manager, so
        // starting it can throw ActivityNotFoundException.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * An all-day calendar entry from begin to end; null where no app can take it.
     */
    public Intent createCalenderEvent(String title, String place, String description, Calendar begin, Calendar end) {
        // begin and end are passed as epoch milliseconds, with the all-day flag set.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, place)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        // resolveActivity is null when no installed activity matches, so the caller can hide the
        // action.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * A map search for the address; null where the address is empty or no app can take it.
     */
    public Intent createNavigation(String street, String number, String plz, String city) {
        // street "S", number "1", plz "P", city "C" give "S 1, P C". An empty number adds nothing,
        // so no double space appears.
        String adresse = "";
        adresse += street != null ? street : "";
        adresse += number != null && !number.isEmpty() ? " " + number : "";
        adresse += plz != null ? ", " + plz : "";
        adresse += city != null ? " " + city : "";
        // Without street and number the text starts with ", ", which is removed. trim removes the
        // leading space left when only city is set.
        adresse = adresse.replaceFirst("^, ", "").trim();
        if (adresse.isEmpty()) {
            return null;
        }
        // geo:0,0 with q asks the map app to search. Uri.encode escapes spaces and commas.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(adresse)));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
