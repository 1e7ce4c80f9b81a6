/*
 * Drives ActivationActivity through its two steps, first a phone number and then a code. Some
 * tests use the real screen. Others call CheckActivationTask.onPostExecute directly with a chosen
 * request number and result. The screen tests treat submitButton becoming visible again as the
 * sign that a request has finished. The direct tests use -6 for the phone answer and -8 for the
 * code answer, then check the toasts, the activity fields and the preferences that AppTest.prefs
 * reads.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTest {
    static final String PHONE = "09121234567";
    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller and
     * activity; reopenedScreenKeepsNumberBeingActivated also recreates through this same
     * controller.
     */
    ActivityController<ActivationActivity> controller = Robolectric.buildActivity(ActivationActivity.class);

    /**
     * setup runs create, start and resume; waiting for submitButton gives a screen that is ready
     * for input.
     */
    ActivationActivity open() {
        ActivationActivity a = controller.setup().get();
        waitFor(() -> a.submitButton.getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * The same box takes the phone number and the code. Waiting for submitButton to come back lets
     * the request finish and its result reach the UI before the caller asserts.
     */
    static void submit(ActivationActivity a, String text) {
        a.codeEditText.setText(text);
        a.submitButton.performClick();
        waitFor(() -> a.submitButton.getVisibility() == View.VISIBLE);
    }

    /**
     * Checks the state after a number is accepted: the number is kept and shown in the message,
     * and both the retry and correction buttons are visible, with the retry label still counting
     * down.
     */
    static void assertCodeStep(ActivationActivity a) {
        assertEquals(PHONE, a.phoneNumber);
        assertTrue(a.messageText.getText().toString().contains(PHONE));
        assertTrue(a.retryButton.getText().toString().startsWith("ارسال کد تا"));
        assertEquals(View.VISIBLE, a.retryButton.getVisibility());
        assertEquals(View.VISIBLE, a.correctionButton.getVisibility());
    }

    @Test
    public void phoneThenCodeIsRefusedAndCorrectionGoesBack() {
        ActivationActivity a = open();
        // Empty input is refused with the enter-phone toast and leaves phoneNumber empty.
        submit(a, "");
        assertEquals(a.getString(R.string.activation_enterphone), ShadowToast.getTextOfLatestToast());
        assertEquals("", a.phoneNumber);
        submit(a, PHONE);
        assertCodeStep(a);
        // A wrong code is refused by toast, and no user id reaches the preferences.
        submit(a, "12345");
        assertEquals("این کد فعال سازی تایید نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("AtlasUserID"));
        // Correction goes back to the phone step: it clears the number, restores the prompt text
        // and hides retry.
        a.correctionButton.performClick();
        assertEquals("", a.phoneNumber);
        assertEquals(a.getString(R.string.activation_enterphone), a.messageText.getText().toString());
        assertEquals(View.INVISIBLE, a.retryButton.getVisibility());
    }

    @Test
    public void retryAsksForNewCodeOnlyAfterCountdown() {
        ActivationActivity a = open();
        submit(a, PHONE);
        // Before the countdown ends, retry sends nothing, because submitButton never hides.
        a.retryButton.performClick();
        assertEquals(View.VISIBLE, a.submitButton.getVisibility());
        // Runs 181 simulated seconds on the main looper so the countdown has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        a.retryButton.performClick();
        // This time the click starts a request, which hides submitButton until the request is
        // answered.
        assertEquals(View.INVISIBLE, a.submitButton.getVisibility());
        waitFor(() -> a.submitButton.getVisibility() == View.VISIBLE);
        assertCodeStep(a);
        // The new code taken from the answer is five digits.
        assertTrue(a.webActivationCode.matches("\\d{5}"));
    }

    @Test
    public void reopenedScreenKeepsNumberBeingActivated() {
        submit(open(), PHONE);
        // After recreation, the screen still holds the number and stays on the code step.
        controller.recreate();
        ActivationActivity b = controller.get();
        waitFor(() -> b.submitButton.getVisibility() == View.VISIBLE);
        assertCodeStep(b);
    }

    /**
     * Builds a task bound to a and hands it a finished result on the test thread, with no network.
     * req_num selects which answer is handled and hasError selects the failure path.
     */
    void post(ActivationActivity a, int req, boolean hasError, String result) {
        ActivationActivity.CheckActivationTask t = a.new CheckActivationTask();
        t.req_num = req;
        t.hasError = hasError;
        t.onPostExecute(result);
    }

    @Test
    public void networkErrorAndRefusalAreShownAsToasts() {
        ActivationActivity a = open();
        // A -6 with an error shows the connection-error toast, whatever the body.
        post(a, -6, true, "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("خطا در ارتباط اینترنتی"));
        // A refused -8 shows the text inside TERROR as the toast and stores nothing.
        post(a, -8, true, "<TERROR>no</TERROR>");
        assertEquals("no", ShadowToast.getTextOfLatestToast());
        assertEquals("", a.phoneNumber);
        assertFalse(prefs().contains("AtlasUserID"));
    }

    @Test
    public void codeAnswerMovesToCodeStep() {
        ActivationActivity a = open();
        // The -6 answer takes its number from previousPhoneNumber, so it must be set before
        // posting.
        a.previousPhoneNumber = PHONE;
        post(a, -6, false, "55555");
        // With a condition that is already true, waitFor only idles the looper once, which runs
        // the UI work the answer posted.
        waitFor(() -> true);
        assertCodeStep(a);
        assertEquals("55555", a.webActivationCode);
        assertEquals(PHONE, prefs().getString("UserPhoneNumber", ""));
    }

    @Test
    public void confirmedCodeStoresCredentialsAndOpensMain() {
        ActivationActivity a = open();
        // A confirmed -8 saves phoneNumber and activationCode as AtlasUserID and AtlasAcCode,
        // finishes the screen and starts MainActivity.
        a.phoneNumber = PHONE;
        a.activationCode = "777";
        post(a, -8, false, "OK");
        assertEquals(PHONE, prefs().getString("AtlasUserID", ""));
        assertEquals("777", prefs().getString("AtlasAcCode", ""));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
