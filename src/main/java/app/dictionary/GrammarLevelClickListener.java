/*
 * Handles taps on the grammar level list. For an enabled level it refills the activity's shared
 * lesson title lists from the glossary and stores the level in dictionaryMode as 500 plus its
 * position. It then refreshes and rewinds the lesson list, shows the lessons layout and applies
 * that level's colour and header image. For a level that is not enabled it opens the purchase
 * prompt instead. LessonPageListener later reads the same title lists and mode.
 */
package app.dictionary;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.qualevel.atlasprime2.MainActivity;
import ir.qualevel.atlasprime2.R;

public class GrammarLevelClickListener implements RecyclerItemClickListener.OnItemClickListener
{
    public final MainActivity activity;

    public GrammarLevelClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(View view, int position)
    {
        // A child with no adapter position reports -1, so such taps are ignored.
        if(position < 0) return;

        // Already bought
        if(activity.grammarLevels.enabled.get(position))
        {
            Button g_learn = activity.findViewById(R.id.g_learn);

            // The level index is kept as an Integer tag, which is the form LessonTextClickListener
            // reads from its button.
            g_learn.setTag(position);

            // All three lists are cleared first, so titles from an earlier level cannot remain.
            activity.lessonTitlesEn.clear();
            activity.lessonTitlesFa.clear();
            activity.selectedLevels.clear();

            activity.selectedLevels.add(position);

            // Modes 500 to 504 mark levels 0 to 4, and LessonPageListener picks its images from
            // this value.
            activity.dictionary.dictionaryMode = 500 + position;

            // These are cumulative lesson counts: level p covers lessons counts[p] to
            // counts[p+1]-1. Each lesson takes two glossary entries, the first going to
            // lessonTitlesEn and the second to lessonTitlesFa. For position 1 the loop reads
            // entries 50 to 69, which gives 10 titles.
            int counts[] = {0,25,35,47,60,70};
            for (int i = counts[position] * 2; i < counts[position + 1] * 2; i += 2)
            {
                activity.lessonTitlesEn.add(activity.dictionary.glossary.get(i));
                activity.lessonTitlesFa.add(activity.dictionary.glossary.get(i + 1));
            }

            // The list is refreshed and rewound so the new level starts at its first lesson.
            activity.lessonsList.getAdapter().notifyDataSetChanged();

            activity.lessonsList.getLayoutManager().scrollToPosition(0);

            activity.lastPage = 0;

            activity.lessonsLayout.setVisibility(View.VISIBLE);

            ImageView top_image = activity.findViewById(R.id.grammar_dialog_header);

            ConstraintLayout g_dialogLayout = activity.findViewById(R.id.grammar_dialogLayout);

            // Each of the five levels has its own background colour and header image. Any other
            // position leaves whatever was set before.
            if(position == 0)
            {
                g_dialogLayout.setBackgroundResource(R.color.colorGrammarA1);

                top_image.setImageResource(R.drawable.g_a1);
            }
            else if(position == 1)
            {
                g_dialogLayout.setBackgroundResource(R.color.colorGrammarA2);

                top_image.setImageResource(R.drawable.g_a2);
            }
            else if(position == 2)
            {
                g_dialogLayout.setBackgroundResource(R.color.colorGrammarB1);

                top_image.setImageResource(R.drawable.g_b1);
            }
            else if(position == 3)
            {
                g_dialogLayout.setBackgroundResource(R.color.colorGrammarB2);

                top_image.setImageResource(R.drawable.g_b2);
            }
            else if(position == 4)
            {
                g_dialogLayout.setBackgroundResource(R.color.colorGrammarC1);

                top_image.setImageResource(R.drawable.g_c1);
            }

            // Sets the title bar with a fixed label, then swaps its icon for the back button
            // image.
            activity.setTitleBar(false, "\u0628\u0627\u0632\u06af\u0634\u062a");

            ImageView icon1 = activity.findViewById(R.id.Back_imageButton);

            icon1.setImageResource(R.drawable.back_btn);
        }
        else // Go purchase it
        {
            // Levels that are not enabled lead to the purchase prompt rather than the lessons.
            MainActivity.showPurchasePrompt(activity);
        }
    }
}
