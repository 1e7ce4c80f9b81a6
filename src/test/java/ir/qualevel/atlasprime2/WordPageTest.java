/*
 * Covers the word page. Searching and tapping open an entry rendered into the web view, and the
 * opened word goes to history and survives a restart. The search button and the keyboard action
 * open English and Persian words. The favourite, speak, sample and tag actions work. The entry
 * parser's tag rules and the base-form lookup are checked directly.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.dictionary.AppState;

@RunWith(RobolectricTestRunner.class)
public class WordPageTest extends AppTest {

    static String page(MainActivity a) {
        // Returns the HTML last loaded into the web view, which Robolectric keeps instead of
        // rendering.
        return shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
    }

    static void open(MainActivity a, String prefix) {
        SearchTest.type(a, prefix);
        tap(a.resultsList, 0);
        // The entry arrives asynchronously, so the test polls until an entry heading appears.
        waitFor(() -> page(a).contains("<h2"));
    }

    @Test
    public void tappingAResultOpensTheEntryAndRemembersIt() {
        storeLicence();
        MainActivity a = start();
        open(a, "hello");
        assertTrue(page(a).contains("used when meeting someone"));
        assertTrue(page(a).contains("heˈləʊ"));
        assertTrue(page(a).contains("Hello, John!"));
        assertEquals("hello", a.dictionary.historyTable.texts.get(0));
        controller.pause().stop().destroy();
        // A fresh start after destroying shows the word was persisted, not only held in memory.
        assertEquals("hello", start().dictionary.historyTable.texts.get(0));
    }

    @Test
    public void searchButtonAndKeyboardActionOpenWords() {
        storeLicence();
        MainActivity a = start();
        SearchTest.type(a, "hap");
        a.findViewById(R.id.search_button).performClick();
        waitFor(() -> page(a).contains("the feeling of being happy"));
        SearchTest.type(a, "scho");
        // Full text is set after typing a prefix, then the keyboard's search action opens that
        // word.
        a.searchBox.setText("school");
        a.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> page(a).contains("a place where children learn"));
        // The box is cleared first, then Persian is typed one letter at a time. The word then
        // opened is Persian, with isEnglish false.
        SearchTest.type(a, "");
        SearchTest.type(a, "س");
        SearchTest.type(a, "سل");
        a.findViewById(R.id.search_button).performClick();
        waitFor(() -> page(a).contains("salām"));
        assertFalse(a.currentEntry.isEnglish);
    }

    @Test
    public void wordPageActions() {
        storeLicence();
        MainActivity a = start();
        open(a, "happiness");
        a.addWordButton.performClick();
        assertEquals("happiness", a.dictionary.favoriteTable.texts.get(0));
        // A second add is refused: the size stays 1 and a toast shows the Persian notice.
        a.addWordButton.performClick();
        assertEquals(1, a.dictionary.favoriteTable.size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("قبلا"));
        // The speech engine is reported as initialised, with US English available, before the
        // speak action is pressed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(a.ttsSpeaker.tts).getOnInitListener().onInit(0);
        a.findViewById(R.id.speak_action).performClick();
        assertEquals("happiness", shadowOf(a.ttsSpeaker.tts).getLastSpokenText());
        // The sample action answers with a toast after a request, so the test waits for it.
        a.findViewById(R.id.sample_action).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("سرور نمونه"));
        // The tag button follows the entry to a related word, from "happiness" to "happy".
        a.tagButton.performClick();
        waitFor(() -> page(a).contains("feeling pleasure"));
        assertEquals("happy", a.currentEntry.word);
    }

    @Test
    public void entryParsingRules() {
        MainActivity a = start();
        AppState d = a.dictionary;
        // A <BR> inside TPHON splits it into the first and second phonetic, leaving the third
        // empty. TEN text becomes an English paragraph followed by a rule, and TREFW becomes a
        // blue REF line.
        AppState.LookupResult e = d.parseEntry(1, "<TPHON>a<BR>b</TPHON><TDESCWM><TEN>x</TEN></TDESCWM><TREFW>y</TREFW>");
        assertEquals("a", e.phonetic1);
        assertEquals("b", e.phonetic2);
        assertEquals("", e.phonetic3);
        assertTrue(e.description.endsWith("<p class=\"p-en\">x</p><hr /></TDESCWM><p class=\"p-en\" style=\"color: #0000ff;\">REF: y</p>"));
        assertTrue(e.isEnglish);
        // For id -1, no phonetic is taken from TPHON.
        assertEquals("", d.parseEntry(-1, "<TPHON>a</TPHON>").phonetic1);
        // In mode 199, parseEntryAlt reads a Persian id. The TPHON text goes to phonetic3, and the
        // word comes from the Persian table's first entry.
        d.dictionaryMode = 199;
        e = d.parseEntryAlt(d.farsiTable.ids.get(0), "<TPHON>ab</TPHON>");
        assertFalse(e.isEnglish);
        assertEquals("ab", e.phonetic3);
        assertEquals("آب", e.word);
        // findBaseForm undoes inflections: busiest gives BUSY, tried gives TRY and bakes gives
        // BAKE, all upper-case. The possessive "dog's" gives "dog" in its typed case.
        assertEquals("BUSY", d.findBaseForm("busiest"));
        assertEquals("TRY", d.findBaseForm("tried"));
        assertEquals("dog", d.findBaseForm("dog's"));
        assertEquals("BAKE", d.findBaseForm("bakes"));
    }
}
