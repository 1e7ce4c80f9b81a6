/*
 * Moves back one entry in the activity's page history and restores it. restorePage runs under the
 * page's saved dictionary mode, and the previous mode is put back afterwards.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class PreviousLessonListener implements View.OnClickListener
{
    public final MainActivity activity;

    public PreviousLessonListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v)
    {
        int previous_lesson_no = activity.pageIndex - 1;

        // At the first entry the tap does nothing. From pageIndex 3 the listener moves to entry 2.
        if(previous_lesson_no < 0) return;

        activity.pageIndex = previous_lesson_no;

        activity.currentPage = activity.pageHistory.get(previous_lesson_no);

        int dmode = activity.dictionary.dictionaryMode;

        activity.dictionary.dictionaryMode = activity.currentPage.mode;

        activity.restorePage();

        activity.dictionary.dictionaryMode = dmode;
    }
}
