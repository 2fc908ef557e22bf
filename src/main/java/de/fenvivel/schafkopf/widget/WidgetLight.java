/*
 * Drives the light widget's host side. For each widget id, onUpdate builds a layout whose list is
 * fed by WidgetServiceLight. It wires taps on rows, the app header and the refresh button to
 * broadcasts back to this class, stamps the update time and asks the host to reload the list data.
 * onReceive turns those broadcasts into actions: a row tap opens LoadingScreenActivity with the
 * row's name, the header opens it plainly, and refresh re-broadcasts an update for every instance,
 * which lands in onUpdate again.
 */
package de.fenvivel.schafkopf.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import de.fenvivel.schafkopf.LoadingScreenActivity;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.fragments.StartseiteFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetLight extends AppWidgetProvider {
    /**
     * These action strings are matched in onReceive; ITEM_CLICK_ACTION and ITEM_INFO_EXTRA are
     * also set by ViewFactoryLight on each row's fill-in intent.
     */
    public static final String ITEM_CLICK_ACTION = "de.fenvivel.zoigltermine.widget_list_item";
    public static final String ITEM_INFO_EXTRA = "de.fenvivel.zoigltermine.widget_list_extra_item";
    public static final String OEFFNEN_ACTION = "de.fenvivel.zoigltermine.oeffne_app";
    public static final String REFRESH_ACTION = "de.fenvivel.zoigltermine.refresh_widget";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        String action = intent.getAction();


        if (action.equals(ITEM_CLICK_ACTION)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            String wirtshausname = intent.getStringExtra(ITEM_INFO_EXTRA);

            Intent i = new Intent(context, LoadingScreenActivity.class);
            // LoadingScreenActivity hands the tapped row's name on to Startseite.
            i.putExtra(StartseiteFragment.INTENT_DETAIL, wirtshausname);
            // Needed because the activity is started from a receiver's context, not from an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (action.equals(OEFFNEN_ACTION)) {
            Intent startIntent = new Intent(context, LoadingScreenActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } else if (action.equals(REFRESH_ACTION)) {

            // Collects every placed instance of this provider, so one tap refreshes all of them.
            int[] ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, WidgetLight.class));

            // Trigger onUpdate() for all instances of this widget
            Intent intentRefresh = new Intent(context, WidgetLight.class);
            intentRefresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intentRefresh);
        }

        // Lets AppWidgetProvider dispatch its standard broadcasts, including the update sent
        // above, to onUpdate.
        super.onReceive(context, intent);
    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each instance gets its own layout, list adapter and listeners.
        for (int i = 0; i < appWidgetIds.length; i++) {

            // set list
            Intent svcIntent = new Intent(context, WidgetServiceLight.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Encoding the extras into the data URI makes each widget id's intent distinct, so the
            // host binds a separate list adapter per instance.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_light);
            remoteViews.setRemoteAdapter(appWidgetIds[i], R.id.list, svcIntent);

            // Empty view
            remoteViews.setEmptyView(R.id.list, R.id.list_dummy);

            // Bind click list to instance
            Intent clickIntentTemplate = new Intent(context, WidgetLight.class);
            clickIntentTemplate.setAction(WidgetLight.ITEM_CLICK_ACTION);
            clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent; each
            // row's fill-in intent is merged into this template on tap.
            PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.list, clickPendingIntentTemplate);

            // Listener for opening the app
            Intent oeffneIntentTemplate = new Intent(context, WidgetLight.class);
            oeffneIntentTemplate.setAction(OEFFNEN_ACTION);
            PendingIntent oeffnePendingIntentTemplate = PendingIntent.getBroadcast(context, 0, oeffneIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.zoigl, oeffnePendingIntentTemplate);

            // Listener for refresh
            Intent refreshIntentTemplate = new Intent(context, WidgetLight.class);
            refreshIntentTemplate.setAction(REFRESH_ACTION);
            PendingIntent refreshPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, refreshIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.refresh, refreshPendingIntentTemplate);

            // Write text in widget
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String datum = simpleDateFormat.format(calendar.getTimeInMillis());
            simpleDateFormat = new SimpleDateFormat("HH:mm");
            String zeit = simpleDateFormat.format(calendar.getTimeInMillis());
            // Shows when onUpdate last ran, as "Letztes Update: dd.MM.yyyy um HH:mm Uhr".
            remoteViews.setTextViewText(R.id.updateZeit, "Letztes Update: " + datum + " um " + zeit + " Uhr");

            // Makes the host call the factory's onDataSetChanged, so the rows are rebuilt from
            // current data.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.list);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }
}
