/*
 * Shared base for the screen tests. It holds one DictionaryServer for the whole JVM and opens the
 * app's default preferences. It also pumps the main looper until a condition holds and taps
 * RecyclerView rows with real touch events. The app does its work in the background and posts
 * results to the main looper, so each subclass follows an action with waitFor or an idle before
 * asserting.
 */
package ir.qualevel.atlasprime2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.DictionaryServer;

// Starts the server stand-in once and MainActivity as the launcher does, then waits for LoadTask.
public abstract class AppTest {
    /**
     * static so it outlives each test class; the null check in startServer makes later classes
     * reuse it.
     */
    static DictionaryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            try {
                server = new DictionaryServer(Path.of("stubs/server/entries.txt")).start(8765);
            } catch (java.net.BindException alreadyRunning) {
                server = new DictionaryServer(Path.of("stubs/server/entries.txt"));
            }
        }
    }

    /**
     * The file is named after the package and opened in mode 0 (MODE_PRIVATE); the activation and
     * licence keys the tests check live here.
     */
    static android.content.SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getPackageName(), 0);
    }

    // The licence state that ActivationActivity stores after a confirmed -8.
    static void storeLicence() {
        prefs().edit().putString("AtlasUserID", "09120000000").putString("AtlasAcCode", "12345").commit();
    }

    /**
     * Checks the condition, then runs the due main-looper tasks and sleeps 10 ms, failing with
     * "timed out" after 30 s. The final idle runs whatever the finished work posted. A condition
     * that is already true skips the loop, leaving a single idle.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A tap on the row at position, as the list's RecyclerItemClickListener sees it.
    static void tap(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why the list is scrolled and idled first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row in the list's own coordinates, where the touch events are
        // dispatched.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a single tap for the list's touch
        // handling.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static, and replaced by each call to start.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Ready once the splash panel is gone and the English table is loaded.
        waitFor(() -> a.findViewById(R.id.DicSplashPanel).getVisibility() == View.GONE && a.dictionary.englishTable != null);
        return a;
    }
}
