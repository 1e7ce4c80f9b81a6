/*
 * Reacts to every change in the search text and only does work after the change. Non-empty text
 * swaps the mic button for a clear button with the tag MicButtonClickListener checks, hides the
 * title and, while the box is focused, runs searchWord. The first typed character can also switch
 * the mode between 99 and 199. Empty text restores the mic button and the title, and in modes 99
 * and 199 shows the home panel again.
 */
package app.dictionary;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

public class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;
    public final ImageButton button;

    public SearchTextWatcher(MainActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String textContent = editable.toString();
        // Non-blank text in modes 99 to 205 without FREE or PURCHASED access is rejected;
        // whitespace-only text passes the check and is searched like any other text.
        if (textContent.length() > 0) {
            // show close button
            if ((activity.dictionary.dictionaryMode >= 99
                    && activity.dictionary.dictionaryMode <= 205)
                    && !(activity.purchaseState.contains("FREE") || activity.purchaseState.contains("PURCHASED"))
                    && !textContent.trim().equals("")) {
                MainActivity.showPurchasePrompt(this.activity);
                // Clearing the box undoes the keystroke that was just rejected.
                activity.searchBox.setText("");
                return;
            }
            button.setImageResource(R.drawable.close_btn);
            activity.findViewById(R.id.DicTitle).setVisibility(View.INVISIBLE);
            // The tag tells MicButtonClickListener to clear the box rather than start speech
            // input.
            button.setTag("close_btn");

            // Text set while the box has no focus updates the button but does not search.
            if (activity.searchBox.isFocused()) {
                if (textContent.length() == 1) {
                    // Only the first character decides the mode, since later characters leave
                    // length 1 behind. Characters up to '~' are ASCII, so typing "a" in mode 199
                    // switches to 99, and typing a Persian letter in mode 99 switches to 199.
                    if (textContent.toCharArray()[0] <= '~') {
                        // Category position 3 keeps its mode whatever script is typed.
                        if (activity.categoryAdapter.selectedPosition != 3) {
                            if (activity.dictionary.dictionaryMode == 199) {
                                activity.dictionary.dictionaryMode = 99;
                            }
                        }
                    } else {
                        if (activity.categoryAdapter.selectedPosition != 3) {
                            if (activity.dictionary.dictionaryMode == 99) {
                                activity.dictionary.dictionaryMode = 199;
                            }
                        }
                    }
                }
                activity.searchWord(textContent);
            }
        } else {
            // Only modes 99 and 199 go back to the home panel with the results hidden; other modes
            // keep their list on screen.
            if (activity.dictionary.dictionaryMode == 99
                    || activity.dictionary.dictionaryMode == 199) {
                activity.findViewById(R.id.DicTextBoxPanel).setVisibility(View.VISIBLE);
                activity.homePanel.setVisibility(View.VISIBLE);
                activity.resultsList.setVisibility(View.GONE);
            }
            activity.findViewById(R.id.DicTitle).setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.mic_btn);
            button.setTag("mic_btn");
            // As with searching, the query is reset only while the box is focused.
            if (activity.searchBox.isFocused()) {
                activity.setSearchQuery("");
            }
        }
    }
    
}
