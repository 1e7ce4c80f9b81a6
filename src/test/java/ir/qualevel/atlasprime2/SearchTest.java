/*
 * Checks MainActivity's search box with a stored licence. Typing fills resultsList from
 * scratchTable, and Persian text switches to mode 199. SearchItemClickListener positions choose
 * the search type. A scroll to the end appends the next page, and voice input fills the box.
 * Without a licence, the box is emptied and asks for purchase.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dictionary.SearchItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    /**
     * Focuses first, as a user would, then idles so the work posted by the text change runs before
     * asserts.
     */
    static void type(MainActivity a, String text) {
        a.searchBox.requestFocus();
        a.searchBox.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingListsMatchesAndPersianSwitchesTable() {
        storeLicence();
        MainActivity a = start();
        // Typing hides the home panel and shows results, and the mic button takes the close tag.
        type(a, "hap");
        assertEquals(View.VISIBLE, a.resultsList.getVisibility());
        assertEquals(View.GONE, a.homePanel.getVisibility());
        assertEquals("close_btn", a.micButton.getTag());
        // Only the first four rows are checked; they run past the words starting with the text, to
        // hello and house.
        assertEquals(Arrays.asList("happiness", "happy", "hello", "house"), a.dictionary.scratchTable.texts.subList(0, 4));
        assertEquals(a.dictionary.scratchTable.size(), a.resultsList.getAdapter().getItemCount());
        // Clearing between scripts lets the Persian letters start from an empty box; they switch
        // the mode to 199.
        type(a, "");
        type(a, "ک");
        type(a, "کت");
        assertEquals(199, a.dictionary.dictionaryMode);
        assertEquals("کتاب", a.dictionary.scratchTable.texts.get(0));
        type(a, "");
        // An empty box brings the home panel and the mic tag back.
        assertEquals(View.VISIBLE, a.homePanel.getVisibility());
        assertEquals("mic_btn", a.micButton.getTag());
    }

    @Test
    public void searchTypesGiveTheirOwnRows() {
        storeLicence();
        MainActivity a = start();
        type(a, "ake");
        SearchItemClickListener types = new SearchItemClickListener(a);
        // Type 1 lists words containing the text (bake, baker, cake), and type 2 only those ending
        // with it (bake, cake).
        types.onItemClick(null, 1);
        assertEquals(Arrays.asList("bake", "baker", "cake"), a.dictionary.scratchTable.texts);
        types.onItemClick(null, 2);
        assertEquals(Arrays.asList("bake", "cake"), a.dictionary.scratchTable.texts);
        // sentences through the irregular form WENT -> GO, with the markup shown in bold
        a.searchBox.setText("went");
        types.onItemClick(null, 3);
        // Type 3 lists sentence ids, with the matched words wrapped in <b> in the shown text.
        assertEquals(Arrays.asList(0, 1, 5), a.dictionary.scratchTable.ids);
        assertEquals("<b>I</b> <b>went</b> to <b>school</b> yesterday.", a.dictionary.scratchTable.texts.get(1));
        // a stem: BOOKS -> BOOK
        a.searchBox.setText("books");
        types.onItemClick(null, 3);
        assertEquals(Arrays.asList(3, 4), a.dictionary.scratchTable.ids);
        // an empty index in a key's list is skipped
        a.dictionary.englishSentenceKeys.values.set(a.dictionary.englishSentenceKeys.keys.indexOf("BOOK"), "3;;4");
        types.onItemClick(null, 3);
        assertEquals(Arrays.asList(3, 4), a.dictionary.scratchTable.ids);
        // a leading article is dropped when more words follow
        a.searchBox.setText("an apple");
        types.onItemClick(null, 3);
        assertEquals(Arrays.asList(2), a.dictionary.scratchTable.ids);
        // one letter in the sentence table lists sentences from that letter on, each once
        types.onItemClick(null, 0);
        a.dictionary.dictionaryMode = 101;
        type(a, "a");
        assertEquals(Arrays.asList(2, 4, 0, 1, 6, 3, 7, 5), a.dictionary.scratchTable.ids);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        storeLicence();
        MainActivity a = start();
        type(a, "a");
        // The first load stops at 100 rows.
        assertEquals(100, a.dictionary.scratchTable.size());
        a.resultsList.smoothScrollToPosition(99);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Scrolling to the last row appends 60 more, all with new ids, ending at "try".
        assertEquals(160, a.dictionary.scratchTable.size());
        assertEquals(160, new HashSet<>(a.dictionary.scratchTable.ids).size());
        assertEquals("try", a.dictionary.scratchTable.texts.get(159));
    }

    @Test
    public void voiceInputFillsTheBoxAndCloseClearsIt() {
        storeLicence();
        MainActivity a = start();
        type(a, "ک");
        // With text in the box, the first click clears it and the second starts speech input with
        // request code 100.
        a.micButton.performClick();
        a.micButton.performClick();
        ShadowActivity.IntentForResult speech = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(100, speech.requestCode);
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello")));
        // -1 is RESULT_OK; the first recognised phrase fills the box and is searched in mode 99.
        shadowOf(a).receiveResult(speech.intent, -1, result);
        assertEquals("hello", a.searchBox.getText().toString());
        assertEquals(99, a.dictionary.dictionaryMode);
        assertEquals("hello", a.dictionary.scratchTable.texts.get(0));
        // The close click empties the box and shows the home panel again.
        a.micButton.performClick();
        assertEquals("", a.searchBox.getText().toString());
        assertEquals(View.VISIBLE, a.homePanel.getVisibility());
    }

    @Test
    public void withoutLicenceTheBoxAsksForPurchase() {
        MainActivity a = start();
        type(a, "apple");
        // Without a licence, the typed text is removed and the purchase dialog shows.
        assertEquals("", a.searchBox.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        new SearchItemClickListener(a).onItemClick(null, 3);
        // Choosing type 3 is refused as well, so the selected category stays at 0.
        assertEquals(0, a.categoryAdapter.selectedPosition);
    }
}
