/*
 * Finds the current entry's word in the English or Farsi table, turns its list position into the
 * stored word id, and inserts the word into the favorite table with that id. The add-word button's
 * tag marks a word as already added, so later clicks only show a notice.
 */
package app.dictionary;

import android.view.View;
import android.widget.Toast;

import ir.qualevel.atlasprime2.MainActivity;

// Listener for AddWord button: saves current word to the favorites table.
public class AddWordClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public AddWordClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        if (activity.currentEntry == null) return;
        try {
            int wordId;
            if (activity.currentEntry.isEnglish) {
                // indexOf gives the list position, and ids at that same position holds the id: for
                // example, position 3 becomes ids.get(3). A missing word stays at -1, so nothing
                // is inserted.
                wordId = activity.dictionary.englishTable.texts.indexOf(activity.currentEntry.word);
                if (wordId >= 0) wordId = activity.dictionary.englishTable.ids.get(wordId);
            } else {
                wordId = activity.dictionary.farsiTable.texts.indexOf(activity.currentEntry.word);
                if (wordId >= 0) wordId = activity.dictionary.farsiTable.ids.get(wordId);
            }
            // The tag must already hold a Boolean; a null or another type throws, and the catch
            // drops the click without a message.
            boolean alreadyAdded = (boolean) activity.addWordButton.getTag();
            if (alreadyAdded) {
                Toast.makeText(activity.getBaseContext(), "این واژه قبلا در بخش کلمات پرکاربرد من اضافه شده است.", Toast.LENGTH_SHORT).show();
            } else if (wordId >= 0) {
                // Semicolons become commas in both text columns before the word is stored.
                activity.dictionary.favoriteTable.insert(0, activity.currentEntry.word.replace(';', ','), activity.currentEntry.word.replace(';', ','), activity.currentEntry.source, wordId);
                Toast.makeText(activity.getBaseContext(), "این واژه به بخش کلمات پرکاربرد من اضافه شد.", Toast.LENGTH_SHORT).show();
                // Setting the tag makes the next click on this word take the notice branch.
                activity.addWordButton.setTag(true);
            }
        } catch (Exception ignored) {}
    }
}
