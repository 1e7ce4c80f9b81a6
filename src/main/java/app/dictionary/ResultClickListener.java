/*
 * Opens a tapped search result. It hides the keyboard, focuses the result list and then takes one
 * of two paths. In the normal dictionary mode it shows the word by id and requests a translation
 * of the result's text. In auxiliary or special-search modes it shows the entry and derives plain
 * text from the result's HTML for the translation. Both paths index the dictionary's scratchTable
 * ids and texts with the same position.
 */
package app.dictionary;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ir.qualevel.atlasprime2.MainActivity;

public class ResultClickListener implements RecyclerItemClickListener.OnItemClickListener {

    public final MainActivity activity;

    public ResultClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final View view, final int index) {
        // A negative index means no row was hit, and it would break the list lookups below.
        if (index < 0) {
            return;
        }
        // Failing to hide the keyboard is ignored so it cannot stop the result from opening.
        try {
            InputMethodManager imm =
                    (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        activity.resultsList.requestFocus();
        String prevLookup;
        if (!activity.dictionary.isAuxiliaryMode() &&
                !activity.dictionary.isSpecialSearch(activity.categoryAdapter.selectedPosition)) {
            // show the word, then translate it with the lookup word swapped in temporarily
            activity.showWord(activity.dictionary.scratchTable.ids.get(index), true, activity.dictionary.dictionaryMode);
            // showTranslation reads currentEntry.word, so the result text is put in only for that
            // call and the value showWord left is put back afterwards.
            prevLookup = activity.currentEntry.word;
            activity.currentEntry.word = activity.dictionary.scratchTable.texts.get(index);
            activity.showTranslation("", "");
            activity.currentEntry.word = prevLookup;
        } else {
            // In these modes the list position is passed along with the id.
            MainActivity.showEntry(activity, activity.dictionary.scratchTable.ids.get(index), index);
            String word = activity.dictionary.scratchTable.texts.get(index);
            // pad tags with spaces and drop line breaks before turning the HTML into plain text
            word = word.replace("<", " <");
            word = word.replace(">", "> ");
            // The padding above turns a break into " <br> ", so removing the tag still leaves
            // spaces, and "a<br>b" becomes "a  b".
            word = word.replace("<br>", "");
            word = word.replace("<br/>", "");
            String wordTmp = "";
            try {
                // The flag-taking fromHtml exists only from API 24, so older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wordTmp = Html.fromHtml(word, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    wordTmp = Html.fromHtml(word).toString();
                }
            } catch (Exception ignored) {
            }
            // If the HTML conversion failed, the word stays empty when it is passed to the
            // translation.
            activity.currentEntry.word = wordTmp;
            activity.showTranslation("", "");
        }
    }
}
