/*
 * Makes the tapped text cell the selected one in its own adapter and redraws the whole grid so the
 * highlight and text colors move.
 */
package app.dictionary;

import android.view.View;

public class TextItemClickListener  implements View.OnClickListener {

    public final TextGridAdapter.TextViewHolder holder;

    public TextItemClickListener(TextGridAdapter.TextViewHolder holder, TextGridAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        TextGridAdapter adapter = holder.adapter;
        // When the holder has no position this stores -1, which matches no cell, so none stays
        // selected.
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.notifyDataSetChanged();
    }

}
