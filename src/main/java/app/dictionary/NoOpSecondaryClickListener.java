/*
 * Click listener that ignores its activity argument and does nothing on click.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class NoOpSecondaryClickListener implements View.OnClickListener {
    public NoOpSecondaryClickListener(MainActivity activity) {}
    @Override public void onClick(View v) {}
}
