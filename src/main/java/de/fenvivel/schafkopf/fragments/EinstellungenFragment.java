/*
 * Settings screen that binds each control to a value in SharedPreferencesHandler: the view loads
 * the stored value when it is created, and each change writes the new value back at once. A theme
 * change restarts the activity, the notification switch schedules or cancels an alarm, and the
 * widget switch makes the light and dark widgets redraw through updateWidget.
 */
package de.fenvivel.schafkopf.fragments;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.alarm.service.SingleAlarmManager;
import de.fenvivel.schafkopf.application.Applikation;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;
import de.fenvivel.schafkopf.widget.WidgetDark;
import de.fenvivel.schafkopf.widget.WidgetLight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EinstellungenFragment extends Fragment {

    Intent intent = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Startseite.setTitle(getActivity(), "Einstellungen");
        setHasOptionsMenu(true);
        // The screen view is recorded once here, on creation, while onResume only sets the title
        // again.
        Applikation.getInstance().trackScreenView("Einstellungen");
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Startseite.setTitle(getActivity(), "Einstellungen");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_einstellungen, container, false);
        final SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getActivity());

        // With THEME_DYNAMIK set, the dark-design row is hidden; otherwise it is shown.
        if (sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.THEME_DYNAMIK, false)) {
            view.findViewById(R.id.layout_dunkles_design).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layout_dunkles_design).setVisibility(View.VISIBLE);
        }

        final Spinner spinner = view.findViewById(R.id.theme_set);
        // Spinner positions map to stored values 0 Hell, 1 Dunkel, 2 System; when nothing is
        // stored, position 2 is preselected.
        List<String> list = new ArrayList<>();
        list.add("Hell");
        list.add("Dunkel");
        list.add("System");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelected(false);
        int defaultThema = sharedPreferencesHandler.getInt(SharedPreferencesHandler.CONST.THEME, 2);
        spinner.setSelection(defaultThema, true);
        // The listener is attached only after the stored selection has been set.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the position, then restarts the activity with its own intent plus a THEME
                // extra of true and finishes the current one, so the new theme takes effect.
                sharedPreferencesHandler.putInt(SharedPreferencesHandler.CONST.THEME, position);
                Intent intent = getActivity().getIntent();
                intent.putExtra(SharedPreferencesHandler.CONST.THEME, true);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((Switch) view.findViewById(R.id.benachrichtigung_aktiv))
                .setChecked(sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.WOECHENTLICHE_BENACHRICHTIGUNG, true));
        ((Switch) view.findViewById(R.id.benachrichtigung_aktiv))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sharedPreferencesHandler.putBoolean(SharedPreferencesHandler.CONST.WOECHENTLICHE_BENACHRICHTIGUNG, isChecked);
                        final SingleAlarmManager singleAlarmManager = new SingleAlarmManager(getContext());
                        // Switching on schedules the alarm through setDailyAlarm for Tuesday at
                        // 18:30, and switching off cancels it; with nothing stored, the switch
                        // starts on.
                        if (isChecked)
                            singleAlarmManager.setDailyAlarm(getContext(), Calendar.TUESDAY, 18, 30);
                        else
                            singleAlarmManager.cancelAlarm(getContext());
                    }
                });

        ((Switch) view.findViewById(R.id.widget_nur_favoriten))
                .setChecked(sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.WIDGET_NUR_FAVORITEN, false));
        ((Switch) view.findViewById(R.id.widget_nur_favoriten))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Both widget types are told to redraw so the changed filter shows at
                        // once.
                        sharedPreferencesHandler.putBoolean(SharedPreferencesHandler.CONST.WIDGET_NUR_FAVORITEN, isChecked);
                        updateWidget(getContext(), WidgetLight.class);
                        updateWidget(getContext(), WidgetDark.class);
                    }
                });

        ((Switch) view.findViewById(R.id.favoriten_besonders_hervorheben))
                .setChecked(sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.FAVORITEN_BESONDERS_HERVORHEBEN, true));
        ((Switch) view.findViewById(R.id.favoriten_besonders_hervorheben))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This value is only stored; nothing is refreshed here.
                        sharedPreferencesHandler.putBoolean(SharedPreferencesHandler.CONST.FAVORITEN_BESONDERS_HERVORHEBEN, isChecked);
                    }
                });

        return view;
    }

    /**
     * Collects the ids of every placed widget of the given provider class and broadcasts
     * ACTION_APPWIDGET_UPDATE to that class with those ids; with no widgets placed, the id array
     * is empty.
     */
    public static void updateWidget(Context context, Class<?> widgetType) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetType));
        Intent updateIntent = new Intent(context, widgetType);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No item is handled; returning false leaves every selection to other handlers.
        switch (item.getItemId()) {
            case 1:
                break;
        }
        return false;
    }
}
