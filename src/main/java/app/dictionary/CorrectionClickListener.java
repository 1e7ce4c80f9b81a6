/*
 * Moves the activation screen from the code step back to the phone step. It stops any running
 * countdown, clears the number and both codes, and refills the field with the last number sent. It
 * then restores the phone-step texts and image, hides the correction and retry buttons, and saves
 * the cleared state through savePreferences.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.ActivationActivity;
import ir.qualevel.atlasprime2.R;

/**
 * Goes back to the phone step so that another number can be entered.
 */
public class CorrectionClickListener implements View.OnClickListener {

    public final ActivationActivity activity;

    public CorrectionClickListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.countDownTimer != null) activity.countDownTimer.cancel();
        // SubmitClickListener treats an empty phoneNumber as the phone step, so the next submit
        // asks for a new code rather than sending one.
        activity.phoneNumber = "";
        activity.activationCode = "";
        activity.webActivationCode = "";
        activity.statusText.setText("");
        activity.codeEditText.setText(activity.previousPhoneNumber);
        activity.submitButton.setText("ورود");
        activity.messageText.setText(activity.getResources().getString(R.string.activation_enterphone));
        activity.findViewById(R.id.tb_imageView).setVisibility(View.VISIBLE);
        activity.correctionButton.setVisibility(View.INVISIBLE);
        activity.retryButton.setVisibility(View.INVISIBLE);
        activity.savePreferences();
    }
}
