/*
 * Feeds push messages straight into ATFirebaseMessagingService and checks what is saved and
 * notified. A message with both a notification part and data saves its text and unread count and
 * posts one notification. That notification's intent makes MainActivity show the text and reset
 * the count. A message missing either part posts and saves nothing.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Takes key/value pairs, so keyValues must have an even length. It returns every notification
     * posted so far in the test, which is why the empty checks below cover both calls.
     */
    static List<Notification> receive(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            b.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(ATFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        Context c = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageIsSavedNotifiedAndShownByMainActivity() {
        // The gcm.notification.title key gives the message a notification part, while Title and
        // Body are data keys.
        List<Notification> posted = receive("gcm.notification.title", "t", "Title", "Hello", "Body", "World");
        assertEquals(1, prefs().getInt("UnreadNotification", 0));
        // Each saved message is Title and Body, each followed by <HR>, and it raises the unread
        // count to 1.
        assertEquals("Hello<HR>World<HR>", prefs().getString("NotificationText", ""));
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("newNotification", false));
        // Opening MainActivity with that intent shows the saved text. The wait uses 1 as its
        // default, so a missing key cannot count as read.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> prefs().getInt("UnreadNotification", 1) == 0);
        String shown = shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("Hello") && shown.contains("World"));
    }

    @Test
    public void messageWithoutNotificationPartOrDataChangesNothing() {
        // Data without a notification part posts nothing.
        assertTrue(receive("Title", "Hello", "Body", "World").isEmpty());
        // A notification part without data posts nothing, and the preferences remain empty after
        // both calls.
        assertTrue(receive("gcm.notification.title", "t").isEmpty());
        assertTrue(prefs().getAll().isEmpty());
    }
}
