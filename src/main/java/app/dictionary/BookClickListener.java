package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

/**
 * Shows the text of the tapped lesson of the current grammar level.
 */
public class BookClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    /**
     * Zero-based row in the lessons list; the file names count lessons from 1.
     */
    public final int position;

    public BookClickListener(MainActivity activity, int position)
    {
        this.activity = activity;

        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        // Mode 500 + level; lesson 3 of level A2 reads gb2_3.txt.
        activity.showLessonText("gb" + (activity.dictionary.dictionaryMode - 499) + "_" + (position + 1) + ".txt");
    }
}
