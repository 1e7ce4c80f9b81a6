/*
 * Checks the grammar page of MainActivity: a level list, a lesson list for the chosen level and a
 * single-lesson view whose buttons load HTML into the web view. A new user can open A1, its
 * lessons, notes and level text, while B1 asks for purchase with mode 500. With a licence, each of
 * the five levels lists its own lesson range, titles and badge, and sets mode 500 plus the level.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest extends AppTest {

    /**
     * The HTML most recently passed to loadDataWithBaseURL, read from the web view's shadow.
     */
    static String shown(MainActivity a) {
        return shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * A null row reads the view from the activity, which the single-lesson screen needs.
     */
    static String text(MainActivity a, View row, int id) {
        return ((TextView) (row == null ? a.findViewById(id) : row.findViewById(id))).getText().toString();
    }

    /**
     * Returns the resource id the lesson-number background was inflated from, so each level's
     * badge drawable can be compared.
     */
    static int badge(RecyclerView lessons, int position) {
        View row = lessons.findViewHolderForAdapterPosition(position).itemView;
        return shadowOf(row.findViewById(R.id.grammar_lesson_no).getBackground()).getCreatedFromResId();
    }

    @Test
    public void newUserOpensA1LessonsTheirBookNoteAndLevelTextButB1AsksForPurchase() {
        MainActivity a = start();
        a.viewPager.setCurrentItem(1);
        RecyclerView levels = a.findViewById(R.id.grammar_levels);
        tap(levels, 0);
        assertEquals(View.VISIBLE, a.lessonsLayout.getVisibility());
        // A1 holds lessons 0 to 24, so it lists 25 rows.
        assertEquals(25, a.lessonsList.getAdapter().getItemCount());
        // Position 1 is the second lesson; the shown number is the position plus one.
        View row = a.lessonsList.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Subject pronouns", text(a, row, R.id.grammar_title_en));
        assertEquals("درس 2: ضمایر فاعلی", text(a, row, R.id.grammar_title_fa));
        assertEquals("درس 2", text(a, row, R.id.grammar_lesson_no));
        assertEquals(R.drawable.grammar_lesson_no_a1, badge(a.lessonsList, 1));

        tap(a.lessonsList, 1);
        assertEquals(View.VISIBLE, a.lessonLayout.getVisibility());
        assertEquals("Subject pronouns", text(a, null, R.id.grammar_lesson_en));
        assertEquals("درس 2: ضمایر فاعلی", text(a, null, R.id.grammar_lesson_fa));
        assertEquals("درس 2", text(a, null, R.id.grammar_lesson_lesson_no));
        // The book button loads the lesson text and shows DicDialogPanel over the page.
        a.findViewById(R.id.grammar_lessons_book).performClick();
        assertTrue(shown(a).contains("متن درس 2 سطح A1."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.DicDialogPanel).getVisibility());
        a.findViewById(R.id.grammar_lessons_note).performClick();
        assertTrue(shown(a).contains("نکته درس 2 سطح A1: Subject pronouns"));
        a.findViewById(R.id.g_learn).performClick();
        assertTrue(shown(a).contains("در این سطح درس های دستور زبان سطح A1 را می آموزید."));

        // Position 2 (B1) is locked without a licence: an AlertDialog shows and the mode is still
        // set to 500.
        tap(levels, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(500, a.dictionary.dictionaryMode);
    }

    // Levels A1..C1 cover lessons 0-24, 25-34, 35-46, 47-59, 60-69: glossary pairs from 2 * first.
    @Test
    public void licensedLevelsListTheirLessonRangeWithTheirBadgeInMode500PlusLevel() {
        storeLicence();
        MainActivity a = start();
        // The sixth entry, 70, only closes the C1 range, so for A2 the count is 35 - 25 = 10.
        int[] first = {0, 25, 35, 47, 60, 70};
        int[] badges = {R.drawable.grammar_lesson_no_a1, R.drawable.grammar_lesson_no_a2, R.drawable.grammar_lesson_no_b1,
                R.drawable.grammar_lesson_no_b2, R.drawable.grammar_lesson_no_c1};
        for (int level = 0; level < 5; level++) {
            tap(a.findViewById(R.id.grammar_levels), level);
            assertEquals(500 + level, a.dictionary.dictionaryMode);
            assertEquals(first[level + 1] - first[level], a.lessonsList.getAdapter().getItemCount());
            // The glossary stores each lesson as an English and Persian pair. Lesson n sits at 2n
            // and 2n + 1, so B1's first lesson, 35, is read at 70 and 71.
            assertEquals(a.dictionary.glossary.get(2 * first[level]), a.lessonTitlesEn.get(0));
            assertEquals(a.dictionary.glossary.get(2 * first[level] + 1), a.lessonTitlesFa.get(0));
            assertEquals(badges[level], badge(a.lessonsList, 0));
        }
    }
}
