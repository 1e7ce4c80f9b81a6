/*
 * Final stage of the swipe-to-delete touch chain. On finger up it redraws the row at zero
 * horizontal offset, installs a touch listener that ignores everything, makes rows clickable again
 * and clears the pending reset. If the lift falls inside the DELETE rectangle while the right side
 * is shown, the row's id is removed from the scratch table and from the favourites table in mode
 * 1001 or the history table in mode 1000. The callback's swipe state and tracked row are reset on
 * every finger up.
 */
package app.dictionary;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeReleaseTouchListener implements View.OnTouchListener
{
    public final SwipeActionCallback owner;

    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dY;
    public final int actionState;
    public final boolean isActive;

    public SwipeReleaseTouchListener(SwipeActionCallback owner, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isActive) {
        this.owner = owner;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isActive = isActive;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            // A dX of 0 draws the row back in its resting place.
            SwipeActionCallback.drawChildDefault(owner, canvas, recyclerView, viewHolder, 0f, dY, actionState, isActive);

            // Replacing this listener ends the chain, so later touches cannot repeat the deletion.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            SwipeActionCallback.setChildrenClickable(owner, recyclerView, true);

            owner.resetPending = false;

            // Only a DeleteActionHandler is expected in swipeHelper, as the cast below requires.
            if(owner.swipeHelper != null)
            {
                // SwipeDeleteDecoration sets contentRect only while RIGHT_VISIBLE. A lift
                // elsewhere on the row therefore deletes nothing.
                if(owner.contentRect != null &&
                        owner.contentRect.contains(event.getX(), event.getY()) &&
                        owner.swipeState == SwipeState.RIGHT_VISIBLE)
                {
                    // The position is -1 when the row is no longer bound, in which case nothing is
                    // removed.
                    int position = viewHolder.getBindingAdapterPosition();

                    DeleteActionHandler handler = (DeleteActionHandler) owner.swipeHelper;

                    if(position >= 0)
                    {
                        AppState dictionary = handler.activity.dictionary;

                        int mode = dictionary.dictionaryMode;

                        if(mode == 1001)
                        {
                            // The row position indexes scratchTable.ids to get the entry id. For
                            // example, row 2 holding id 57 removes entry 57 from both tables.
                            int id = dictionary.scratchTable.ids.get(position);

                            if(id >= 0)
                            {
                                // The entry is removed from the favourites table and from the
                                // scratch table that the result list shows, so the row disappears
                                // without reloading.
                                handler.activity.dictionary.favoriteTable.removeById(id);
                                handler.activity.dictionary.scratchTable.removeById(id);

                                Toast.makeText(handler.activity.getBaseContext(), "\u0627\u06cc\u0646 \u0648\u0627\u0698\u0647 \u0627\u0632 \u0628\u062e\u0634 \u06a9\u0644\u0645\u0627\u062a \u067e\u0631\u06a9\u0627\u0631\u0628\u0631\u062f \u0645\u0646 \u062d\u0630\u0641 \u06af\u0631\u062f\u06cc\u062f.", Toast.LENGTH_SHORT).show();

                                // notifyItemRemoved is followed by a full notifyDataSetChanged,
                                // which rebinds every row.
                                handler.activity.resultsList.getAdapter().notifyItemRemoved(position);
                                handler.activity.resultsList.getAdapter().notifyDataSetChanged();
                            }
                        }
                        else if(mode == 1000)
                        {
                            // The steps are the same as in mode 1001, but against the history
                            // table.
                            int id = dictionary.scratchTable.ids.get(position);

                            if(id >= 0)
                            {
                                handler.activity.dictionary.historyTable.removeById(id);
                                handler.activity.dictionary.scratchTable.removeById(id);

                                Toast.makeText(handler.activity.getBaseContext(), "\u0627\u06cc\u0646 \u0648\u0627\u0698\u0647 \u0627\u0632 \u0628\u062e\u0634 \u062c\u0633\u062a\u062c\u0648\u0647\u0627\u06cc \u0627\u062e\u06cc\u0631 \u062d\u0630\u0641 \u06af\u0631\u062f\u06cc\u062f.", Toast.LENGTH_SHORT).show();

                                handler.activity.resultsList.getAdapter().notifyItemRemoved(position);
                                handler.activity.resultsList.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            // These are reset whether or not anything was deleted. With viewHolder null, the
            // decoration stops drawing the button.
            owner.swipeState = SwipeState.GONE;
            owner.viewHolder = null;
        }

        return false;
    }
}
