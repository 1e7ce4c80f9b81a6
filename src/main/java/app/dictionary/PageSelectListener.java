/*
 * Opens a tapped row by storing its adapter position in the current page record and then asking
 * the activity to open the selected page. Taps without a position are ignored.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class PageSelectListener implements RecyclerItemClickListener.OnItemClickListener
{
    public final MainActivity activity;

    public PageSelectListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        if(position < 0) return;

        activity.currentPage.position = position;

        activity.openSelectedPage();
    }
}
