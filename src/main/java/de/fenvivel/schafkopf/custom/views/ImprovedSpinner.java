package de.fenvivel.schafkopf.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that also reports a reselection of the already selected item, which a plain Spinner does
 * not pass to its listener.
 */
public class ImprovedSpinner extends Spinner {

    public ImprovedSpinner(Context context) {
        super(context);
    }

    public ImprovedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImprovedSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // overriding both setSelection methods
    @Override
    public void setSelection(int position, boolean animate) {

        // we want to register a notification if we're updating to the same
        // position that is currently set
        boolean sameSelected = position == getSelectedItemPosition();
        // The comparison is taken before super changes the selection, otherwise every call would
        // look like a reselection.
        super.setSelection(position, animate);
        // When the position changes, super notifies the listener itself; calling here as well
        // would report it twice.
        if (sameSelected && getOnItemSelectedListener() != null) {
            // notify the listener
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {

        // we want to register a notification if we're updating to the same
        // position that is currently set
        boolean sameSelected = position == getSelectedItemPosition();
        // Same ordering rule as the two-argument overload: read the old position before updating.
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // notify the listener
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());

        }
    }

}
