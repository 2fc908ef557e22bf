/*
 * Tests the nearby search page, reached through App.seite with nav_umkreis, both by GPS and by a
 * typed place. A Robolectric shadow replaces Geocoder's name lookup in these tests, so place
 * searches get an answer without a server. The tests check the distance-sorted host list and the
 * open-today filter, and that repeated or abandoned GPS searches leave at most one location
 * listener. They also cover permission, provider and network dialogs, the label kept after leaving
 * the page, and a row's detail and navigation actions.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.dialogs.DialogDetail;
import de.fenvivel.schafkopf.dialogs.DialogPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The nearby search by GPS or by a typed place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmkreissucheFragmentTest.Ortsverzeichnis.class)
public class UmkreissucheFragmentTest {

    /**
     * Android's Geocoder as a device answers for Falkenberg.
     */
    @Implements(Geocoder.class)
    public static class Ortsverzeichnis {
        @Implementation
        protected List<Address> getFromLocationName(String ort, int anzahl) {
            Address falkenberg = new Address(Locale.GERMANY);
            falkenberg.setLatitude(49.8590);
            falkenberg.setLongitude(12.2235);
            return ort.startsWith("Falkenberg") ? Collections.singletonList(falkenberg) : Collections.<Address>emptyList();
        }
    }

    Startseite startseite;

    @Before
    public void umkreisseite() {
        // umkreisLocation is static and survives between tests, so it is cleared to keep an
        // earlier position out.
        Startseite.umkreisLocation = null;
        startseite = App.seite(R.id.nav_umkreis);
        ((CheckBox) startseite.findViewById(R.id.checkbox_offen)).setChecked(false);
    }

    private List<WirtPlus> liste() {
        ListView liste = startseite.findViewById(R.id.list);
        List<WirtPlus> wirte = new ArrayList<>();
        // Before any search the adapter may be null, and the helper then returns an empty list.
        for (int i = 0; liste.getAdapter() != null && i < liste.getAdapter().getCount(); i++) {
            wirte.add((WirtPlus) liste.getAdapter().getItem(i));
        }
        return wirte;
    }

    private LocationManager locationManager() {
        return (LocationManager) startseite.getSystemService(Context.LOCATION_SERVICE);
    }

    private void sucheOrt(String ort) {
        ((TextView) startseite.findViewById(R.id.ort)).setText(ort);
        startseite.findViewById(R.id.button_manuell).performClick();
        // Polls while flipper child 1, shown during a running search, stays visible. Up to 100
        // waits of 50 ms give at most about 5 seconds.
        for (int i = 0; i < 100 && ((ViewFlipper) startseite.findViewById(R.id.list_dummy)).getDisplayedChild() == 1; i++) {
            App.warten(50);
        }
    }

    @Test
    public void gpsListetDieWirteNachEntfernungUndHeuteOffene() {
        // With the permission granted and GPS on, the button should go straight to waiting for a
        // fix.
        shadowOf(startseite.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        startseite.findViewById(R.id.button_gps).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.8019);
        fix.setLongitude(12.1567);
        // simulateLocation delivers the fix to the listeners registered with the location manager.
        shadowOf(locationManager()).simulateLocation(fix);
        App.warten(0);

        // The stored position is marked with the provider text "Aktuelle Position".
        assertEquals("Aktuelle Position", Startseite.umkreisLocation.getProvider());
        List<WirtPlus> wirte = liste();
        // With the open filter off, every host is listed.
        assertEquals(DataSupplier.getWirte().size(), wirte.size());
        assertEquals("Zum Lindenwirt", wirte.get(0).getWirt().name);
        // Neighbouring rows must be in non-decreasing distance from the fix.
        for (int i = 1; i < wirte.size(); i++) {
            assertTrue(fix.distanceTo(wirte.get(i - 1).getLocation()) <= fix.distanceTo(wirte.get(i).getLocation()));
        }
        // Distance is shown in kilometres with one decimal, in the default locale. For example,
        // 2460 m divided by 1000 gives 2.46, shown as "2.5".
        assertEquals(String.format("%.1f", fix.distanceTo(wirte.get(1).getLocation()) / 1000), wirte.get(1).getEnfernung());

        ((CheckBox) startseite.findViewById(R.id.checkbox_offen)).setChecked(true);
        // With the box checked, a host must be listed exactly when at least one of its dates is
        // today.
        for (WirtPlus wirt : DataSupplier.getWirte()) {
            boolean heuteOffen = false;
            for (TerminPlus terminPlus : DataSupplier.getTermineByWirt(wirt)) {
                heuteOffen |= terminPlus.isHeute();
            }
            assertEquals(wirt.getWirt().name, heuteOffen, liste().contains(wirt));
        }
    }

    @Test
    public void wiederholteGpsSucheHinterlaesstKeinenZweitenEmpfaenger() {
        shadowOf(startseite.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        startseite.findViewById(R.id.button_gps).performClick();
        shadowOf(locationManager()).simulateLocation(fix);
        App.warten(0);
        shadowOf(startseite).clickMenuItem(R.id.action_refresh);
        App.warten(0);
        // After the refresh repeats the search, exactly one listener may remain, so the first
        // search's listener is gone.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());

        // on the Termine page, no listener is left for the next fix to reach the nearby page
        shadowOf(startseite).clickMenuItem(R.id.nav_termine);
        App.warten(0);
        // The fix sent after leaving the page must find no registered listener.
        shadowOf(locationManager()).simulateLocation(fix);
        App.warten(0);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void verweigerteBerechtigungZeigtWiederDieAuswahl() {
        shadowOf(startseite.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startseite.findViewById(R.id.button_gps).performClick();

        // The result is passed in with the request code the page used, as the system would after
        // the user answers.
        ShadowActivity.PermissionsRequest anfrage = shadowOf(startseite).getLastRequestedPermission();
        startseite.onRequestPermissionsResult(anfrage.requestCode, anfrage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Child 0, the choice between GPS and a typed place, must show again.
        assertEquals(0, ((ViewFlipper) startseite.findViewById(R.id.list_dummy)).getDisplayedChild());
    }

    @Test
    public void beschriftungZeigtNachDerRueckkehrDenOrt() {
        sucheOrt("Falkenberg");

        shadowOf(startseite).clickMenuItem(R.id.nav_termine);
        // The 900 ms wait on Termine comes before the return to the nearby page.
        App.warten(900);
        shadowOf(startseite).clickMenuItem(R.id.nav_umkreis);
        App.warten(0);
        // After the return, the label must show the place as "Falkenberg DE".
        assertEquals("Falkenberg DE", ((TextView) startseite.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void ortssucheFaelltOfflineAufDenGeocoderZurueck() {
        sucheOrt("Falkenberg");

        assertEquals("Falkenberg DE", ((TextView) startseite.findViewById(R.id.search)).getText().toString());
        assertEquals("Zoiglstube Am Anger", liste().get(0).getWirt().name);
        // The toast reports that the server could not be reached, yet the list still comes from
        // the geocoder answer.
        assertEquals("Keine Verbindung zum Server möglich. Überprüfe deine Internetverbindung", ShadowToast.getTextOfLatestToast());

        // the label opens the position dialog, which searches again and closes
        startseite.findViewById(R.id.search).performClick();
        DialogPosition position = (DialogPosition) ShadowDialog.getLatestDialog();
        ((TextView) position.findViewById(R.id.position_ort)).setText("Falkenberg");
        position.findViewById(R.id.position_manuell).performClick();
        // The dialog closes on its own search, and the label then shows the text typed into the
        // dialog.
        assertFalse(position.isShowing());
        assertEquals("Falkenberg", ((TextView) startseite.findViewById(R.id.search)).getText().toString());
        App.warten(500);

        // the refresh repeats the search
        ShadowToast.reset();
        shadowOf(startseite).clickMenuItem(R.id.action_refresh);
        App.warten(500);
        assertTrue(ShadowToast.showedToast("Starte Umkreissuche für:\n\"Falkenberg\""));
    }

    @Test
    public void zeileOeffnetDetailsUndNavigation() {
        sucheOrt("Falkenberg");
        ListView liste = startseite.findViewById(R.id.list);
        App.warten(0);

        liste.performItemClick(liste.getChildAt(0), 0, 0);
        DialogDetail detail = (DialogDetail) ShadowDialog.getLatestDialog();
        assertEquals("Zoiglstube Am Anger", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
        detail.dismiss();

        liste.getChildAt(0).findViewById(R.id.navigation).performClick();
        // With no app handling geo URIs, the navigation button toasts.
        assertEquals("Navigation nicht möglich", ShadowToast.getTextOfLatestToast());

        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        App.installiereApp(startseite, "de.beispiel.app", geo);
        liste.getChildAt(0).findViewById(R.id.navigation).performClick();
        Intent navigation = shadowOf(startseite).getNextStartedActivity();
        // The host's address is encoded with Uri.encode into a query on geo:0,0.
        assertEquals("geo:0,0?q=" + android.net.Uri.encode("Angerstraße 11, 95685 Falkenberg"), navigation.getDataString());
    }

    @Test
    public void dialogeOhneGpsOhneBerechtigungUndOhneNetz() {
        // GPS off with the permission: asks to open the location settings
        shadowOf(startseite.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startseite.findViewById(R.id.button_gps).performClick();
        AlertDialog gpsAus = (AlertDialog) ShadowDialog.getLatestDialog();
        // The provider is off, so a dialog shows and the flipper stays on the choice.
        assertEquals(0, ((ViewFlipper) startseite.findViewById(R.id.list_dummy)).getDisplayedChild());
        gpsAus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.warten(0);
        // The positive button opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(startseite).getNextStartedActivity().getAction());

        // no permission: asks for it
        shadowOf(startseite.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startseite.findViewById(R.id.button_gps).performClick();
        // Without the permission, the button requests fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(startseite).getLastRequestedPermission().requestedPermissions[0]);
        // granted with GPS on: the search by GPS starts
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(startseite.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest anfrage = shadowOf(startseite).getLastRequestedPermission();
        // Granting it while GPS is on starts the GPS search: the label reads "Aktuelle Position"
        // and flipper child 1 shows.
        startseite.onRequestPermissionsResult(anfrage.requestCode, anfrage.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        App.warten(0);
        assertEquals("Aktuelle Position", ((TextView) startseite.findViewById(R.id.search)).getText().toString());
        assertEquals(1, ((ViewFlipper) startseite.findViewById(R.id.list_dummy)).getDisplayedChild());


        // no network: the typed place needs one
        shadowOf((ConnectivityManager) startseite.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TextView) startseite.findViewById(R.id.ort)).setText("Falkenberg");
        startseite.findViewById(R.id.button_manuell).performClick();
        AlertDialog keinNetz = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(keinNetz.isShowing());
        assertEquals(android.view.View.GONE, keinNetz.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(0, ((ViewFlipper) startseite.findViewById(R.id.list_dummy)).getDisplayedChild());
    }
}
