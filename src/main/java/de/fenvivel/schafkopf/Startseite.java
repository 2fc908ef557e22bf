/*
 * Picks the light or dark theme before the window is built, then keeps exactly one page fragment
 * in fragment_container and swaps it whenever a menu item is chosen. Swapping goes through zeige,
 * which first removes the current page synchronously and only then queues the new one. The static
 * umkreisLocation is shared state that outlives any single page. The static helpers let fragments
 * set the action bar title, hide the soft keyboard and read the wlan0 hardware address without
 * holding a Startseite.
 */
package de.fenvivel.schafkopf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.fenvivel.schafkopf.fragments.AdminFragment;
import de.fenvivel.schafkopf.fragments.EinstellungenFragment;
import de.fenvivel.schafkopf.fragments.SchafkopfFragment;
import de.fenvivel.schafkopf.fragments.StartseiteFragment;
import de.fenvivel.schafkopf.fragments.UmkreissucheFragment;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;

import java.net.NetworkInterface;

/**
 * Main activity: shows StartseiteFragment first and reaches the other pages through the options
 * menu.
 */
public class Startseite extends AppCompatActivity {

    /**
     * Position of the last nearby search; its provider holds the search label.
     */
    public static Location umkreisLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // THEME: 0 light, 1 dark, 2 as the system
        int theme = new SharedPreferencesHandler(this).getInt(SharedPreferencesHandler.CONST.THEME, 2);
        // Only the night bits of uiMode are compared. For example, with THEME 2 and the system in
        // night mode this is true, so the dark theme is chosen.
        boolean systemDunkel = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The theme must be set before super.onCreate and setContentView, so the views inflated
        // from the layout are styled with it.
        setTheme(theme == 1 || (theme == 2 && systemDunkel) ? R.style.AppTheme_Dunkel : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startseite);

        // On a recreation, such as after a rotation, the fragment manager restores the page that
        // was showing. Adding a page here as well would stack a second fragment in the container.
        if (savedInstanceState == null) {
            // The settings page restarts this activity with THEME set, and comes back to itself.
            boolean themeGewechselt = getIntent().getBooleanExtra(SharedPreferencesHandler.CONST.THEME, false);
            // The extra defaults to false, so a normal start, including one from
            // LoadingScreenActivity, opens the home page.
            zeige(themeGewechselt ? new EinstellungenFragment() : new StartseiteFragment());
        }
    }

    private void zeige(Fragment fragment) {
        // The old page leaves first, so that the new one, which looks its views up through this
        // activity, finds no view of the old page under the same id.
        Fragment alt = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (alt != null) {
            // commitNow runs the removal at once instead of queueing it, so it is finished before
            // the replace below is even queued.
            getSupportFragmentManager().beginTransaction().remove(alt).commitNow();
        }
        // Nothing is added to the back stack, so the back button leaves the activity instead of
        // returning to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every choice builds a fresh fragment, so a page never keeps state from an earlier visit.
        // Any other item id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.nav_termine:
                zeige(new StartseiteFragment());
                return true;
            case R.id.nav_umkreis:
                zeige(new UmkreissucheFragment());
                return true;
            case R.id.nav_schafkopf:
                zeige(new SchafkopfFragment());
                return true;
            case R.id.nav_einstellungen:
                zeige(new EinstellungenFragment());
                return true;
            case R.id.nav_admin:
                zeige(new AdminFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity must be an AppCompatActivity, or the cast throws. Under a theme without an
     * action bar the title is silently left unchanged.
     */
    public static void setTitle(Activity activity, String title) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Does nothing for a context that is not an Activity, or when no view has focus.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The hardware address of wlan0 as "xx:xx:xx:xx:xx:xx", or null where there is none.
     */
    public static String getMacAddr() {
        // Any failure, including an exception from the interface lookup, yields null just as a
        // missing interface or address does.
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            StringBuilder adresse = new StringBuilder();
            for (byte b : mac) {
                // Each byte is printed as two lowercase hex digits, and the separator goes before
                // every byte except the first. For example, the bytes 0x02 and 0xAB become
                // "02:ab".
                adresse.append(adresse.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return adresse.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
