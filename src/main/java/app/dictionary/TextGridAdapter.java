/*
 * Shows strings in a RecyclerView grid, with visibility per item and a highlighted selected cell.
 * The layout to inflate is passed in, and each holder wires its text to TextItemClickListener and
 * TextItemLongClickListener, which store the tapped position in selectedPosition and refresh the
 * grid. onBindViewHolder hides disabled items and colors the selected one white.
 */
package app.dictionary;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.qualevel.atlasprime2.R;

import java.util.List;

public class TextGridAdapter extends RecyclerView.Adapter {

    public final List<String> texts;
    /**
     * Starts at 0, so the first item is highlighted until something else is tapped.
     */
    public int selectedPosition = 0;
    public final int layoutId;
    /**
     * Must hold a flag for every text position; it is assigned from outside, and items whose flag
     * is false are hidden.
     */
    public List<Boolean> enabled;
    
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        final TextGridAdapter adapter;
        public TextViewHolder(final View view, final TextGridAdapter adapter) {
            super(view);
            this.adapter = adapter;
            textView = view.findViewById(R.id.grid_page_number);
            // Whatever layout is passed in must contain a TextView with the id grid_page_number,
            // or findViewById returns null and the listener calls throw.
            textView.setOnClickListener(new TextItemClickListener(this, adapter));
            textView.setOnLongClickListener(new TextItemLongClickListener(this, adapter));
        }
    }
    
    public TextGridAdapter(List<String> texts, int layoutId) {
        this.texts = texts;
        this.layoutId = layoutId;
    }
    
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        return new TextViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TextViewHolder textHolder = (TextViewHolder) holder;
        // Any exception while binding is swallowed, which leaves the recycled view as it was.
        try {
            if (enabled.get(position)) {
                textHolder.textView.setText(texts.get(position));
                // The selected cell gets the selected state and white text; other cells are
                // deselected and get one of two fixed ARGB colors.
                if (position == selectedPosition) {
                    textHolder.textView.setSelected(true);
                    textHolder.textView.setTextColor(Color.WHITE);
                } else {
                    textHolder.textView.setSelected(false);
                    if (layoutId == R.id.dic_grid_page_number) {
                        textHolder.textView.setTextColor(0xff9a9c9c);
                    } else {
                        textHolder.textView.setTextColor(0xff0668ec);
                    }
                }
                textHolder.textView.setVisibility(View.VISIBLE);
            } else {
                // GONE removes a disabled cell from the layout, so it takes up no space instead of
                // leaving a blank gap.
                textHolder.textView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }
    
}
