/*
 * Checks what a row of the home list does, after the setup selects all dates and takes the first
 * row's date. A tap opens DialogDetail, whose favourite checkbox stores or removes the host in
 * TabelleFavoriten, recolours the row's indicator and updates both widget classes. A long press
 * shares the date through a chooser, and the info icon adds it to a calendar or toasts when no
 * calendar app exists. A Snackbar shows the year part of the first date.
 */
package de.fenvivel.schafkopf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.dialogs.DialogDetail;
import de.fenvivel.schafkopf.handler.DateHelper;
import de.fenvivel.schafkopf.table.TabelleFavoriten;
import de.fenvivel.schafkopf.widget.WidgetDark;
import de.fenvivel.schafkopf.widget.WidgetLight;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a row of the home list does.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminZeileTest {

    Startseite startseite;
    ListView liste;
    Termin termin;

    @Before
    public void alleTermine() {
        // Material's static SnackbarManager still counts an earlier test's Snackbar as shown; while
        // that one lives, the year's Snackbar waits in line behind it, held only weakly
        System.gc();
        startseite = App.starten(null);
        ((Spinner) startseite.findViewById(R.id.spinner1)).setSelection(3);
        App.warten(0);
        liste = startseite.findViewById(R.id.list);
        // The date of the first row is the reference for every assertion that follows.
        termin = App.zeilen(liste).get(0).getTermin();
    }

    @Test
    public void antippenZeigtDenWirtUndMerktIhnAlsFavorit() {
        // The click is sent with the view and position of the first visible row.
        liste.performItemClick(liste.getChildAt(0), 0, 0);
        DialogDetail detail = (DialogDetail) ShadowDialog.getLatestDialog();
        assertEquals(termin.wirt, ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());

        ((CheckBox) detail.findViewById(R.id.detail_favorit)).performClick();
        App.warten(0);

        assertTrue(new TabelleFavoriten(startseite).isFavorit(termin.wirt));
        // Once the host is a favourite, the row's indicator background must take the colour gelb.
        assertEquals(ContextCompat.getColor(startseite, R.color.gelb),
                ((ColorDrawable) liste.getChildAt(0).findViewById(R.id.favorit_indikator).getBackground()).getColor());
        Set<String> widgets = App.aktualisierteWidgets(startseite);
        // The light and the dark widget providers must both receive an update.
        assertTrue(widgets.contains(WidgetLight.class.getName()) && widgets.contains(WidgetDark.class.getName()));

        ((CheckBox) detail.findViewById(R.id.detail_favorit)).performClick();
        assertFalse(new TabelleFavoriten(startseite).isFavorit(termin.wirt));
    }

    @Test
    public void langesDrueckenTeiltDenTermin() {
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getChildAt(0), 0, 0);

        Intent chooser = shadowOf(startseite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the actual send intent in EXTRA_INTENT.
        Intent senden = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, senden.getAction());
        String text = senden.getStringExtra(Intent.EXTRA_TEXT);
        // The text is also the failure message. It must hold the host between asterisks and the
        // label "Ausschank-Termin:" followed by a line break and the start date.
        assertTrue(text, text.contains("*" + termin.wirt + "*") && text.contains("Ausschank-Termin:\n" + termin.datumAnfang));
    }

    @Test
    public void infoSymbolTraegtDenTerminInDenKalenderEin() {
        View info = liste.getChildAt(0).findViewById(R.id.info_image);
        info.performClick();
        // No activity handles a calendar insert yet, so the click must end in a toast.
        assertEquals("Hinzufügen des Termines in den Kalender ist nicht möglich", ShadowToast.getTextOfLatestToast());

        IntentFilter kalender = new IntentFilter(Intent.ACTION_INSERT);
        kalender.addDataScheme("content");
        kalender.addDataAuthority(CalendarContract.AUTHORITY, null);
        // Registering a package for INSERT on content URIs with the calendar authority lets the
        // second click start an activity.
        App.installiereApp(startseite, "de.beispiel.app", kalender);
        info.performClick();

        Intent eintrag = shadowOf(startseite).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, eintrag.getAction());
        assertEquals(termin.wirt, eintrag.getStringExtra(CalendarContract.Events.TITLE));
        // The event's begin time must equal the start date's milliseconds as produced by
        // DateHelper.getDate.
        assertEquals(DateHelper.getDate(termin.datumAnfang).getTimeInMillis(), eintrag.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void snackbarZeigtDasJahr() {
        TextView snackbar = startseite.findViewById(R.id.snackbar_text);
        // The Snackbar must show datumAnfang from index 6 onward, which the test's name calls the
        // year.
        assertEquals(termin.datumAnfang.substring(6), snackbar.getText().toString());
    }
}
