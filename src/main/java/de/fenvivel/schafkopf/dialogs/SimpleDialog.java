/*
 * Shows a title and message with a negative and a positive button. Each button is added only when
 * its text is non-empty, and a click forwards to the matching abstract callback.
 */
package de.fenvivel.schafkopf.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with up to two buttons; a button whose text is empty is left out.
 */
public abstract class SimpleDialog extends AlertDialog {

    public SimpleDialog(Activity activity, String title, String text, String cancelText, String submitText) {
        super(activity);
        setTitle(title);
        setMessage(text);
        // Both button texts must be non-null, since isEmpty is called on them. Passing "" is how a
        // button is left out.
        if (!cancelText.isEmpty()) {
            // AlertDialog closes itself after a button's listener runs, so the callbacks need not
            // dismiss it.
            setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancelClick();
                }
            });
        }
        if (!submitText.isEmpty()) {
            setButton(BUTTON_POSITIVE, submitText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSubmitClick();
                }
            });
        }
    }

    public abstract void onCancelClick();

    public abstract void onSubmitClick();
}
