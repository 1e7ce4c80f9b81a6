/*
 * Opens the phone dialer prefilled with a fixed tel: number; the user still places the call. Any
 * failure in starting the dialer is swallowed.
 */
package app.dictionary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class DialClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public DialClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        try {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", "+982100000000", null));
            activity.startActivity(dialIntent);
        } catch (Exception ignored) {}
    }
}
