/*
 * Hands the widget host a new ViewFactoryDark for each list request, passing the host's intent and
 * the dark row layout.
 */
package de.fenvivel.schafkopf.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import de.fenvivel.schafkopf.R;

public class WidgetServiceDark extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ViewFactoryDark(getApplicationContext(), intent, R.layout.widget_reihe_dark);
    }

}
