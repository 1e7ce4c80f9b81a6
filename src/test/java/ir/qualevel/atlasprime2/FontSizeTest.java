/*
 * Checks that the English and Persian font-size seek bars resize their own title, the matching
 * rows of the recent-searches list and the web view's default font. It also checks that the reset
 * box sets both sizes back to 18, and that sizes saved in the preferences are applied when
 * MainActivity starts.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontSizeTest extends AppTest {

    /**
     * getTextSize is in pixels; the asserts compare it directly with the seek-bar values.
     */
    static float size(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getTextSize();
    }

    /**
     * Reads the row as a direct child TextView of resultsList, so row is a child index among the
     * laid-out rows.
     */
    static float rowSize(MainActivity a, int row) {
        return ((TextView) a.resultsList.getChildAt(row)).getTextSize();
    }

    /**
     * Opens the history through the navigation menu, then runs 100 ms of looper time so the list
     * is refilled before the rows are read.
     */
    static void openRecentSearches(MainActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void seekBarsSizeTheirTitleAndTheShownTextAndResetPutsBothTo18() {
        // Two history entries split by ';', one English and one Persian, so each row must take its
        // own language's size.
        prefs().edit().putString("MyDictionary.gvWordArrayListHistory.Word", "apple;کتاب").commit();
        MainActivity a = start();
        // The seek bars are on page 2 of the view pager.
        a.viewPager.setCurrentItem(2);
        a.enFontSizeSeekBar.setProgress(24);
        a.faFontSizeSeekBar.setProgress(30);
        assertEquals(24f, size(a, R.id.font_size_title_en), 0);
        assertEquals(30f, size(a, R.id.font_size_title_fa), 0);
        assertFalse(a.fontSizeReset.isChecked());
        openRecentSearches(a);
        assertEquals(24f, rowSize(a, 0), 0); // apple
        assertEquals(30f, rowSize(a, 1), 0); // کتاب
        // The web view's default font follows the English size.
        assertEquals(24, a.webView.getSettings().getDefaultFontSize());

        a.findViewById(R.id.Back_imageButton).performClick();
        // The reset click checks the box and puts both bars, both titles and both row sizes back
        // to 18.
        a.fontSizeReset.performClick();
        assertTrue(a.fontSizeReset.isChecked());
        assertEquals(18, a.enFontSizeSeekBar.getProgress());
        assertEquals(18, a.faFontSizeSeekBar.getProgress());
        assertEquals(18f, size(a, R.id.font_size_title_en), 0);
        assertEquals(18f, size(a, R.id.font_size_title_fa), 0);
        openRecentSearches(a);
        assertEquals(18f, rowSize(a, 0), 0);
        assertEquals(18f, rowSize(a, 1), 0);
    }

    // onCreate sets the seek bars from the saved sizes once it listens to them.
    @Test
    public void savedSizesSizeTheTitlesAndTheWebViewOnStart() {
        // Sizes stored under EnFontSize and FaFontSize; the reset box must stay unchecked, since
        // neither is 18.
        prefs().edit().putInt("EnFontSize", 24).putInt("FaFontSize", 30).commit();
        MainActivity a = start();
        assertEquals(24f, size(a, R.id.font_size_title_en), 0);
        assertEquals(30f, size(a, R.id.font_size_title_fa), 0);
        assertEquals(24, a.webView.getSettings().getDefaultFontSize());
        assertFalse(a.fontSizeReset.isChecked());
    }
}
