/*
 * Handles taps on the first level list: an enabled item selects the first category, scrolls to it
 * and loads dictionary mode 100 plus the position, and a disabled one shows the purchase prompt.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class LevelOneClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final MainActivity activity;

    public LevelOneClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position means there is no item under the tap, so nothing happens.
        if (position < 0) {
            return;
        }
        if (activity.levelOneAdapter.enabled.get(position)) {
            activity.categoryAdapter.selectedPosition = 0;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.categoryList.scrollToPosition(activity.categoryAdapter.selectedPosition);
            // Position 0 loads mode 100 and position 7 loads mode 107.
            MainActivity.loadDictionary(this.activity, 100 + position);
        } else {
            MainActivity.showPurchasePrompt(this.activity);
        }
    }
}
