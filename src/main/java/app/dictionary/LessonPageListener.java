/*
 * Opens one lesson when a row of the lesson list is tapped. It fills the lesson screen's two
 * titles from the activity's shared title lists and labels the screen with the 1-based lesson
 * number, which it also stores in currentPage.title. It picks the header, arrow and number-badge
 * images from the level held in dictionaryMode, which GrammarLevelClickListener sets to 500 to
 * 504. Finally it binds the book and note buttons to this lesson and shows the lesson layout.
 */
package app.dictionary;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

public class LessonPageListener implements RecyclerItemClickListener.OnItemClickListener
{
    public final MainActivity activity;

    public LessonPageListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(View view, int position)
    {
        // Taps on a child without an adapter position are ignored.
        if(position < 0) return;

        TextView g_lesson_en = activity.findViewById(R.id.grammar_lesson_en);

        TextView g_lesson_fa = activity.findViewById(R.id.grammar_lesson_fa);

        TextView g_lesson_no = activity.findViewById(R.id.grammar_lesson_lesson_no);

        ImageView top_image = activity.findViewById(R.id.grammar_lessons_header);

        ImageView arrow_image = activity.findViewById(R.id.grammar_lessons_arrow);

        // The position indexes the lists filled for the current level, so it is the lesson's place
        // within that level rather than a global number.
        g_lesson_en.setText(activity.lessonTitlesEn.get(position));

        g_lesson_fa.setText(activity.lessonTitlesFa.get(position));

        // The label uses position + 1, so the first row reads as lesson 1.
        g_lesson_no.setText("درس " + (position + 1));

        activity.currentPage.title = "درس " + (position + 1);

        // Any other mode leaves the images from the previous lesson in place.
        if(activity.dictionary.dictionaryMode == 500)
        {
            top_image.setImageResource(R.drawable.gl_a1);
            arrow_image.setImageResource(R.drawable.gl_a11);
            g_lesson_no.setBackgroundResource(R.drawable.grammar_lesson_no_a1);
        }
        else if(activity.dictionary.dictionaryMode == 501)
        {
            top_image.setImageResource(R.drawable.gl_a2);
            arrow_image.setImageResource(R.drawable.gl_a21);
            g_lesson_no.setBackgroundResource(R.drawable.grammar_lesson_no_a2);
        }
        else if(activity.dictionary.dictionaryMode == 502)
        {
            top_image.setImageResource(R.drawable.gl_b1);
            arrow_image.setImageResource(R.drawable.gl_b11);
            g_lesson_no.setBackgroundResource(R.drawable.grammar_lesson_no_b1);
        }
        else if(activity.dictionary.dictionaryMode == 503)
        {
            top_image.setImageResource(R.drawable.gl_b2);
            arrow_image.setImageResource(R.drawable.gl_b21);
            g_lesson_no.setBackgroundResource(R.drawable.grammar_lesson_no_b2);
        }
        else if(activity.dictionary.dictionaryMode == 504)
        {
            top_image.setImageResource(R.drawable.gl_c1);
            arrow_image.setImageResource(R.drawable.gl_c11);
            g_lesson_no.setBackgroundResource(R.drawable.grammar_lesson_no_c1);
        }

        ImageButton glb = activity.findViewById(R.id.grammar_lessons_book);

        // New listeners replace the earlier ones on each tap, so both buttons act on the lesson
        // opened last.
        glb.setOnClickListener(new BookClickListener(activity, position));

        ImageButton gln = activity.findViewById(R.id.grammar_lessons_note);

        gln.setOnClickListener(new NoteClickListener(activity, position));

        activity.lessonLayout.setVisibility(View.VISIBLE);
    }
}
