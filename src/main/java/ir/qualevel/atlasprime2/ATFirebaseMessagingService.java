/*
 * Turns incoming Firebase Cloud Messaging messages into one tray notification and a stored
 * history. onMessageReceived reads the Title and Body entries of the data payload and passes them
 * to saveNotification. saveNotification prepends them to a text log in the app's shared
 * preferences and raises an unread counter. onMessageReceived then posts a notification whose tap
 * reopens MainActivity with a newNotification extra. Any exception along the way is swallowed, so
 * a malformed message produces neither history nor notification.
 */
package ir.qualevel.atlasprime2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class ATFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Only messages carrying both a notification payload and a non-empty data map are
            // handled; any other message is ignored.
            if(message.getNotification() != null && message.getData().size()>0)
            {
                Map<String, String> data = message.getData();
                JSONObject ob = new JSONObject(data);
                // getString throws when the key is absent, so a data map without Title or Body
                // lands in the catch below and nothing is stored or shown.
                String at_msg_txt = ob.getString("Title");
                String at_submsg_txt = ob.getString("Body");
                if(at_msg_txt==null || at_submsg_txt==null) return;
                // History is written before the notification is built, so a failure while building
                // it still leaves the message in the log.
                saveNotification(at_msg_txt, at_submsg_txt);

                final String CHANNEL_ID = "AtlasNotification";
                // A fixed ID means each new message replaces the previous notification instead of
                // adding another.
                final int NOTIF_ID = 707;
                NotificationCompat.Builder notification = null;
                NotificationManager notificationManager = null;
                // Channels exist only from API 26; creating a channel with an ID that already
                // exists keeps the existing one, so this can run on every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager = getSystemService(NotificationManager.class);

                    NotificationChannel notificationChannel = new NotificationChannel(
                            CHANNEL_ID,
                            "Nimbus Notification",
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                    notificationChannel.setDescription("Nimbus Notification");
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationChannel.canBypassDnd();
                }
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("newNotification", true);
                // Clearing the task starts MainActivity fresh, so it receives the newNotification
                // extra in its launch intent.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With request code 0 and FLAG_UPDATE_CURRENT, every message reuses one
                // PendingIntent and only refreshes its extras.
                PendingIntent pIntent = PendingIntent.getActivity(ATFirebaseMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                notification = new NotificationCompat.Builder(ATFirebaseMessagingService.this, CHANNEL_ID);
                notification.setContentTitle(at_msg_txt);
                notification.setContentText(at_submsg_txt);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                // Big-text style lets a long body expand instead of being cut to one line.
                bigTextStyle.bigText(at_submsg_txt);
                notification.setStyle(bigTextStyle);
                notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                notification.setSmallIcon(R.drawable.baseline_18);
                notification.setLargeIcon(BitmapFactory.decodeResource(ATFirebaseMessagingService.this.getResources(), R.drawable.ic_notify));
                notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // only alert once
                notification.setOnlyAlertOnce(true);
                notification.setDefaults(NotificationCompat.DEFAULT_SOUND);
                notification.setContentIntent(pIntent);
                // cancel the notification when it is tapped
                notification.setAutoCancel(true);

                NotificationManagerCompat notMan = NotificationManagerCompat.from(ATFirebaseMessagingService.this);
                notMan.notify(NOTIF_ID, notification.build());
            }
        }
        catch (Exception ex1){}
    }


    /**
     * Prepends the newest title and body to the stored log, each followed by an <HR> separator,
     * and adds one to UnreadNotification. A literal <HR> inside the text is rewritten to <hr /> so
     * it is not read as a separator; the replace is case-sensitive. Example: stored "A<HR>B<HR>"
     * with counter 1, title "T" and body "X" give "T<HR>X<HR>A<HR>B<HR>" and counter 2.
     */
    public final void saveNotification(String at_msg_txt, String at_submsg_txt) {
        try {
            SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            int unreadNotify = sp.getInt("UnreadNotification", 0);
            String notifyText = at_msg_txt.replace("<HR>", "<hr />") + "<HR>" + at_submsg_txt.replace("<HR>", "<hr />") + "<HR>" + sp.getString("NotificationText", "");
            android.content.SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putInt("UnreadNotification", unreadNotify + 1);
            spEdit.putString("NotificationText", notifyText);
            spEdit.apply();
        } catch (Exception ex) {
        }
    }
}
