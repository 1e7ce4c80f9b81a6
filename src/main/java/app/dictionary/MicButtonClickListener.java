/*
 * Serves one image button in two roles, chosen by its tag. Tagged close_btn, it clears the search:
 * the category list goes back to its first entry, the dictionary home is shown in modes 99 and
 * 199, and the search box is emptied and gets the keyboard back. With any other tag, it launches
 * English speech recognition for a single result. SearchTextWatcher is the code that sets this
 * tag.
 */
package app.dictionary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import ir.qualevel.atlasprime2.MainActivity;

public class MicButtonClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final ImageButton button;

    public MicButtonClickListener(MainActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        try {
            // A button with no tag makes the equals call below throw, and the final catch swallows
            // that, so the click does nothing.
            String tag = (String) button.getTag();
            if (tag.equals("close_btn")) {
                // clear button: select the first category and empty the search box
                activity.categoryAdapter.selectedPosition = 0;
                activity.categoryAdapter.notifyDataSetChanged();
                activity.categoryList.scrollToPosition(activity.categoryAdapter.selectedPosition);
                int dicMode = activity.dictionary.dictionaryMode;
                // Only modes 99 and 199 switch back to the home panel. SearchTextWatcher flips
                // between these two modes depending on the script of the first typed character.
                if (dicMode == 99 || dicMode == 199) {
                    activity.showDictionaryHome();
                }
                // Focus is given to the box before it is cleared because SearchTextWatcher calls
                // setSearchQuery for an empty box only while the box is focused.
                activity.searchBox.requestFocus();
                activity.searchBox.setText("");
                // show the keyboard again
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(activity.searchBox, 0);

            } else {
                // The recognizer is asked for free-form English and only one result.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please start speaking");
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                intent.putExtra("calling_package", activity.getPackageName());
                // Request code 100 marks this request when the recognized text comes back to the
                // activity's result callback.
                activity.startActivityForResult(intent, 100);
            }
        } catch (ActivityNotFoundException e) {
            // no speech recognizer on this device
            Toast.makeText(activity, "نرم افزار تشخیص گفتار روی این دستگاه یافت نشد", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }
}
