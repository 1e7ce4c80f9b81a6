/*
 * Shows a grammar lesson text in the activity's web view. The Integer tag on the given button
 * picks an asset file, whose lines are joined with <br/> and wrapped in the activity's HTML header
 * and a justified paragraph. Before loading, the pager's current item is saved in lastPage.
 * Afterwards the dictionary panel is shown, the pager moves to item 0, and the title and search
 * bars are updated.
 */
package app.dictionary;

import android.view.View;
import android.widget.Button;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LessonTextClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public final Button button;

    public LessonTextClickListener(MainActivity activity, Button button)
    {
        this.activity = activity;

        this.button = button;
    }

    @Override
    public void onClick(View v)
    {
        // The button must carry an Integer tag. Tag 0 selects g1.txt and tag 2 selects g3.txt.
        int lesson_no = (Integer) button.getTag();

        String filename = "g" + (lesson_no + 1) + ".txt";

        StringBuilder total = new StringBuilder();

        try
        {
            InputStream inputStream = activity.getAssets().open(filename);

            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, AppState.utf8Charset()));

            // Every line, including the last, is followed by <br/>, so the line breaks survive in
            // the HTML.
            for (String line; (line = r.readLine()) != null; total.append(line).append("<br/>"));

            r.close();

            inputStream.close();
        } catch (Exception ex) { }

        // Lines read before a failure are still shown
        String store = total.toString();

        // The pager item is saved here because setCurrentItem(0) below overwrites it.
        activity.lastPage = activity.viewPager.getCurrentItem();

        String text = activity.htmlHeader() + "<p class=\"p-fa\" style=\"text-align: justify;\">" + store + "</p>";

        text += "</body></html>";

        // The asset base URL lets the page reach other asset files by relative path.
        activity.webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
        activity.webView.requestFocus();

        activity.findViewById(R.id.DicDialogPanel).setVisibility(View.VISIBLE);

        activity.viewPager.setCurrentItem(0);

        activity.setTitleBar(false, "بازگشت ");

        activity.setSearchBarVisible(false);
    }
}
