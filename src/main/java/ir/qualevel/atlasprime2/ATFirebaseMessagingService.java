package ir.qualevel.atlasprime2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import c.h.b.j;
import c.h.b.k;
import c.h.b.o;

import com.google.firebase.messaging.FirebaseMessagingService;

import d.b.b.u.f0;
import d.b.b.u.g0;

import java.util.Map;

import org.json.JSONObject;

public class ATFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void f(g0 message) {
        try {
            if (message.d == null && f0.l(message.b)) message.d = new g0.b_2(new f0(message.b), null);

            if(message.d != null && message.m().size()>0)
            {
                Map<String, String> data = message.m();
                JSONObject ob = new JSONObject(data);
                String at_msg_txt = ob.getString("Title");
                String at_submsg_txt = ob.getString("Body");
                if(at_msg_txt==null || at_submsg_txt==null) return;
                saveNotification(at_msg_txt, at_submsg_txt);

                final String CHANNEL_ID = "AtlasNotification";
                final int NOTIF_ID = 707;
                k notification = null;
                NotificationManager notificationManager = null;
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
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pIntent = PendingIntent.getActivity(ATFirebaseMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                notification = new k(ATFirebaseMessagingService.this, CHANNEL_ID);
                notification.d(at_msg_txt);
                notification.c(at_submsg_txt);
                j bigTextStyle = new j();
                bigTextStyle.b(at_submsg_txt);
                notification.i(bigTextStyle);
                notification.i = 0;
                notification.r.icon = R.drawable.baseline_18;
                notification.g(BitmapFactory.decodeResource(ATFirebaseMessagingService.this.getResources(), R.drawable.ic_notify));
                notification.h(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // only alert once
                notification.f(8, true);
                notification.e(1);
                notification.f = pIntent;
                // cancel the notification when it is tapped
                notification.f(16, true);

                o notMan = new o(ATFirebaseMessagingService.this);
                notMan.a(NOTIF_ID, notification.a());
            }
        }
        catch (Exception ex1){}
    }


    public final void saveNotification(String at_msg_txt, String at_submsg_txt) {
        try {
            SharedPreferences sp = getSharedPreferences(getPackageName(), 0);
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
