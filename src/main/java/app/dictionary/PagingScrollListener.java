/*
 * Loads further results when the result list is scrolled to its end. onScrolled records the first
 * visible position, the visible count and the total count in fields, and onScrollStateChanged uses
 * them once scrolling stops. It hides the keyboard, then fetches the next batch, but only outside
 * the two deletable-list modes and while no load is running. Entries whose index is not yet in the
 * scratch table are then appended.
 */
package app.dictionary;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.qualevel.atlasprime2.MainActivity;

import java.util.List;

public class PagingScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * These fields are written by onScrolled and read by onScrollStateChanged. They stay 0 until
     * the first scroll callback.
     */
    public int firstVisibleItem = 0;

    public int visibleItemCount = 0;

    public int totalItemCount = 0;

    public final MainActivity activity;

    public PagingScrollListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy)
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Both ends are counted: with the first visible at 10 and the last at 14, five items are
        // visible.
        visibleItemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;

        totalItemCount = layoutManager.getItemCount();
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState)
    {
        // The keyboard is hidden on every scroll state change. A failure here is ignored so that
        // paging still runs.
        try
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception ex) { }

        // Work starts only once scrolling has stopped and the list has items.
        if(newState != RecyclerView.SCROLL_STATE_IDLE || totalItemCount == 0) return;

        // Modes 1000 and 1001 are the lists where SwipeDeleteDecoration draws a delete button, and
        // they get no further pages.
        if(activity.dictionary.dictionaryMode == 1000 || activity.dictionary.dictionaryMode == 1001) return;

        // This is a shared activity flag that is true while a batch is fetched and appended.
        if (activity.loadingMore) return;

        // Load the next page only once the end of the list is reached
        if (firstVisibleItem + visibleItemCount != totalItemCount) return;

        // If the current result table is empty, there is nothing to extend.
        if (activity.dictionary.scratchTable.size() <= 0) return;

        activity.loadingMore = true;

        // Search mode 3 and modes 101 and 201 page through search; every other case runs
        // loadMatches again.
        List<AppState.WordMatch> list =
                activity.dictionary.searchMode != 3
                && activity.dictionary.dictionaryMode != 101
                && activity.dictionary.dictionaryMode != 201
                ? activity.dictionary.loadMatches()
                : activity.dictionary.search();

        if(list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                AppState.WordMatch item = list.get(i);

                // Entries already present by index are skipped, so an overlapping batch adds no
                // duplicates.
                if (!activity.dictionary.scratchTable.ids.contains(item.index))
                {
                    // The selected category decides which formatter builds the displayed text. The
                    // raw text, source and index are stored alongside it.
                    if (activity.dictionary.isSpecialSearch(activity.categoryAdapter.selectedPosition))
                    {
                        activity.dictionary.scratchTable.append(activity.formatSpecialEntry(item.text), item.text, item.source, item.index);
                    }
                    else
                    {
                        activity.dictionary.scratchTable.append(activity.formatEntry(item.text), item.text, item.source, item.index);
                    }

                    // One empty suggestion is added for each appended row.
                    activity.dictionary.suggestions.add("");
                }
            }

            activity.resultsList.getAdapter().notifyDataSetChanged();
        }

        // The flag is cleared even when the batch was empty.
        activity.loadingMore = false;
    }
}
