/*
 * Treats a long press on a text cell like a tap: it selects that cell in the holder's adapter and
 * redraws the grid.
 */
package app.dictionary;

import android.view.View;

public class TextItemLongClickListener implements View.OnLongClickListener {

    public final TextGridAdapter.TextViewHolder holder;

    public TextItemLongClickListener(TextGridAdapter.TextViewHolder holder, TextGridAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        TextGridAdapter adapter = holder.adapter;
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press so no click fires afterwards.
        return true;
    }
}
