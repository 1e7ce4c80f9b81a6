package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

// Listener for the tag button: opens the tagged entry, or the current word when the tag is empty.
public class TagActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public TagActionClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        try {
            String strTag = (String) activity.tagButton.getTag();
            // A null tag does nothing. An empty tag opens the current word, if there is one.
            if (strTag == null) return;
            if (!strTag.equals("")) {
                // A tag that is not a String throws on the cast, and the exception is ignored.
                MainActivity.openTag(activity, strTag, true);
            } else if (activity.currentEntry != null) {
                MainActivity.openWord(activity, activity.currentEntry.word);
            }
        } catch (Exception ignored) {}
    }
}
