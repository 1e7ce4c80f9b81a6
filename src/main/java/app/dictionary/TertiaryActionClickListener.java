/*
 * Keeps the given activity and, on each click, passes it to the static
 * MainActivity.handleTertiaryAction, which does the work.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

// Listener for the tertiary action button.
public class TertiaryActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public TertiaryActionClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) { MainActivity.handleTertiaryAction(activity); }
}
