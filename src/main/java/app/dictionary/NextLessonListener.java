/*
 * Moves forward one entry in the activity's page history and restores that page. The dictionary
 * mode is switched to the page's saved mode only for the restorePage call and is then put back, so
 * the current mode is unchanged afterwards.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class NextLessonListener implements View.OnClickListener
{
    public final MainActivity activity;

    public NextLessonListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v)
    {
        int next_lesson_no = activity.pageIndex + 1;

        // At the last history entry the tap does nothing.
        if(next_lesson_no >= activity.pageHistory.size()) return;

        activity.pageIndex = next_lesson_no;

        activity.currentPage = activity.pageHistory.get(next_lesson_no);

        int dmode = activity.dictionary.dictionaryMode;

        activity.dictionary.dictionaryMode = activity.currentPage.mode;

        activity.restorePage();

        activity.dictionary.dictionaryMode = dmode;
    }
}
