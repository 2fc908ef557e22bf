/*
 * Checks the settings page, opened through App.seite before each test. The theme spinner must
 * finish the activity and start one in the dark design that still shows the settings page. The
 * notification switch must remove and then re-create the alarm, and the favourites-only widget
 * switch must store its flag and update both widget classes. The highlight switch is checked by
 * the background colour of a favourite's row in the dates list and the nearby list.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;
import de.fenvivel.schafkopf.table.TabelleFavoriten;
import de.fenvivel.schafkopf.widget.WidgetDark;
import de.fenvivel.schafkopf.widget.WidgetLight;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenFragmentTest {

    /**
     * Set before each test; the highlight test replaces it when it reopens the page under another
     * theme.
     */
    Startseite startseite;

    @Before
    public void einstellungen() {
        startseite = App.seite(R.id.nav_einstellungen);
    }

    @Test
    public void dunklesDesignStartetDieSeiteNeu() {
        assertFalse(startseite.isFinishing());

        ((Spinner) startseite.findViewById(R.id.theme_set)).setSelection(1);
        App.warten(0);

        assertTrue(startseite.isFinishing());
        Intent neu = shadowOf(startseite).getNextStartedActivity();
        // The next activity is built from the intent the old one started, which brings up what the
        // user would see after the restart.
        Startseite dunkel = Robolectric.buildActivity(Startseite.class, neu).setup().get();
        TypedValue hintergrund = new TypedValue();
        dunkel.getTheme().resolveAttribute(R.attr.listItemBackground, hintergrund, true);
        // listItemBackground must resolve to the dark grey colour, which shows the new activity
        // uses the dark design.
        assertEquals(ContextCompat.getColor(dunkel, R.color.dunkelgrau), hintergrund.data);
        assertTrue(dunkel.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EinstellungenFragment);
    }

    @Test
    public void benachrichtigungSchalterLoeschtUndStelltDenWecker() {
        AlarmManager alarmManager = (AlarmManager) startseite.getSystemService(Context.ALARM_SERVICE);
        Switch schalter = startseite.findViewById(R.id.benachrichtigung_aktiv);
        // The switch starts on, and the alarm is expected to follow its state both ways.
        assertTrue(schalter.isChecked());

        schalter.setChecked(false);
        // Switching it off must leave no pending alarm.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        schalter.setChecked(true);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void widgetNurFavoritenAktualisiertBeideWidgets() {
        ((Switch) startseite.findViewById(R.id.widget_nur_favoriten)).setChecked(true);

        assertTrue(new SharedPreferencesHandler(startseite).getBoolean(SharedPreferencesHandler.CONST.WIDGET_NUR_FAVORITEN, false));
        Set<String> widgets = App.aktualisierteWidgets(startseite);
        assertTrue(widgets.contains(WidgetLight.class.getName()) && widgets.contains(WidgetDark.class.getName()));
    }

    @Test
    public void favoritenHervorhebenFaerbtIhreZeilen() {
        // in the dark design, whose favourite colour is not the light one
        new SharedPreferencesHandler(startseite).putInt(SharedPreferencesHandler.CONST.THEME, 1);
        // The page is reopened so the stored theme value takes effect.
        startseite = App.seite(R.id.nav_einstellungen);
        new TabelleFavoriten(startseite).WriteToDatabase("Beim Mühlbauer");
        int gelb = ContextCompat.getColor(startseite, R.color.dunkel_gelb);
        // Both lists must colour the favourite's row with the dark design's yellow.
        assertEquals(gelb, hintergrundDerMuehlbauerZeile());
        assertEquals(gelb, hintergrundDerMuehlbauerZeileImUmkreis());

        // Returns to settings and waits for the page before looking up the highlight switch.
        shadowOf(startseite).clickMenuItem(R.id.nav_einstellungen);
        App.warten(0);
        ((Switch) startseite.findViewById(R.id.favoriten_besonders_hervorheben)).setChecked(false);

        assertNotEquals(gelb, hintergrundDerMuehlbauerZeile());
    }

    private int hintergrundDerMuehlbauerZeile() {
        shadowOf(startseite).clickMenuItem(R.id.nav_termine);
        // Waits 900 ms for the dates list to fill, then picks spinner entry 3, whose rows must
        // include the favourite, or the lookup below throws.
        App.warten(900);
        ((Spinner) startseite.findViewById(R.id.spinner1)).setSelection(3);
        App.warten(0);
        return hintergrundDerMuehlbauerZeile(startseite.findViewById(R.id.list));
    }

    private int hintergrundDerMuehlbauerZeileImUmkreis() {
        // The static nearby location is set before the page opens and cleared afterwards, since a
        // static field outlives the test.
        Startseite.umkreisLocation = new Location("Neuhaus");
        shadowOf(startseite).clickMenuItem(R.id.nav_umkreis);
        App.warten(0);
        ((CheckBox) startseite.findViewById(R.id.checkbox_offen)).setChecked(false);
        App.warten(0);
        Startseite.umkreisLocation = null;
        return hintergrundDerMuehlbauerZeile(startseite.findViewById(R.id.list));
    }

    private int hintergrundDerMuehlbauerZeile(ListView liste) {
        for (int i = 0; i < liste.getChildCount(); i++) {
            // Only attached rows are searched: child i shows adapter position firstVisible + i,
            // which holds dates in the dates list and hosts in the nearby list.
            Object eintrag = liste.getAdapter().getItem(liste.getFirstVisiblePosition() + i);
            String wirt = eintrag instanceof TerminPlus ? ((TerminPlus) eintrag).getTermin().wirt : ((WirtPlus) eintrag).getWirt().name;
            if ("Beim Mühlbauer".equals(wirt)) {
                View zeile = liste.getChildAt(i).findViewById(R.id.layout_color);
                // A background that is not a plain colour counts as 0, which never equals the
                // highlight colour.
                return zeile.getBackground() instanceof ColorDrawable ? ((ColorDrawable) zeile.getBackground()).getColor() : 0;
            }
        }
        // Reached when no row on screen belongs to the host.
        throw new AssertionError("keine Zeile für Beim Mühlbauer");
    }
}
