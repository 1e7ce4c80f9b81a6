/*
 * Handles the keyboard's search action on the search box. The typed text is lowercased and looked
 * up by exact match among the dictionary's scratchTable texts, and when it is found the result
 * list scrolls to that row and the word with the matching id is shown.
 */
package app.dictionary;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ir.qualevel.atlasprime2.MainActivity;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other editor actions fall straight through to the return.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                // Lowercasing makes "Book" match a stored "book"; the match only works if stored
                // texts are lowercase.
                String textEntered = activity.searchBox.getText().toString().toLowerCase();
                // indexOf needs the whole text to be equal, so a prefix such as "boo" gives -1 and
                // nothing happens.
                int index = activity.dictionary.scratchTable.texts.indexOf(textEntered);
                if (index >= 0) {
                    activity.resultsList.getLayoutManager().scrollToPosition(index);
                    activity.showWord(activity.dictionary.scratchTable.ids.get(index), true, activity.dictionary.dictionaryMode);
                }
            } catch (Exception ignored) {
            }
        }
        // Returning false leaves the action unconsumed, so the system's default handling still
        // runs.
        return false;
    }
}
