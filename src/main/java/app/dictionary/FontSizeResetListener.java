/*
 * Resets the English and Persian font sizes to 18 when its view is clicked, ticks the given
 * checkbox, moves both seek bars and both size-title previews to match, and then calls the
 * activity's applyFontSizes so the rest of the screen picks up the new sizes.
 */
package app.dictionary;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

public class FontSizeResetListener implements View.OnClickListener {

    public final CheckBox checkBox;
    public final MainActivity activity;

    public FontSizeResetListener(MainActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        this.checkBox.setChecked(true);
        // Both shared size fields are set before anything else so the seek bars, previews and
        // applyFontSizes below all read 18.
        activity.enFontSize =  activity.faFontSize = 18;
        activity.faFontSizeSeekBar.setProgress(18);
        activity.enFontSizeSeekBar.setProgress(activity.enFontSize);
        ((TextView) activity.findViewById(R.id.font_size_title_en)).setTextSize(TypedValue.COMPLEX_UNIT_SP,activity.enFontSize);
        ((TextView) activity.findViewById(R.id.font_size_title_fa)).setTextSize(TypedValue.COMPLEX_UNIT_SP,activity.faFontSize);
        activity.applyFontSizes();
    }
    
}
