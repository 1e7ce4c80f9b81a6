/*
 * Shows page images in a RecyclerView grid, with a free badge and a selection highlight on each
 * cell. Each view holder wires its image to PageItemClickListener and PageItemLongClickListener,
 * which write selectedPosition back into this adapter and refresh the grid. onBindViewHolder then
 * reads locked, enabled and selectedPosition to decide how each cell looks.
 */
package app.dictionary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.qualevel.atlasprime2.R;

import java.util.List;

public class PageGridAdapter extends RecyclerView.Adapter {

    public final List<Integer> pageImages;
    /**
     * -1 matches no position, so no cell starts out selected.
     */
    public int selectedPosition = -1;
    /**
     * When true, every free badge is hidden whatever enabled says.
     */
    public boolean locked = false;
    /**
     * Per-position flags that decide whether the free badge is visible, and they are assigned from
     * outside after construction.
     */
    public List<Boolean> enabled;
    
    public class PageViewHolder extends RecyclerView.ViewHolder {
        final PageGridAdapter adapter;
        public final ImageView freeIcon;
        public final ImageView pageNumber;
        public PageViewHolder(final View view, final  PageGridAdapter adapter) {
            super(view);
            this.adapter = adapter;
            pageNumber = view.findViewById(R.id.dic_grid_page_number);
            freeIcon = view.findViewById(R.id.dic_grid_free_icon);
            // Both listeners get their adapter through this holder's adapter field, so a tap
            // always updates the adapter that created the cell.
            pageNumber.setOnClickListener(new PageItemClickListener(this, adapter));
            pageNumber.setOnLongClickListener(new PageItemLongClickListener(this, adapter));
        }
    }
    
    public PageGridAdapter(List<Integer> pageImages) {
        this.pageImages = pageImages;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dic_grid_element, parent, false);
        return new PageViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageViewHolder pageHolder = (PageViewHolder) holder;
        // Any failure while binding is swallowed, so that cell keeps whatever the recycled view
        // showed before.
        try {
            if (locked || !enabled.get(position)) {
                pageHolder.freeIcon.setVisibility(View.GONE);
            } else {
                pageHolder.freeIcon.setVisibility(View.VISIBLE);
            }
            pageHolder.pageNumber.setImageResource(pageImages.get(position));
            // Setting the selected state lets the image use a state-based drawable for its
            // highlight.
            pageHolder.pageNumber.setSelected(position == selectedPosition);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return pageImages.size();
    }

}
