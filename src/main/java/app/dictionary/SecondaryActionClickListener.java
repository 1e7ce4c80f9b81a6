/*
 * Keeps the given activity and, on each click, passes it to the static
 * MainActivity.handleSecondaryAction, which does the work.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

// Listener for the secondary action button.
public class SecondaryActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public SecondaryActionClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) { MainActivity.handleSecondaryAction(activity); }
}
