/*
 * Binds each appointment (TerminPlus) to a list row. It looks up the matching host (WirtPlus) and
 * fills in the name, place, special note, start date and optional end date with weekday and month
 * abbreviation, plus a header for today, tomorrow or the day after with opening times. Rows are
 * recycled through a TerminHolder kept in the view tag, so every getView call must set or reset
 * each visible field. Favorite status comes from TabelleFavoriten and the highlight choice from
 * SharedPreferencesHandler, both created in the constructor. The field jahr carries state between
 * calls so that a snackbar shows the year whenever a bound row's year differs from the last one
 * shown.
 */
package de.fenvivel.schafkopf.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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

import com.google.android.material.snackbar.Snackbar;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.fragments.StartseiteFragment;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Adapter für Termine
 */
public class ArrayAdapterHandler extends ArrayAdapter<TerminPlus> {
    /**
     * Kontext der Anwendung
     */
    Context context;
    /**
     * ID der View
     */
    int layoutResourceId;
    /**
     * Connector für die Datenbank "Favoriten"
     */
    TabelleFavoriten tabelleFavoriten;
    /**
     * Zuletzt angezeigtes Jahr
     */
    String jahr= "";
    /**
     * SharedPreferences
     */
    SharedPreferencesHandler sharedPreferencesHandler;

    /**
     * Liste mit Namen der Monate
     */
    static final Map<String,String> months = DateHelper.getMonthNamesDE();

    /**
     * Liste aller Feiertage
     */
    static final String[] feiertage = DateHelper.getPublicHolidays(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Konstruktor, übergibt Parameter an Superklasse, initialisiert Datenbank & SharedPreferences
     * @param context Context der Anwendung
     * @param layoutResourceId Layout der Liste
     * @param items Termine
     */
    public ArrayAdapterHandler(Context context, int layoutResourceId, ArrayList<TerminPlus> items) {
        // The item list goes to ArrayAdapter, which backs getItem and getCount; layoutResourceId
        // is kept as well because getView inflates that layout itself.
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        // One favorites connector and one preferences handler are created per adapter and reused
        // for every row, rather than being built on each getView call.
        tabelleFavoriten = new TabelleFavoriten(context);
        sharedPreferencesHandler = new SharedPreferencesHandler(getContext());
    }

    /**
     * Only delegates to ArrayAdapter.clear, which removes all items. jahr is not reset, so after a
     * refill the snackbar appears only if the first year bound differs from the last one shown.
     */
    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // The cast requires the adapter to be built with an Activity context; any other Context
        // throws a ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        if (rowView == null) {
            rowView = inflater.inflate(layoutResourceId, parent, false);
        }

        final TerminHolder holder;

        // A new row has its child views looked up once and stored as the tag. A recycled
        // convertView already carries its holder, which avoids repeated findViewById calls.
        if (convertView == null) {

            holder = new TerminHolder();

            holder.wirtshaus = rowView.findViewById(R.id.wirtshaus);
            holder.datumAnfang = rowView.findViewById(R.id.datumAnfang1);
            holder.datumAnfang2 = rowView.findViewById(R.id.datumAnfang2);
            holder.wochenTagAnfang = rowView.findViewById(R.id.wochenTagAnfang);
            holder.datumEnde = rowView.findViewById(R.id.datumEnde1);
            holder.datumEnde2 = rowView.findViewById(R.id.datumEnde2);
            holder.wochenTagEnde = rowView.findViewById(R.id.wochenTagEnde);
            holder.ort = rowView.findViewById(R.id.ort);
            holder.special = rowView.findViewById(R.id.special);
            holder.endTermin = rowView.findViewById(R.id.endTermin);
            holder.title = rowView.findViewById(R.id.title);
            holder.titlePadding = rowView.findViewById(R.id.title_padding);
            holder.terminLayout = rowView.findViewById(R.id.termin_layout);
            holder.favoritIndikator = rowView.findViewById(R.id.favorit_indikator);
            holder.backgroundLayout = rowView.findViewById(R.id.layout_color);

            rowView.setTag(holder);
        } else {
            holder = (TerminHolder) rowView.getTag();
        }

        // Converts Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-based index: Monday 2
        // becomes 0, Saturday 7 becomes 5 and Sunday 1 becomes 6. This is the index used with
        // DateHelper.daysOfWeek below.
        Calendar cal = Calendar.getInstance();
        int wochentag = cal.get(Calendar.DAY_OF_WEEK);
        if(wochentag>1){
            wochentag-=2;
        }else{
            wochentag=6;
        }

        final TerminPlus curTerminPlus = getItem(position);

        // The host lookup may return null. In that case a placeholder Wirt is built from the host
        // name stored in the appointment, with that name also used as key, so the row text and the
        // favorite check still work.
        WirtPlus curWirtPlus = DataSupplier.getWirtByTermin(curTerminPlus);
        // Fail-Safe
        if(curWirtPlus == null){
            Wirt wirt = new Wirt();
            wirt.name = curTerminPlus.getTermin().wirt;
            wirt.key = wirt.name;

            curWirtPlus = new WirtPlus(wirt);
        }

        final Termin curTermin = curTerminPlus.getTermin();
        final Wirt curWirt = curWirtPlus.getWirt();

        // The padding is hidden first and shown again only in the no-header branch, because a
        // recycled row may still show it.
        holder.titlePadding.setVisibility(View.GONE);
        // A header appears for today, tomorrow or the day after, unless
        // StartseiteFragment.sortierung names one of the other two days; with sortierung "Morgen",
        // for example, a today appointment gets no header. Opening times use today's index plus 0,
        // 1 or 2 modulo 7, so on a Sunday (6) "tomorrow" wraps to Monday (0).
        if(curTerminPlus.isHeute()&& !StartseiteFragment.sortierung.equals("Morgen")&&!StartseiteFragment.sortierung.equals("Übermorgen")){
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText("Heute "+curWirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get(wochentag)) +" geöffnet");
            holder.title.setTextColor(ContextCompat.getColor(context,R.color.positive));
        }else if(curTerminPlus.isMorgen()&&!StartseiteFragment.sortierung.equals("Heute")&&!StartseiteFragment.sortierung.equals("Übermorgen")){
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText("Morgen "+curWirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get((wochentag+1)%7)) +" geöffnet");
            holder.title.setTextColor(ContextCompat.getColor(context,R.color.orange));
        }else if(curTerminPlus.isUebermorgen()&&!StartseiteFragment.sortierung.equals("Heute")&&!StartseiteFragment.sortierung.equals("Morgen")){
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText("Übermorgen "+curWirtPlus.getOpeningTimes(DateHelper.daysOfWeek.get((wochentag+2)%7)) +" geöffnet");
            holder.title.setTextColor(ContextCompat.getColor(context,R.color.orange));
        }else{
            // Only a row without a header shows the title padding.
            holder.title.setVisibility(View.GONE);
            holder.titlePadding.setVisibility(View.VISIBLE);
        }

        holder.wirtshaus.setText(curWirt.name);
        // Dates are strings in day.month.year order, split on dots. For "05.03.2024" the start day
        // shows "05", and the month text is the first three letters of the name mapped to "03".
        holder.datumAnfang.setText(curTermin.datumAnfang.split("\\.")[0]);
        // An end date is shown only when it exists and differs from the start date; an end equal
        // to the start counts as a single-day appointment.
        if(curTermin.datumEnde!=null&&!curTermin.datumAnfang.equals(curTermin.datumEnde)){
            holder.datumEnde.setText(curTermin.datumEnde.split("\\.")[0]);
            holder.datumEnde2.setText(months.get(curTermin.datumEnde.split("\\.")[1]).substring(0,3));

            // The end date's weekday goes through the same Monday-based conversion as today's
            // weekday above.
            Calendar datumEnde = DateHelper.getDate(curTermin.datumEnde);

            int wochentagEnde = datumEnde.get(Calendar.DAY_OF_WEEK);
            if(wochentagEnde>1){
                wochentagEnde-=2;
            }else{
                wochentagEnde=6;
            }
            holder.wochenTagEnde.setText(DateHelper.daysOfWeek.get(wochentagEnde));
            holder.endTermin.setVisibility(View.VISIBLE);

        }else{
            // INVISIBLE rather than GONE keeps the space of the end-date block in the layout.
            holder.endTermin.setVisibility(View.INVISIBLE);
        }
        holder.datumAnfang2.setText(months.get(curTermin.datumAnfang.split("\\.")[1]).substring(0,3));

        // The start date's weekday is derived with the same conversion and always shown.
        Calendar datumAnfang = DateHelper.getDate(curTermin.datumAnfang);

        int wochentagAnfang = datumAnfang.get(Calendar.DAY_OF_WEEK);
        if(wochentagAnfang>1){
            wochentagAnfang-=2;
        }else{
            wochentagAnfang=6;
        }
        holder.wochenTagAnfang.setText(DateHelper.daysOfWeek.get(wochentagAnfang));



        holder.ort.setText(curTermin.ort);
        // special is hidden when null. For display its parentheses are removed, so "(Fest)"
        // becomes "Fest", while the calendar description below wraps it in parentheses again.
        holder.special.setVisibility(curTermin.special!=null ? View.VISIBLE : View.GONE);
        holder.special.setText(curTermin.special!=null ?curTermin.special.replace("(","").replace(")",""): "");


        // Accent color
        TypedValue typedValue = new TypedValue();
        // Reads the theme's colorAccent into color, which becomes the year snackbar's background;
        // ta stays open until ta.recycle near the end of getView.
        TypedArray ta = context.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = ta.getColor(0, 0);

        ((ImageView) rowView.findViewById(R.id.info_image)).setColorFilter(ContextCompat.getColor(context,R.color.dunkelrot));

        ((ImageView) rowView.findViewById(R.id.info_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCreator creator = new IntentCreator(context);
                // The calendar entry uses the host's street address when its longitude is
                // positive, and otherwise the appointment's place text. Dates are rebuilt from
                // day.month.year with the month minus one, because GregorianCalendar months start
                // at 0, so "05.03.2024" becomes GregorianCalendar(2024, 2, 5). A missing end date
                // reuses the start date.
                final Intent intent = creator.createCalenderEvent(curWirt.name, curWirt.longitude > 0? curWirt.street+", "+ curWirt.plz+" "+ curWirt.city : curTermin.ort, "Zoiglstube hat offen" + (curTermin.special != null ? " ("+curTermin.special+")" : ""), new GregorianCalendar(Integer.parseInt(curTermin.datumAnfang.split("\\.")[2]), Integer.parseInt(curTermin.datumAnfang.split("\\.")[1])-1, Integer.parseInt(curTermin.datumAnfang.split("\\.")[0])),
                                curTermin.datumEnde != null ? new GregorianCalendar(Integer.parseInt(curTermin.datumEnde.split("\\.")[2]), Integer.parseInt(curTermin.datumEnde.split("\\.")[1])-1, Integer.parseInt(curTermin.datumEnde.split("\\.")[0]))
                                : new GregorianCalendar(Integer.parseInt(curTermin.datumAnfang.split("\\.")[2]), Integer.parseInt(curTermin.datumAnfang.split("\\.")[1])-1, Integer.parseInt(curTermin.datumAnfang.split("\\.")[0])));
                // A null intent from IntentCreator leads to a long toast instead of starting an
                // activity.
                if(intent != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Hinzufügen des Termines in den Kalender ist nicht möglich" , Toast.LENGTH_LONG).show();
                }
            }
        });

        // Prüfen ob Zoigl-Stube ein Favorit ist
        if((tabelleFavoriten.isFavorit(curWirt.key) || tabelleFavoriten.isFavorit(curWirt.name) || tabelleFavoriten.isFavorit(curTermin.wirt))){
            // The row counts as a favorite if the host key, the host name or the appointment's
            // host name is stored. The yellow is resolved from a theme attribute, so it follows
            // the active theme.
            TypedValue typedValue_favorit_gelb = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.favoriten_gelb,typedValue_favorit_gelb,true);
            int favorit_gelb = typedValue_favorit_gelb.data;

            // The background highlight depends on FAVORITEN_BESONDERS_HERVORHEBEN, with a default
            // of true, while the yellow indicator strip is set for every favorite.
            if(sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.FAVORITEN_BESONDERS_HERVORHEBEN,  true)){
                holder.backgroundLayout.setBackgroundColor(favorit_gelb);
            }
            // Favoriten-Indikator
            holder.favoritIndikator.setBackgroundColor(ContextCompat.getColor(context,R.color.gelb));
        } else{
            // Farben für Theme
            TypedValue typedValue_list_item_background = new TypedValue();
            // Non-favorites get the theme's list background on both the indicator and the
            // background, which overwrites colors a recycled row kept from a favorite.
            context.getTheme().resolveAttribute(R.attr.listItemBackground,  typedValue_list_item_background,true);
            int list_item_background = typedValue_list_item_background.data;

            holder.favoritIndikator.setBackgroundColor(list_item_background);
            holder.backgroundLayout.setBackgroundColor(list_item_background);
        }

        // Jahr als Snackbar anzeigen, sobald es sich ändert
        final String yearString = curTermin.datumAnfang.split("\\.")[2];
        // jahr holds the year of the last snackbar shown. matches treats jahr as a pattern, which
        // for plain digit years works as an exact comparison. Because getView runs as rows scroll
        // into view, scrolling back across a year boundary shows the earlier year again.
        if(!yearString.matches(jahr)){
            jahr = yearString;
            // The snackbar is attached to the Activity's view with id coordinator_layout, and its
            // text is set to white on the accent color.
            Snackbar snackbar = Snackbar.make(((Activity)context).findViewById(R.id.coordinator_layout), jahr, Snackbar.LENGTH_LONG);

            TextView textViewSnackbar = snackbar.getView().findViewById(R.id.snackbar_text);
            textViewSnackbar.setTextColor(ContextCompat.getColor(context,R.color.white));

            snackbar.getView().setBackgroundColor(color);
            snackbar.show();
        }

        // Recycled only after color has been read; the TypedArray must not be used after this
        // call.
        ta.recycle();

        return rowView;
    }

    /**
     * ViewHolder
     */
    static class TerminHolder {
        /**
         * References to the row's child views, filled once per inflated row and reused through the
         * view tag.
         */
        public TextView wirtshaus;
        public TextView datumAnfang;
        public TextView wochenTagAnfang;
        public TextView datumAnfang2;
        public TextView datumEnde;
        public TextView wochenTagEnde;
        public TextView datumEnde2;
        public LinearLayout endTermin;
        public TextView title;
        public TextView ort;
        public TextView special;
        public TextView titlePadding;
        public LinearLayout terminLayout;
        public FrameLayout favoritIndikator;
        public LinearLayout backgroundLayout;
    }
}
