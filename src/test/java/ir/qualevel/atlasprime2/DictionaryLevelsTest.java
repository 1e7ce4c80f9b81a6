/*
 * Taps the level lists on MainActivity and checks the dictionaryMode and scratchTable each row
 * leads to. Without a licence, locked rows open a purchase dialog and set mode 99. With a stored
 * licence, a textbook row gives a page list with back and forward history and a language toggle. A
 * last test sets modes directly and reads currentTable to check which table each mode maps to.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dictionary.AppState;

@RunWith(RobolectricTestRunner.class)
public class DictionaryLevelsTest extends AppTest {

    static void level(MainActivity a, int listId, int position) {
        tap(a.findViewById(listId), position);
    }

    @Test
    public void freeItemsOpenTheirTablesAndPaidOnesAskForPurchase() {
        MainActivity a = start();
        // The first row of level three is free and opens mode 300, with its words in scratchTable.
        level(a, R.id.level_three_list, 0);
        assertEquals(300, a.dictionary.dictionaryMode);
        assertEquals(Arrays.asList("aunt", "autumn", "away", "baby", "back", "bad", "bag"), a.dictionary.scratchTable.texts);
        a.onButtonClick();
        level(a, R.id.level_two_list, 0);
        assertEquals(200, a.dictionary.dictionaryMode);
        assertEquals(12, a.resultsList.getAdapter().getItemCount());
        a.onButtonClick();
        // Without a licence, the third row of level four is locked: the dialog shows and the mode
        // drops to 99.
        level(a, R.id.level_four_list, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(99, a.dictionary.dictionaryMode);
        // the free icon shows on free items only, and on none once paid
        RecyclerView one = a.findViewById(R.id.level_one_list);
        assertEquals(View.VISIBLE, one.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dic_grid_free_icon).getVisibility());
        assertEquals(View.GONE, one.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dic_grid_free_icon).getVisibility());
        // After onPurchased, one idle lets the list rebind, and the free icon is hidden on row 0
        // as well.
        a.onPurchased();
        waitFor(() -> true);
        assertEquals(View.GONE, one.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dic_grid_free_icon).getVisibility());
    }

    @Test
    public void textBookPagesHistoryAndLanguageSwitch() {
        storeLicence();
        MainActivity a = start();
        // With the licence, the same row opens mode 402, with three pages listed.
        level(a, R.id.level_four_list, 2);
        assertEquals(402, a.dictionary.dictionaryMode);
        assertEquals(Arrays.asList("1", "2", "3"), a.pageNumbers);
        tap(a.pageList, 1);
        assertEquals(Arrays.asList("all", "allow", "almost"), a.dictionary.scratchTable.texts);
        tap(a.pageList, 2);
        assertEquals(Arrays.asList("alone"), a.dictionary.scratchTable.texts);
        // previous_page and next_page walk through the pages tapped so far, and pageIndex is the
        // position in that history. Both ends stop: two presses back from the second entry leave
        // 0, and two forward leave 1.
        a.findViewById(R.id.previous_page).performClick();
        assertEquals(Arrays.asList("all", "allow", "almost"), a.dictionary.scratchTable.texts);
        a.findViewById(R.id.previous_page).performClick();
        assertEquals(0, a.pageIndex);
        a.findViewById(R.id.next_page).performClick();
        a.findViewById(R.id.next_page).performClick();
        assertEquals(Arrays.asList("alone"), a.dictionary.scratchTable.texts);
        assertEquals(1, a.pageIndex);
        View stu = a.findViewById(R.id.StuMenu_imageButton);
        stu.performClick();
        // The student-menu button toggles between 402 and 412, and 412 lists Persian words.
        assertEquals(412, a.dictionary.dictionaryMode);
        assertEquals(Arrays.asList("سیب", "رفتن", "خانه"), a.dictionary.scratchTable.texts);
        stu.performClick();
        assertEquals(402, a.dictionary.dictionaryMode);
    }

    @Test
    public void modesMapToTheirTables() {
        MainActivity a = start();
        // 1001 maps to a table that is empty here, so null is expected as its first text.
        int[] modes = {103, 204, 305, 1001};
        String[] first = {"break the ice: سر صحبت را باز کردن", "دست کشیدن: give up", "born", null};
        for (int i = 0; i < modes.length; i++) {
            a.dictionary.dictionaryMode = modes[i];
            AppState.EntryTable table = a.dictionary.currentTable();
            assertEquals(first[i], table.size() > 0 ? table.texts.get(0) : null);
        }
        // The loop leaves the mode at 1001, which must resolve to favoriteTable itself.
        assertSame(a.dictionary.favoriteTable, a.dictionary.currentTable());
    }
}
