/*
 * Checks a cold start. A stored history string seeds the recent list, and the splash gives way to
 * the search panel, app bar and content. The word tables load with fixed sizes. The startup report
 * is sent once and flagged in preferences, while the app stays unlicensed.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTest {

    @Test
    public void startLoadsTablesRestoresListsAndReports() {
        // History is stored as one semicolon-joined string. The unknown third word is dropped on
        // restore, so only two entries survive.
        prefs().edit().putString("MyDictionary.gvWordArrayListHistory.Word", "apple;کتاب;nosuchword").commit();
        MainActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.DicSplashPanel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.DicTextInputPanel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.appbar).getVisibility());
        assertEquals(View.VISIBLE, a.contentPanel.getVisibility());
        // These counts come from the bundled word data, so changing that data changes them.
        assertEquals(160, a.dictionary.englishTable.size());
        assertEquals(12, a.dictionary.farsiTable.size());
        assertEquals(140, a.dictionary.glossary.size());
        assertEquals(java.util.Arrays.asList("apple", "کتاب"), a.dictionary.historyTable.texts);
        // the first start's -1 report reached the server stand-in and was remembered
        waitFor(() -> a.startupReported);
        assertTrue(prefs().getBoolean("StartupReported", false));
        assertEquals("UNLICENSED", a.purchaseState);
        // Without a stored licence, the second level-one item stays disabled.
        assertFalse(a.levelOneAdapter.enabled.get(1));
        // Prints a readable summary only; it asserts nothing.
        System.out.println("First screen: title \"" + ((TextView) a.findViewById(R.id.DicTitle)).getText()
                + "\", search box shown, " + a.dictionary.englishTable.size() + " English and "
                + a.dictionary.farsiTable.size() + " Persian words loaded, recent searches " + a.dictionary.historyTable.texts);
    }
}
