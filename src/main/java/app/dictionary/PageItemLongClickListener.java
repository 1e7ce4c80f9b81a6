/*
 * Selects a page cell on a long press the same way a tap does and consumes the event.
 */
package app.dictionary;

import android.view.View;

public class PageItemLongClickListener implements View.OnLongClickListener {
    
    public final PageGridAdapter.PageViewHolder holder;
    public PageItemLongClickListener(final  PageGridAdapter.PageViewHolder holder, PageGridAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        PageGridAdapter adapter = holder.adapter;
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
