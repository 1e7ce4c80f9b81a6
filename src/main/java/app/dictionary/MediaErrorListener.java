/*
 * Turns a MediaPlayer error into a short toast centered on the screen: a fixed Persian header line
 * is followed by the names of whichever known error and cause constants match the what and extra
 * codes.
 */
package app.dictionary;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.Toast;

import ir.qualevel.atlasprime2.MainActivity;

public class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final MainActivity activity;

    public MediaErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // what names the error and extra its cause; the five cause branches append no trailing newline.
        String msg = "خطا در اتصال به سرور نمونه\n";
        // Only two what codes are named, and codes that match none of the checks add nothing to
        // the message, so only the header line shows.
        if (what==MediaPlayer.MEDIA_ERROR_UNKNOWN)
            msg+="MEDIA_ERROR_UNKNOWN\n";
        if (what==MediaPlayer.MEDIA_ERROR_SERVER_DIED)
            msg+="MEDIA_ERROR_SERVER_DIED\n";
        if (extra==MediaPlayer.MEDIA_ERROR_IO)
            msg+="MEDIA_ERROR_IO";
        if (extra==MediaPlayer.MEDIA_ERROR_MALFORMED)
            msg+="MEDIA_ERROR_MALFORMED";
        if (extra==MediaPlayer.MEDIA_ERROR_TIMED_OUT)
            msg+="MEDIA_ERROR_TIMED_OUT";
        if (extra==MediaPlayer.MEDIA_ERROR_SYSTEM)
            msg+="MEDIA_ERROR_SYSTEM";
        if (extra==MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
            msg+="MEDIA_ERROR_UNSUPPORTED";
        // The toast uses the activity's base context and is centered on the screen instead of
        // using the default position.
        Toast toast = Toast.makeText(activity.getBaseContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
        // Returning false tells MediaPlayer the error was not handled, so the player goes on to
        // call its completion listener.
        return false;
    }

}
