/*
 * Handles taps on the third level list: for an enabled item it selects the first category, scrolls
 * to it and loads dictionary mode 300 plus the position, and for a disabled one it shows the
 * purchase prompt.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class LevelThreeClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final MainActivity activity;

    public LevelThreeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position is dropped before enabled is indexed.
        if (position < 0) {
            return;
        }
        if (activity.levelThreeAdapter.enabled.get(position)) {
            activity.categoryAdapter.selectedPosition = 0;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.categoryList.scrollToPosition(activity.categoryAdapter.selectedPosition);
            // Position 2, for example, gives mode 302.
            MainActivity.loadDictionary(this.activity, 300 + position);
        } else {
            MainActivity.showPurchasePrompt(this.activity);
        }
    }
}
