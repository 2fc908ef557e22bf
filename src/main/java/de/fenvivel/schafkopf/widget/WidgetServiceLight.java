/*
 * Hands the widget host a new ViewFactoryLight for each list request, passing the host's intent
 * and the light row layout.
 */
package de.fenvivel.schafkopf.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import de.fenvivel.schafkopf.R;

public class WidgetServiceLight extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ViewFactoryLight(getApplicationContext(), intent, R.layout.widget_reihe_light);
    }

}
