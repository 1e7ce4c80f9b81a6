package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

/**
 * Shows the note of the tapped lesson of the current grammar level.
 */
public class NoteClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    /**
     * Zero-based row in the lessons list; the file names count lessons from 1.
     */
    public final int position;

    public NoteClickListener(MainActivity activity, int position)
    {
        this.activity = activity;

        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        // Mode 500 + level; lesson 3 of level A2 reads gn2_3.txt.
        activity.showLessonText("gn" + (activity.dictionary.dictionaryMode - 499) + "_" + (position + 1) + ".txt");
    }
}
