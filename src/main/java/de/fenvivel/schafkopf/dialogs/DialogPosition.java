/*
 * Offers two ways to fix the position for the nearby search. The subclass returns true when its
 * search has started, and only then does the dialog close; on false it stays open so the user can
 * try again.
 */
package de.fenvivel.schafkopf.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import de.fenvivel.schafkopf.R;

/**
 * Lets the user pick GPS or a typed place for the nearby search; closes when the chosen search
 * has started.
 */
public abstract class DialogPosition extends AppCompatDialog {

    public DialogPosition(Context context) {
        super(context);
        setTitle("Position wählen");
        setContentView(R.layout.dialog_position);

        findViewById(R.id.position_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGpsPosition()) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.position_manuell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ort = ((EditText) findViewById(R.id.position_ort)).getText().toString();
                // Empty text is rejected without calling the subclass. Text made only of spaces is
                // not empty, so it is passed on.
                if (!ort.isEmpty() && onManuellePosition(ort)) {
                    dismiss();
                }
            }
        });
    }

    protected abstract boolean onGpsPosition();

    protected abstract boolean onManuellePosition(String ort);
}
