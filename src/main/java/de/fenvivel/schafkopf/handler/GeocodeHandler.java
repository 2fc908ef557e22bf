package de.fenvivel.schafkopf.handler;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Resolves an address through Android's Geocoder.
 */
public class GeocodeHandler {

    Context context;

    public GeocodeHandler(Context context) {
        this.context = context;
    }

    /**
     * The first match as a Location whose provider is the address, or null when nothing is found.
     */
    public Location getLocation(String address) {
        try {
            // At most one result, with addresses in the German locale. A missing or failing
            // geocoder service throws, and the catch below turns that into null.
            List<Address> treffer = new Geocoder(context, Locale.GERMANY).getFromLocationName(address, 1);
            if (treffer != null && !treffer.isEmpty()) {
                // The typed address becomes the provider, which serves as the search label.
                Location location = new Location(address);
                location.setLatitude(treffer.get(0).getLatitude());
                location.setLongitude(treffer.get(0).getLongitude());
                return location;
            }
        } catch (Exception e) {
            // Every exception, a null address included, ends as null.
            Log.w("Zoigl - Geocoder", "Keine Position für " + address, e);
        }
        return null;
    }
}
