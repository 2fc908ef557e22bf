/*
 * Supplies the rows of the dark widget's list. refreshTermine takes a snapshot of DataSupplier's
 * shared appointments and keeps only those in the current week, or only favourites among them when
 * the widget-only-favourites preference is set. It also re-reads the favourites table. getViewAt
 * turns each kept entry into a row with name, place, favourite marker, optional special and one
 * date line. The list is rebuilt on construction, when the DataSupplier made here completes, and
 * on onDataSetChanged, and each row carries a fill-in intent that WidgetDark handles on tap.
 */
package de.fenvivel.schafkopf.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.DateHelper;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class ViewFactoryDark implements RemoteViewsService.RemoteViewsFactory {

    private Context ctxt;
    private int appWidgetId;
    int layoutListItem;

    /**
     * Filtered rows in display order; the positions that getCount and getViewAt use hold only
     * until the next rebuild.
     */
    ArrayList<TerminPlus> termine = new ArrayList<>();
    TabelleFavoriten tabelleFavoriten;

    DataSupplier dataSupplier;

    public ViewFactoryDark(Context ctxt, Intent intent, int layoutListItem) {
        this.ctxt = ctxt;
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.layoutListItem = layoutListItem;

        // Let datasupplier initialise
        dataSupplier = new DataSupplier(ctxt) {
            // Rebuilds the list once the supplier finishes loading; the call right after this
            // block fills it at once from data already held.
            @Override
            protected void onCompleted() {
                refreshTermine();
            }
        };
        refreshTermine();
    }

    public void onCreate() {
        // no-op
    }

    public void onDestroy() {
        // no-op
    }

    public int getCount() {
        return (termine.size());
    }

    public RemoteViews getViewAt(int position) {
        if(termine.isEmpty()) refreshTermine();

        RemoteViews row = new RemoteViews(ctxt.getPackageName(), layoutListItem);

        TerminPlus terminPlus = termine.get(position);
        Termin termin = terminPlus.getTermin();

        // Change texts
        row.setTextViewText(R.id.text1, termin.wirt);
        row.setTextViewText(R.id.text2, termin.ort);

        // Mark favourites
        if(tabelleFavoriten.isFavorit(termin.wirt)) {
            // Both branches set a colour, so the strip never depends on the layout's default.
            row.setInt(R.id.favorit_indikator, "setBackgroundColor", ContextCompat.getColor(ctxt, R.color.gelb));
        }
        else row.setInt(R.id.favorit_indikator, "setBackgroundColor", ContextCompat.getColor(ctxt, R.color.transparent));

        // Handle optional special
        if(termin.special != null){
            row.setViewVisibility(R.id.special, View.VISIBLE);
            // Parentheses are stripped, so "(abc)" shows as "abc".
            row.setTextViewText(R.id.special, termin.special.replace("(","").replace(")","") );
        }
        else{
            row.setViewVisibility(R.id.special, View.GONE);
        }


        // Das Wochentags-Index für morgen & übermorgen
        int wochentag = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday=1 … Saturday=7 to a Monday-first index 0–6 for
        // DateHelper.daysOfWeek. With % 7 below, a Saturday gives 5, tomorrow 6 and the day after
        // 0.
        if (wochentag > 1) wochentag -= 2; // Montag = 2 wird zu 0 ...
        else wochentag = 6; // weil Sonntag = 1 zu Sonntag = 6

        WirtPlus wirtPlus = DataSupplier.getWirtByTermin(terminPlus);

        // Handle three different layouts for the date
        if (terminPlus.isHeute()) {
            // Each branch shows exactly one of the three date views and hides the other two.
            row.setTextViewText(R.id.zeit_heute, "Heute " + wirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get(wochentag)) + " geöffnet");
            row.setViewVisibility(R.id.zeit_heute, View.VISIBLE);
            row.setViewVisibility(R.id.zeit_morgen_uebermorgen, View.GONE);
            row.setViewVisibility(R.id.zeit_datum, View.GONE);
        } else if (terminPlus.isMorgen()) {
            row.setTextViewText(R.id.zeit_morgen_uebermorgen, "Morgen " + wirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get((wochentag + 1) % 7)) + " geöffnet");
            row.setViewVisibility(R.id.zeit_heute, View.GONE);
            row.setViewVisibility(R.id.zeit_morgen_uebermorgen, View.VISIBLE);
            row.setViewVisibility(R.id.zeit_datum, View.GONE);
        } else if (terminPlus.isUebermorgen()) {
            row.setTextViewText(R.id.zeit_morgen_uebermorgen, "Übermorgen " + wirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get((wochentag + 2) % 7)) + " geöffnet");
            row.setViewVisibility(R.id.zeit_heute, View.GONE);
            row.setViewVisibility(R.id.zeit_morgen_uebermorgen, View.VISIBLE);
            row.setViewVisibility(R.id.zeit_datum, View.GONE);
        } else {

            // Later appointments show their start weekday, mapped the same way, instead of opening
            // times.
            int wochentagindex = DateHelper.getDate(termin.datumAnfang).get(Calendar.DAY_OF_WEEK);
            if(wochentagindex > 1) wochentagindex -= 2; // Montag = 2 wird zu 0 ...
            else wochentagindex = 6; // weil Sonntag = 1 zu Sonntag = 6

            // A non-null datumEnde adds the "Ab " prefix, giving "Ab <weekday>. den
            // <datumAnfang>".
            row.setTextViewText(R.id.zeit_datum, (termin.datumEnde != null ? "Ab " : "") + DateHelper.daysOfWeek.get(wochentagindex) + ". den " + termin.datumAnfang);
            row.setViewVisibility(R.id.zeit_heute, View.GONE);
            row.setViewVisibility(R.id.zeit_morgen_uebermorgen, View.GONE);
            row.setViewVisibility(R.id.zeit_datum, View.VISIBLE);
        }


        // Next, set a fill-intent, which will be used to fill in the pending intent template
        Bundle extras = new Bundle();
        // Merged into the template set in WidgetDark.onUpdate; WidgetDark.onReceive reads
        // termin.wirt back from ITEM_INFO_EXTRA.
        extras.putString(WidgetDark.ITEM_INFO_EXTRA, termin.wirt);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        fillInIntent.setAction(WidgetDark.ITEM_CLICK_ACTION);

        row.setOnClickFillInIntent(R.id.widget_row_dark, fillInIntent);
        return (row);
    }

    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return (null);
    }

    public int getViewTypeCount() {
        return (1);
    }

    public long getItemId(int position) {
        // Ids are positions, so an id names whatever entry sits there after a refresh.
        return (position);
    }

    public boolean hasStableIds() {
        return (true);
    }

    public void onDataSetChanged() {
        // The host calls this after WidgetDark.onUpdate's notifyAppWidgetViewDataChanged, so each
        // widget update re-reads the shared data.
        refreshTermine();
    }

    private void refreshTermine() {
        termine.clear();

        SharedPreferencesHandler sph = new SharedPreferencesHandler(ctxt);
        // Re-read on every rebuild; getViewAt's favourite marker depends on it being set here.
        tabelleFavoriten = new TabelleFavoriten(ctxt);

        for (TerminPlus terminPlus : getTermine()) {
            if (terminPlus.isWoche()) {
                Termin termin = terminPlus.getTermin();

                // Defaults to false, so without a stored value every week appointment is kept.
                if (sph.getBoolean(SharedPreferencesHandler.CONST.WIDGET_NUR_FAVORITEN, false)) {
                    if (tabelleFavoriten.isFavorit(termin.wirt)) termine.add(terminPlus);
                } else {
                    termine.add(terminPlus);
                }

            }
        }
    }

    private ArrayList<TerminPlus> getTermine() {
        // A list of nulls of the source's size lets Collections.copy, which needs a destination at
        // least as long, overwrite it with the source's references. The loop in refreshTermine
        // then iterates this snapshot.
        ArrayList<TerminPlus> r = new ArrayList(Arrays.asList(new TerminPlus[DataSupplier.getTermine().size()]));
        Collections.copy(r, DataSupplier.getTermine());
        return r;
    }
}
