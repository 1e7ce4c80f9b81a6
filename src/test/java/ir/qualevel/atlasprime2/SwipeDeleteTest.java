/*
 * Drives swipe-to-delete on the result list with synthetic touch events. A history row deleted by
 * a full swipe and a tap on the button leaves both the stored and the shown lists, and stays gone
 * after a restart. A short swipe or a tap beside the button deletes nothing, and the search result
 * list draws no button. The callback's direction mapping is also checked on its own.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.dictionary.SwipeActionCallback;
import app.dictionary.SwipeState;

@RunWith(RobolectricTestRunner.class)
public class SwipeDeleteTest extends AppTest {

    /**
     * ItemTouchHelper moves the row and updates its swipe state from the list's draw pass. Each
     * event is therefore followed by 20 ms of main-looper time and a draw onto an offscreen bitmap
     * the size of the list.
     */
    static void touch(RecyclerView list, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // Drags the row left by dx, lets go, then taps at x of that row.
    static void swipeAndTap(RecyclerView list, int position, float dx, float tapX) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches start 5 px inside the row's right edge at its vertical middle, so a negative dx
        // drags leftward.
        float y = row.getY() + row.getHeight() / 2f, x = row.getRight() - 5;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Moves in 20 px steps from 0 toward dx. For dx = -310 that is 0, -20, …, -300, and the
        // extra move after the loop lands exactly on dx.
        for (float d = 0; d >= dx; d -= 20) {
            touch(list, MotionEvent.ACTION_MOVE, x + d, y);
        }
        touch(list, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(list, MotionEvent.ACTION_UP, x + dx, y);
        // Two seconds let the release animation settle, so the row rests in its swiped state
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(list, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(list, MotionEvent.ACTION_DOWN, tapX, y);
        touch(list, MotionEvent.ACTION_UP, tapX, y);
    }

    @Test
    public void swipeLeftAndTapDeleteRemovesTheWord() {
        prefs().edit().putString("MyDictionary.gvWordArrayListHistory.Word", "apple;book;cake").commit();
        MainActivity a = start();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening History from the drawer sets dictionaryMode to 1000 and fills the result list
        // with the three stored words.
        assertEquals(1000, a.dictionary.dictionaryMode);
        assertEquals(3, a.resultsList.getAdapter().getItemCount());
        // Drags the middle row, "book", 310 px and taps 100 px in from the list's right edge. A
        // 310 px drag deletes, while the next test shows 250 px does not.
        swipeAndTap(a.resultsList, 1, -310, a.resultsList.getWidth() - 100);
        assertEquals(Arrays.asList("apple", "cake"), a.dictionary.historyTable.texts);
        // The deletion reaches both the stored history and the shown scratch list.
        assertEquals(Arrays.asList("apple", "cake"), a.dictionary.scratchTable.texts);
        assertNotNull(ShadowToast.getLatestToast());
        // Destroying and restarting proves the shorter history was written to preferences, not
        // only kept in memory.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("apple", "cake"), start().dictionary.historyTable.texts);
    }

    @Test
    public void onlyAFullSwipeAndATapOnTheButtonDeleteInTheWordLists() {
        prefs().edit().putString("MyDictionary.gvWordArrayListFavorite.Word", "apple;book").commit();
        storeLicence();
        MainActivity a = start();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        shadowOf(Looper.getMainLooper()).idle();
        int width = a.resultsList.getWidth();
        // A 250 px drag falls short, and a full drag followed by a tap at x = 20 misses the
        // button. Both leave the favourites unchanged.
        swipeAndTap(a.resultsList, 0, -250, width - 100);
        swipeAndTap(a.resultsList, 0, -310, 20);
        assertEquals(Arrays.asList("apple", "book"), a.dictionary.favoriteTable.texts);
        // Only the full drag plus a tap near the right edge removes "apple".
        swipeAndTap(a.resultsList, 0, -310, width - 100);
        assertEquals(Arrays.asList("book"), a.dictionary.favoriteTable.texts);
        // other lists draw no button (back from the word page that the tap opened, then home)
        a.findViewById(R.id.Back_imageButton).performClick();
        a.findViewById(R.id.Back_imageButton).performClick();
        // Typing "b" fills the list with search matches. The same full swipe and tap must leave
        // "baby" at the top, since no button is drawn there.
        SearchTest.type(a, "b");
        swipeAndTap(a.resultsList, 0, -310, width - 100);
        assertEquals("baby", a.dictionary.scratchTable.texts.get(0));
    }

    @Test
    public void relativeDirectionsBecomeAbsolute() {
        // The mapping depends on the layout direction argument. Direction 0 turns 0x100000 into
        // 0x040000, direction 1 turns it into 0x080000, and 0x200000 under direction 1 yields
        // 0x040000 once masked.
        SwipeActionCallback c = new SwipeActionCallback(null);
        assertEquals(0x040000, c.convertToAbsoluteDirection(0x100000, 0));
        assertEquals(0x080000, c.convertToAbsoluteDirection(0x100000, 1));
        assertEquals(0x040000, c.convertToAbsoluteDirection(0x200000, 1) & 0x0c0000);
        // With a reset pending and the row in RIGHT_VISIBLE, the mapping returns 0, and the call
        // leaves resetPending set.
        c.resetPending = true;
        c.swipeState = SwipeState.RIGHT_VISIBLE;
        assertEquals(0, c.convertToAbsoluteDirection(0x100000, 0));
        assertTrue(c.resetPending);
    }
}
