/*
 * Makes a tapped page cell the grid's selected cell: it stores the holder's current position in
 * the adapter the holder belongs to and rebinds every cell so the highlight moves.
 */
package app.dictionary;

import android.view.View;

public class PageItemClickListener implements View.OnClickListener {
    
    public final PageGridAdapter.PageViewHolder holder;
    
    public PageItemClickListener(PageGridAdapter.PageViewHolder holder, PageGridAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PageGridAdapter adapter = holder.adapter;
        // If the holder has no position, this stores -1 and no cell ends up highlighted.
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.notifyDataSetChanged();
    }
}
