/*
 * Handles the activation submit button in two steps, chosen by whether phoneNumber is empty. It
 * stores the trimmed field in previousPhoneNumber or activationCode, sets the request number and
 * runs a CheckActivationTask on a URL built from string resources. An empty field only repeats the
 * current prompt as a toast and sends nothing.
 */
package app.dictionary;

import android.view.View;
import android.widget.Toast;

import ir.qualevel.atlasprime2.ActivationActivity;
import ir.qualevel.atlasprime2.R;

/**
 * Phone step (no number yet): asks the server for a code (-6) for the number entered. Code step:
 * sends the entered code for confirmation (-8).
 */
public class SubmitClickListener implements View.OnClickListener {

    public final ActivationActivity activity;

    public SubmitClickListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.codeEditText.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(activity.getApplicationContext(), activity.messageText.getText(), Toast.LENGTH_LONG).show();
            return;
        }
        ActivationActivity.CheckActivationTask task = activity.new CheckActivationTask();
        // previousPhoneNumber is sent with both requests, so the code step reuses the number from
        // the phone step. activationCode goes out as it stands, which is empty after
        // CorrectionClickListener has run.
        if (activity.phoneNumber.equals("")) {
            activity.previousPhoneNumber = text;
            task.req_num = -6;
        } else {
            activity.activationCode = text;
            task.req_num = -8;
        }
        task.execute(new String[] {activity.getResources().getString(R.string.primarysite) + activity.getResources().getString(R.string.dictionarydir) +
                "/?word=" + task.req_num + "&q=" + task.req_num + "&src=" + activity.getResources().getString(R.string.atlassource) + "&ver=" +
                activity.getAppVersion() + "&p=" + activity.previousPhoneNumber + "&ac=" + activity.activationCode});
    }
}
