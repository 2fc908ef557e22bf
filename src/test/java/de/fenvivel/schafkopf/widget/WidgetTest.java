/*
 * Drives the light and dark home-screen widgets through Robolectric's shadow widget manager. Each
 * widget is created from its provider class and layout, and its list rows come from the factory of
 * the matching RemoteViewsService. Clicks are checked by the broadcasts and activity starts that
 * the shadow context records. The first test covers the update-time text, a row count equal to
 * this week's dates, the refresh broadcast and the logo. The second covers rows naming a pub, the
 * favourites-only filter and a row click.
 */
package de.fenvivel.schafkopf.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import de.fenvivel.schafkopf.App;
import de.fenvivel.schafkopf.LoadingScreenActivity;
import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;
import de.fenvivel.schafkopf.table.TabelleFavoriten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The light and the dark home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of AppWidgetManager records created widgets, and getViewFor inflates their views.
     */
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * Builds a row factory the way the widget list would: Robolectric sets up the service, which
     * is asked for a factory with an intent carrying the widget id.
     */
    private RemoteViewsService.RemoteViewsFactory zeilen(Class<? extends RemoteViewsService> service, int id) {
        Intent intent = new Intent(context, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.setupService(service).onGetViewFactory(intent);
    }

    private String text(RemoteViewsService.RemoteViewsFactory factory, int position, int view) {
        // Inflates the row at the given position into a throwaway FrameLayout and reads the text
        // of the given view id. A row without that view ends in a NullPointerException.
        return ((TextView) factory.getViewAt(position).apply(context, new FrameLayout(context)).findViewById(view)).getText().toString();
    }

    @Test
    public void widgetsListenDieWocheUndOeffnenDieApp() throws Exception {
        App.neuerProzess();
        int woche = App.termineDieserWoche().size();
        // Each pair holds a provider and its row service, and index v also picks from layouts, so
        // both arrays must keep the same order.
        Class<?>[][] varianten = {{WidgetLight.class, WidgetServiceLight.class}, {WidgetDark.class, WidgetServiceDark.class}};
        int[] layouts = {R.layout.widget_light, R.layout.widget_dark};
        for (int v = 0; v < 2; v++) {
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class) varianten[v][0], layouts[v]);
            View widget = widgets.getViewFor(id);
            assertTrue(((TextView) widget.findViewById(R.id.updateZeit)).getText().toString().startsWith("Letztes Update: "));
            @SuppressWarnings("unchecked")
            RemoteViewsService.RemoteViewsFactory factory = zeilen((Class) varianten[v][1], id);
            assertEquals(woche, factory.getCount());

            // refresh updates every widget of the kind
            widget.findViewById(R.id.refresh).performClick();
            App.warten(0);
            boolean aktualisiert = false;
            // Broadcasts pile up over both passes. The class-name check keeps the light pass's
            // update from counting for the dark widget, and |= keeps a match once it is found.
            for (Intent intent : shadowOf(context).getBroadcastIntents()) {
                aktualisiert |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && intent.getComponent().getClassName().equals(varianten[v][0].getName())
                        && intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0] == id;
            }
            assertTrue(aktualisiert);

            // the logo opens the app
            widget.findViewById(R.id.zoigl).performClick();
            App.warten(0);
            // getNextStartedActivity removes the oldest recorded start, so the logo click must be
            // the only start since the previous pass.
            assertEquals(LoadingScreenActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void zeileOeffnetDenWirtUndNurFavoritenFiltert() throws Exception {
        int id = widgets.createWidget(WidgetLight.class, R.layout.widget_light);
        RemoteViewsService.RemoteViewsFactory factory = zeilen(WidgetServiceLight.class, id);
        // The factory exists before this date is added, so onDataSetChanged must run to load it.
        App.terminHeuteBeimForstner();
        factory.onDataSetChanged();
        int forstner = 0;
        for (int i = 0; i < factory.getCount(); i++) {
            forstner += "Beim Forstner".equals(text(factory, i, R.id.text1)) ? 1 : 0;
        }
        // Today's date at Beim Forstner has to show as at least one row.
        assertTrue(forstner > 0);

        new TabelleFavoriten(context).WriteToDatabase("Beim Forstner");
        new SharedPreferencesHandler(context).putBoolean(SharedPreferencesHandler.CONST.WIDGET_NUR_FAVORITEN, true);
        // With Beim Forstner as the only favourite and the filter on, reloading must leave exactly
        // the rows counted above, with row 0 among them.
        factory.onDataSetChanged();
        assertEquals(forstner, factory.getCount());
        assertEquals("Beim Forstner", text(factory, 0, R.id.text1));

        // a row's fill-in intent reaches the provider through the list's template
        Intent zeile = new Intent(context, WidgetLight.class).setAction(WidgetLight.ITEM_CLICK_ACTION).putExtra(WidgetLight.ITEM_INFO_EXTRA, "Beim Forstner");
        // The intent a row click would produce is handed straight to a new provider's onReceive.
        new WidgetLight().onReceive(context, zeile);
        Intent start = shadowOf(context).getNextStartedActivity();
        assertEquals(LoadingScreenActivity.class.getName(), start.getComponent().getClassName());
        // The provider must pass the pub name on to the loading screen under the extra key
        // wirtshausname.
        assertEquals("Beim Forstner", start.getStringExtra("wirtshausname"));
    }
}
