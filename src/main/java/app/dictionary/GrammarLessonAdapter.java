/*
 * Feeds a RecyclerView with grammar lesson rows built from three parallel lists. Each row shows an
 * English title, a Persian title and a lesson-number badge whose background is picked from the
 * level list. onCreateViewHolder inflates a row and wraps it in a GrammarViewHolder, and
 * onBindViewHolder fills it by position. The row count comes from the English title list only.
 */
package app.dictionary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.qualevel.atlasprime2.R;

import java.util.List;

public class GrammarLessonAdapter extends RecyclerView.Adapter{

    public final List<Integer> lessonLevels;
    public final List<String> titlesFa;
    public final List<String> titlesEn;
    
    public class GrammarViewHolder extends RecyclerView.ViewHolder {
        public TextView titleEn;
        public TextView titleFa;
        public TextView lessonNumber;

        public GrammarViewHolder(final View view, final GrammarLessonAdapter adapter) {
            super(view);
            titleEn = view.findViewById(R.id.grammar_title_en);
            titleFa = view.findViewById(R.id.grammar_title_fa);
            lessonNumber = view.findViewById(R.id.grammar_lesson_no);
        }
    }
    

    /**
     * The arguments come English titles first, which is not the order the fields are declared in.
     */
    public GrammarLessonAdapter(List<String> titlesEn, List<String> titlesFa, List<Integer> lessonLevels) {
        this.titlesFa = titlesFa;
        this.titlesEn = titlesEn;
        this.lessonLevels = lessonLevels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.grammar_listview_layout, parent, false);
        return new GrammarViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GrammarViewHolder gramHolder = (GrammarViewHolder) holder;
        // Positions are checked against titlesEn only, so titlesFa must be at least as long or get
        // will throw.
        if (position >=0 && position < titlesEn.size()) {
            gramHolder.titleFa.setText(titlesFa.get(position));
            gramHolder.titleEn.setText(titlesEn.get(position));
            // The badge label is a Persian word followed by a 1-based number, so position 0 shows
            // 1 and position 4 shows 5.
            gramHolder.lessonNumber.setText("درس " + (position + 1));
            // The first entry of lessonLevels chooses the badge drawable: 0 gives a1, 1 gives a2,
            // 2 gives b1, 3 gives b2, and any other value gives c1.
            if (lessonLevels.get(0) == 0) {
                gramHolder.lessonNumber.setBackgroundResource(R.drawable.grammar_lesson_no_a1);
            } else if (lessonLevels.get(0) == 1) {
                gramHolder.lessonNumber.setBackgroundResource(R.drawable.grammar_lesson_no_a2);
            } else if (lessonLevels.get(0) == 2) {
                gramHolder.lessonNumber.setBackgroundResource(R.drawable.grammar_lesson_no_b1);
            } else if (lessonLevels.get(0) == 3) {
                gramHolder.lessonNumber.setBackgroundResource(R.drawable.grammar_lesson_no_b2);
            } else {
                gramHolder.lessonNumber.setBackgroundResource(R.drawable.grammar_lesson_no_c1);
            }
        }
    }

    @Override
    public int getItemCount() {
        // titlesEn drives the row count, which is why the bind step above checks positions against
        // the same list.
        return titlesEn.size();
    }
    
}
