package de.fenvivel.schafkopf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import de.fenvivel.schafkopf.alarm.service.SingleAlarmManager;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;

import java.util.Calendar;

/**
 * Launcher: shows the logo while the bundled data loads, then opens Startseite with this intent's
 * extras (a widget row sends the host under StartseiteFragment.INTENT_DETAIL).
 */
public class LoadingScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logo is set as the whole content view, so it shows before any data is read.
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.zoigl);
        setContentView(logo);

        // The weekly notification is on by default, so the start sets its alarm as the switch does.
        if (new SharedPreferencesHandler(this).getBoolean(SharedPreferencesHandler.CONST.WOECHENTLICHE_BENACHRICHTIGUNG, true)) {
            new SingleAlarmManager(this).setDailyAlarm(this, Calendar.TUESDAY, 18, 30);
        }

        // Posted, so the logo is drawn before the data is loaded.
        logo.post(new Runnable() {
            @Override
            public void run() {
                // Startseite is started as soon as this constructor returns; onCompleted is not
                // waited for.
                new DataSupplier(LoadingScreenActivity.this) {
                    @Override
                    protected void onCompleted() {
                    }
                };
                Intent intent = new Intent(LoadingScreenActivity.this, Startseite.class);
                // Forwards every extra of the launching intent, so a widget row's INTENT_DETAIL
                // reaches Startseite.
                intent.putExtras(getIntent());
                startActivity(intent);
                // Finishing keeps the logo screen off the back stack.
                finish();
            }
        });
    }
}
