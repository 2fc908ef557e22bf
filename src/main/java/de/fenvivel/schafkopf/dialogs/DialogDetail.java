/*
 * Fills the detail layout from a WirtPlus in this order: address, phone and website, then opening
 * times per weekday, then the dates DataSupplier lists for this host that have not ended yet. The
 * favourite checkbox writes straight to TabelleFavoriten. Every toggle then calls onFavoritChange,
 * so whoever opened the dialog can refresh.
 */
package de.fenvivel.schafkopf.dialogs;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.DateHelper;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.util.ArrayList;

/**
 * Details of one host with its coming dates; the checkbox adds it to or removes it from the
 * favourites.
 */
public abstract class DialogDetail extends AppCompatDialog {

    public DialogDetail(Context context, WirtPlus wirtPlus) {
        super(context);
        setContentView(R.layout.dialog_detail);
        final Wirt wirt = wirtPlus.getWirt();
        final TabelleFavoriten tabelleFavoriten = new TabelleFavoriten(context);

        ((TextView) findViewById(R.id.detail_name)).setText(wirt.name);
        ((TextView) findViewById(R.id.detail_adresse)).setText((wirt.street != null ? wirt.street + "\n" : "") + (wirt.plz != null ? wirt.plz + " " : "") + (wirt.city != null ? wirt.city : ""));
        ((TextView) findViewById(R.id.detail_telefon)).setText(wirt.phone != null ? wirt.phone : "");
        ((TextView) findViewById(R.id.detail_website)).setText(wirt.website != null ? wirt.website : "");

        String oeffnungszeiten = "";
        // Days follow daysOfWeek from Mo to So, and any day with empty opening times is skipped.
        // If only Fr and Sa have times, the text is "Fr …\nSa …".
        for (String tag : DateHelper.daysOfWeek) {
            if (!wirtPlus.getOpeningTimes(tag).isEmpty()) {
                oeffnungszeiten += (oeffnungszeiten.isEmpty() ? "" : "\n") + tag + " " + wirtPlus.getOpeningTimes(tag);
            }
        }
        ((TextView) findViewById(R.id.detail_oeffnungszeiten)).setText(oeffnungszeiten.isEmpty() ? "-" : oeffnungszeiten);

        // dates that have not ended yet
        String termine = "";
        // A null list is treated like no dates at all.
        ArrayList<TerminPlus> termineWirt = DataSupplier.getTermineByWirt(wirtPlus);
        if (termineWirt != null) {
            for (TerminPlus terminPlus : termineWirt) {
                Termin termin = terminPlus.getTermin();
                // Both sides are at 00:00, so a date that ends today is still listed and one that
                // ended yesterday is not. datumEnde must be "dd.MM.yyyy", or getDate fails.
                if (!DateHelper.getDate(termin.datumEnde).before(DateHelper.getDateNow())) {
                    // A one-day date shows only its start; a longer one shows "start - end".
                    termine += (termine.isEmpty() ? "" : "\n") + termin.datumAnfang + (termin.datumEnde.equals(termin.datumAnfang) ? "" : " - " + termin.datumEnde);
                }
            }
        }
        ((TextView) findViewById(R.id.detail_termine)).setText(termine.isEmpty() ? "-" : termine);

        CheckBox favorit = findViewById(R.id.detail_favorit);
        // The checked state is set before the listener is attached, so showing the current state
        // writes nothing to the table.
        favorit.setChecked(tabelleFavoriten.isFavorit(wirt.name));
        favorit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tabelleFavoriten.WriteToDatabase(wirt.name);
                } else {
                    tabelleFavoriten.DeleteEntry(wirt.name);
                }
                // Called after both adding and removing.
                onFavoritChange();
            }
        });
    }

    protected abstract void onFavoritChange();
}
