/*
 * Binds each host (WirtPlus) of a nearby-hosts list to a row showing its name, address and
 * distance, a navigation button, and a header when one of its appointments falls today, tomorrow
 * or the day after. Rows are recycled through a WirtHolder stored in the view tag, so each call
 * resets the title, padding and colors. Appointments are fetched per row from DataSupplier,
 * favorite state from TabelleFavoriten by host name, and the highlight choice from
 * SharedPreferencesHandler, both created in the constructor. The context must be an Activity
 * whenever a new row is inflated.
 */
package de.fenvivel.schafkopf.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over WirtPlus items; unlike the date adapter, it keeps no state between getView calls.
 */
public class ArrayAdapterUmkreisHandler extends ArrayAdapter<WirtPlus> {

    /** Hilfsmapp für Monatsnamen */
    Map<String,String> monate;
    /** Wie heißen die Wochentage? */
    public final String[] wochenTage = { "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So", "Feiertag" };
    /** Wochentage beginnend mit Sonntag */
    public final String[] wochenTageAmerika = { "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa", "Feiertag"};

    /** Context der Anwendung */
    Context context;
    /** Layout */
    int layoutResourceId;
    /** Connector für Datenbank */
    TabelleFavoriten tabelleFavoriten;

    /** SharedPreferencesHandler */
    SharedPreferencesHandler sharedPreferencesHandler;

    /**
     * Holidays for the year that is current when the class is loaded, computed once and shared by
     * all instances.
     */
    public static final String[] feiertage = DateHelper.getPublicHolidays(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Konstruktor
     */
    public ArrayAdapterUmkreisHandler(Context context, int layoutResourceId, ArrayList<WirtPlus> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // Month names are keyed both with and without a leading zero for 1 to 9, so "03" and "3"
        // both give "März"; 10 to 12 have only one form.
        monate = new HashMap<>();
        monate.put("01","Januar");
        monate.put("02","Februar");
        monate.put("03","März");
        monate.put("04","April");
        monate.put("05","Mai");
        monate.put("06","Juni");
        monate.put("07","Juli");
        monate.put("08","August");
        monate.put("09","September");
        monate.put("1","Januar");
        monate.put("2","Februar");
        monate.put("3","März");
        monate.put("4","April");
        monate.put("5","Mai");
        monate.put("6","Juni");
        monate.put("7","Juli");
        monate.put("8","August");
        monate.put("9","September");
        monate.put("10","Oktober");
        monate.put("11","November");
        monate.put("12","Dezember");

        tabelleFavoriten = new TabelleFavoriten(context);

        sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
    }

    /**
     * Only delegates to ArrayAdapter.clear, which removes all items.
     */
    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final WirtHolder holder;

        // The inflater is needed only for a new row, so the Activity cast happens only when
        // convertView is null; recycled rows reuse the holder from their tag.
        if(convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, parent, false);
            holder = new WirtHolder();

            holder.wirtshaus = rowView.findViewById(R.id.wirtshaus);
            holder.ort = rowView.findViewById(R.id.ort);
            holder.title = rowView.findViewById(R.id.title);
            holder.entfernung = rowView.findViewById(R.id.entfernung);
            holder.navigation = rowView.findViewById(R.id.navigation);
            holder.titlePadding = rowView.findViewById(R.id.title_padding);
            holder.terminLayout = rowView.findViewById(R.id.termin_layout);
            holder.favoritIndikator = rowView.findViewById(R.id.favorit_indikator);
            holder.backgroundLayout = rowView.findViewById(R.id.layout_color);

            rowView.setTag(holder);
        } else {
            holder = (WirtHolder) rowView.getTag();
        }


        final WirtPlus curWirtPlus = getItem(position);
        final Wirt curWirt = curWirtPlus.getWirt();

        // Sets the row visible each time it is bound, whatever visibility a recycled view had
        // before.
        rowView.setVisibility(View.VISIBLE);

        // The click listener is replaced on every bind so that it captures this row's host. The
        // navigation intent gets the street, an empty second argument, the postal code and the
        // city; a null intent shows a short toast instead.
        holder.navigation.setColorFilter(ContextCompat.getColor(context,R.color.colorPrimary));
        holder.navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCreator creator = new IntentCreator(getContext());
                final Intent intent = creator.createNavigation(curWirt.street, "", curWirt.plz, curWirt.city);
                if (intent != null) {
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Navigation nicht möglich", Toast.LENGTH_SHORT).show();
                }
            }
        });


        boolean titleNeeded = false;


        // The same Monday-based index as in the date adapter: Calendar's Sunday 1 becomes 6 and
        // Monday 2 becomes 0.
        Calendar cal = Calendar.getInstance();
        int wochentag = cal.get(Calendar.DAY_OF_WEEK);
        if(wochentag>1){
            wochentag-=2;
        }else{
            wochentag=6;
        }

        holder.titlePadding.setVisibility(View.GONE);
        // Stops at the first appointment, in the order DataSupplier returns them, that falls
        // today, tomorrow or the day after. If a tomorrow date comes before a today date in that
        // list, the header says "Morgen". No sort setting suppresses headers here, and opening
        // times use the weekday index plus 0, 1 or 2 modulo 7.
        for(TerminPlus curTerminPlus : DataSupplier.getTermineByWirt(curWirtPlus)) {
            if (curTerminPlus.isHeute()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText("Heute "+curWirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get(wochentag)) +" geöffnet");
                holder.title.setTextColor(ContextCompat.getColor(context,R.color.positive));
                titleNeeded = true;
            }else if (curTerminPlus.isMorgen()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText("Morgen "+curWirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get((wochentag+1)%7)) +" geöffnet");
                holder.title.setTextColor(ContextCompat.getColor(context,R.color.orange));
                titleNeeded = true;
            }else if(curTerminPlus.isUebermorgen()){
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText("Übermorgen "+curWirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get((wochentag+2)%7)) +" geöffnet");
                holder.title.setTextColor(ContextCompat.getColor(context,R.color.orange));
                titleNeeded = true;
            }

            if(titleNeeded){
                break;
            }
        }

        // As in the date adapter, only a row without a title shows the title padding.
        if(!titleNeeded){
            holder.title.setVisibility(View.GONE);
            holder.titlePadding.setVisibility(View.VISIBLE);
        }

        // Set Wirt Address
        holder.ort.setText(curWirt.street + ", " + curWirt.plz + " " + curWirt.city);
        // The distance value from WirtPlus.getEnfernung is passed straight to the view.
        holder.wirtshaus.setText(curWirt.name);
        holder.entfernung.setText(curWirtPlus.getEnfernung());





        // Prüfen ob Zoigl-Stube ein Favorit ist
        if((tabelleFavoriten.isFavorit(curWirt.name))){
            // Favorites are matched here only by host name. The background highlight follows
            // FAVORITEN_BESONDERS_HERVORHEBEN, with a default of true, while the yellow indicator
            // is set for every favorite.
            TypedValue typedValue_favorit_gelb = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.favoriten_gelb,typedValue_favorit_gelb,true);
            if(sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.FAVORITEN_BESONDERS_HERVORHEBEN,  true)){
                holder.backgroundLayout.setBackgroundColor(typedValue_favorit_gelb.data);
            }
            // Favoriten-Indikator
            holder.favoritIndikator.setBackgroundColor(ContextCompat.getColor(context,R.color.gelb));
        } else{
            // Farben für Theme
            TypedValue typedValue_list_item_background = new TypedValue();
            // Non-favorites get the theme's list background on the indicator and the background,
            // overwriting colors a recycled favorite row kept.
            context.getTheme().resolveAttribute(R.attr.listItemBackground,  typedValue_list_item_background,true);
            int list_item_background = typedValue_list_item_background.data;

            holder.favoritIndikator.setBackgroundColor(list_item_background);
            holder.backgroundLayout.setBackgroundColor(list_item_background);
        }

        return rowView;

    }

    /**
     * ViewHolder Class
     */
    static class WirtHolder {
        /**
         * References to the row's child views, filled once per inflated row and reused through the
         * view tag.
         */
        public TextView wirtshaus;
        public TextView title;
        public TextView ort;
        public TextView special;
        public TextView titlePadding;
        public TextView entfernung;
        public ImageView navigation;
        public LinearLayout terminLayout;
        public FrameLayout favoritIndikator;
        public LinearLayout backgroundLayout;
    }
}
