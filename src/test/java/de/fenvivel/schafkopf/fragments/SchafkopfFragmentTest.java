/*
 * Checks the Schafkopf page opened from the navigation drawer, in two cases. When a package
 * answers the launcher filter, the page shows its start layout, and a click starts that app's
 * start activity with the "Neues Spiel" extra set. Without such a package, the page shows the play
 * layout, and its button opens the store details URI. Once Robolectric is told to check that
 * started intents resolve, the same button instead toasts that no store was found.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Schafkopf page starts the Schafkopf app or offers its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class SchafkopfFragmentTest {

    @Test
    public void installierteAppWirdGestartet() {
        Startseite startseite = App.starten(null);
        // MAIN plus the LAUNCHER category is the filter that makes the registered package count as
        // launchable, so the fragment should choose the start layout over the store layout.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        App.installiereApp(startseite, "de.fenvivel.schafkopf", launcher);
        shadowOf(startseite).clickMenuItem(R.id.nav_schafkopf);
        App.warten(0);
        assertEquals(View.VISIBLE, startseite.findViewById(R.id.schafkopf_layout).getVisibility());

        startseite.findViewById(R.id.schafkopf).performClick();

        // getNextStartedActivity returns the intent the click asked for, so its target class and
        // extra can be checked without launching anything.
        Intent start = shadowOf(startseite).getNextStartedActivity();
        assertEquals("de.fenvivel.schafkopf.Start", start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("Neues Spiel", false));
    }

    @Test
    public void ohneAppWirdDerStoreAngeboten() {
        Startseite startseite = App.seite(R.id.nav_schafkopf);
        assertEquals(View.VISIBLE, startseite.findViewById(R.id.play_layout).getVisibility());

        startseite.findViewById(R.id.play).performClick();
        assertEquals("market://details?id=de.fenvivel.schafkopf", shadowOf(startseite).getNextStartedActivity().getDataString());

        // checkActivities(true) makes starting an unresolvable intent fail. No store app is
        // registered, so the second click has to fall back to the toast.
        shadowOf(startseite.getApplication()).checkActivities(true);
        startseite.findViewById(R.id.play).performClick();
        assertEquals("Kein Playstore gefunden", ShadowToast.getTextOfLatestToast());
    }
}
