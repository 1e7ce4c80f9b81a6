package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.ActivationActivity;
import ir.qualevel.atlasprime2.R;

/**
 * Once the countdown has ended, asks the server for a new code for the same number.
 */
public class RetryClickListener implements View.OnClickListener {

    public final ActivationActivity activity;

    public RetryClickListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The button shows the retry text only after the countdown's onFinish.
        if (!activity.retryButton.getText().toString().equals(activity.getResources().getString(R.string.activation_retry))) {
            // A tap while the countdown still runs does nothing.
            return;
        }
        // Back in the phone step with the same number, the submit button asks again (-6).
        activity.codeEditText.setText(activity.previousPhoneNumber);
        // The number goes into the box first, because the submit reads it from there.
        activity.phoneNumber = "";
        activity.submitButton.performClick();
    }
}
