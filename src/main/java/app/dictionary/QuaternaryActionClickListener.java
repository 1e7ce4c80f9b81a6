/*
 * Keeps the given activity and, on each click, passes it to the static
 * MainActivity.handleQuaternaryAction, which does the actual work.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

// Listener for the quaternary action button.
public class QuaternaryActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public QuaternaryActionClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) { MainActivity.handleQuaternaryAction(activity); }
}
