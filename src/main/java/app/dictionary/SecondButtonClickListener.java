/*
 * Sends every click on its view to the activity's onButtonClick, the same action
 * MainButtonClickListener triggers.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class SecondButtonClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SecondButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onButtonClick();
    }

}
