/*
 * Shifts the dictionary mode by ten between the two ranges through MainActivity.switchMode, then
 * picks the button image from the mode read again after the switch.
 */
package app.dictionary;

import android.view.View;
import android.widget.ImageButton;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

// Listener for the StuMenu button: toggles the mode between the 400–405 and 410–415 ranges.
public class StuMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public StuMenuClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        int mode = activity.dictionary.dictionaryMode;
        // Example: 402 becomes 412 and 413 becomes 403. A mode outside both ranges is left as it
        // is, but the image is still refreshed.
        if (mode >= 400 && mode <= 405) {
            mode += 10;
            MainActivity.switchMode(activity, mode);
        } else if (mode >= 410 && mode <= 415) {
            mode -= 10;
            MainActivity.switchMode(activity, mode);
        }
        ((ImageButton) activity.findViewById(R.id.StuMenu_imageButton))
                .setImageResource(activity.dictionary.dictionaryMode >= 410 ? R.drawable.stu_menu2 : R.drawable.stu_menu1);
    }
}
