/*
 * Walks the title bar's back button through its roles. At home it opens the navigation drawer.
 * From a word page, and from a lesson, it steps back one screen and then home, where the menu icon
 * and app title return. Drawer items switch the word list and close the drawer, and the support
 * item starts a dial intent.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest extends AppTest {

    // Robolectric draws no frames: step the drawer's slide as drawing would.
    static void frames(MainActivity a) {
        // Fifty 20 ms steps give one simulated second for the drawer's open or close slide to
        // finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.drawerLayout.computeScroll();
        }
    }

    static int icon(MainActivity a) {
        // Reads which drawable resource the back button was last given, which tells the back icon
        // from the menu icon.
        return shadowOf(((ImageButton) a.findViewById(R.id.Back_imageButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void titleBarGoesBackFromWordAndLessonOpensDrawerAtHomeDrawerListsTheListsAndSupportDials() {
        // Two history words and one favourite let the two list switches be told apart.
        prefs().edit().putString("MyDictionary.gvWordArrayListHistory.Word", "apple;کتاب")
                .putString("MyDictionary.gvWordArrayListFavorite.Word", "book").commit();
        MainActivity a = start();
        View back = a.findViewById(R.id.Back_imageButton), title = a.findViewById(R.id.DicTitle), word = a.findViewById(R.id.DicDialogPanel);
        NavigationView nav = a.findViewById(R.id.nav_view);
        // At home, a click on the button opens the drawer instead of going back.
        back.performClick();
        frames(a);
        assertTrue(a.drawerLayout.isDrawerOpen(GravityCompat.START));

        nav.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        frames(a);
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Favourites set mode 1001 and copy the single favourite into scratchTable.
        assertEquals(1001, a.dictionary.dictionaryMode);
        assertEquals(Arrays.asList("book"), a.dictionary.scratchTable.texts);
        tap(a.resultsList, 0);
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals(R.drawable.back_btn, icon(a));
        // Tapping the title closes the word page and shows the list again.
        title.performClick();
        assertEquals(View.GONE, word.getVisibility());
        assertEquals(View.VISIBLE, a.resultsList.getVisibility());
        // Back from the list hides it and restores the menu icon and the app-name title.
        back.performClick();
        assertEquals(View.GONE, a.resultsList.getVisibility());
        assertEquals(R.drawable.menu_btn, icon(a));
        assertEquals(a.getString(R.string.app_name), ((TextView) title).getText().toString());

        // Pager page 1 holds the grammar levels. Opening the first level and then its first lesson
        // nests two screens for the back button to unwind.
        a.viewPager.setCurrentItem(1);
        tap(a.findViewById(R.id.grammar_levels), 0);
        tap(a.lessonsList, 0);
        back.performClick();
        assertEquals(View.GONE, a.lessonLayout.getVisibility());
        assertEquals(View.VISIBLE, a.lessonsLayout.getVisibility());
        back.performClick();
        assertEquals(View.GONE, a.lessonsLayout.getVisibility());
        assertEquals(R.drawable.menu_btn, icon(a));

        nav.getMenu().performIdentifierAction(R.id.nav_history, 0);
        assertEquals(1000, a.dictionary.dictionaryMode);
        assertEquals(Arrays.asList("book", "apple", "کتاب"), a.dictionary.scratchTable.texts); // the opened word leads
        assertEquals(View.VISIBLE, a.resultsList.getVisibility());

        // The support item must request a dial action, which Robolectric records instead of
        // starting.
        a.findViewById(R.id.support_dial).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
    }
}
