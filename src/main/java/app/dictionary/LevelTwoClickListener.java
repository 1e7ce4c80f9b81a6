/*
 * Handles taps on the second level list: an enabled item moves the category selection back to
 * index 0 and loads dictionary mode 200 plus the position, and any other item shows the purchase
 * prompt.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class LevelTwoClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final MainActivity activity;

    public LevelTwoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position is ignored.
        if (position < 0) {
            return;
        }
        if (activity.levelTwoAdapter.enabled.get(position)) {
            activity.categoryAdapter.selectedPosition = 0;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.categoryList.scrollToPosition(activity.categoryAdapter.selectedPosition);
            // Position 5, for example, loads mode 205.
            MainActivity.loadDictionary(this.activity, 200 + position);
        } else {
            MainActivity.showPurchasePrompt(this.activity);
        }
    }
}
