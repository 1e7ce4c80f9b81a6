/*
 * Takes a MainActivity but keeps no reference to it, so clicks have no effect.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

// Click listener that does nothing.
public class NoOpActivityClickListener implements View.OnClickListener {
    public NoOpActivityClickListener(MainActivity activity) {}
    @Override public void onClick(View v) {}
}
