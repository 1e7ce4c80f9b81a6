/*
 * Checks the licence gate on MainActivity. Without a stored licence, a locked row and any typing
 * in the search box bring up the purchase prompt, and the prompt's positive button opens
 * ActivationActivity. With the licence, purchaseState is PURCHASED and the same actions go
 * through.
 */
package ir.qualevel.atlasprime2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {

    @Test
    public void lockedItemShowsPromptThatOpensActivation() {
        MainActivity a = start();
        // Row 1 of level one is locked, so the mode becomes 99 and the prompt shows.
        tap(a.findViewById(R.id.level_one_list), 1);
        assertEquals(99, a.dictionary.dictionaryMode);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before checking the started activity.
        waitFor(() -> true);
        assertEquals(ActivationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clears the dialog record, so the next assert can only pass if typing opens its own
        // dialog.
        ShadowDialog.reset();
        a.searchBox.setText("a");
        assertNotNull(ShadowDialog.getLatestDialog());
        // The typed text is removed as well.
        assertEquals("", a.searchBox.getText().toString());
    }

    @Test
    public void storedLicenceOpensLockedItems() {
        storeLicence();
        MainActivity a = start();
        assertEquals("PURCHASED", a.purchaseState);
        tap(a.findViewById(R.id.level_one_list), 1);
        // The same row now opens mode 101, typed text stays and no dialog is created.
        assertEquals(101, a.dictionary.dictionaryMode);
        a.searchBox.setText("a");
        assertEquals("a", a.searchBox.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
