/*
 * Forwards every click on its view to the activity's onButtonClick, with no handling of its own.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class MainButtonClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onButtonClick();
    }

}
