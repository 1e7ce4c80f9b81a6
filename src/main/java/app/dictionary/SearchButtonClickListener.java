/*
 * Runs a search when the search button is pressed. It hides the keyboard, shows the purchase
 * prompt and stops in the locked mode range unless the purchase state mentions FREE or PURCHASED,
 * and otherwise opens the first row of the dictionary's scratchTable, choosing between an entry
 * view and a word view by mode the same way ResultClickListener does.
 */
package app.dictionary;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ir.qualevel.atlasprime2.MainActivity;

public class SearchButtonClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SearchButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm;
        try {
            imm =(InputMethodManager)
                    this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.searchBox.getWindowToken(), 0);
            // dictionary modes 99 to 205 need the free or purchased state
            if (activity.dictionary.dictionaryMode >= 99
                    && activity.dictionary.dictionaryMode <= 205
                    && !(activity.purchaseState.contains("FREE")|| activity.purchaseState.contains("PURCHASED"))) {
                // The return keeps the first result from opening when the user has no free or
                // purchased access.
                MainActivity.showPurchasePrompt(this.activity);
                return;
            }
            if (activity.dictionary.scratchTable.texts.size() >= 0) {
                if (activity.dictionary.isAuxiliaryMode() ||
                        activity.dictionary.isSpecialSearch(activity.categoryAdapter.selectedPosition)) {
                    // With no results, ids.get(0) throws and the catch below swallows it, so
                    // nothing opens.
                    MainActivity.showEntry(activity, activity.dictionary.scratchTable.ids.get(0), 0);
                } else {
                    activity.showWord(activity.dictionary.scratchTable.ids.get(0), true, activity.dictionary.dictionaryMode);
                }
            }
        } catch (Exception ignored) {
        }
    }

}
