/*
 * Handles taps on the search category list. Category 3 needs a purchase state containing FREE or
 * PURCHASED; without one, the purchase prompt is shown and the list is redrawn. With an empty
 * search box it only records the category and shows a hint chosen by dictionaryMode. Otherwise it
 * records the category and runs the search on the box text.
 */
package app.dictionary;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import ir.qualevel.atlasprime2.MainActivity;

public class SearchItemClickListener implements RecyclerItemClickListener.OnItemClickListener
{
    public final MainActivity activity;

    public SearchItemClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(View view, int position)
    {
        if(position < 0) return;

        if(position == 3)
        {
            if(!activity.purchaseState.contains("FREE") && !activity.purchaseState.contains("PURCHASED"))
            {
                MainActivity.showPurchasePrompt(activity);

                // The selection is left unchanged here, and the list is only redrawn.
                activity.categoryAdapter.notifyDataSetChanged();

                return;
            }
        }

        // No text in input control
        if(activity.searchBox.getText().toString().trim().length() == 0)
        {
            activity.categoryAdapter.selectedPosition = position;

            // Mode 99 gets one hint, modes 200 to 205 get a second, and every other mode gets a
            // third; mode 201, for example, gets the second.
            String text = activity.dictionary.dictionaryMode == 99

                    ? "برای شروع جستجو، یک کلمه انگلیسی یا فارسی وارد نمایید!"

                    : activity.dictionary.dictionaryMode >= 200 && activity.dictionary.dictionaryMode <= 205

                    ? "برای شروع جستجو، یک کلمه فارسی وارد نمایید!"

                    : "برای شروع جستجو، یک کلمه انگلیسی وارد نمایید!";

            Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);

            toast.setGravity(Gravity.TOP, 0, 450);

            toast.show();

            return;
        }

        // The category is stored before the search runs. Paging also reads selectedPosition later
        // to pick the entry formatter.
        activity.categoryAdapter.selectedPosition = position;

        activity.search(activity.searchBox.getText().toString());
    }
}
