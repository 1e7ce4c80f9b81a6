/*
 * Handles taps on the fourth level list: an enabled item resets the category list to its first
 * entry and loads dictionary mode 400 plus the position, and a disabled item shows the purchase
 * prompt.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class LevelFourClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final MainActivity activity;

    public LevelFourClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Negative positions, such as RecyclerView's no-position value, are ignored.
        if (position < 0) {
            return;
        }
        if (activity.levelFourAdapter.enabled.get(position)) {
            activity.categoryAdapter.selectedPosition = 0;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.categoryList.scrollToPosition(activity.categoryAdapter.selectedPosition);
            // Position 3, for example, loads mode 403.
            MainActivity.loadDictionary(this.activity, 400 + position);
        } else {
            MainActivity.showPurchasePrompt(this.activity);
        }
    }
}
