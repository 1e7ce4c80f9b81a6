/*
 * Second stage of the swipe-to-delete touch chain. It is installed on the RecyclerView once a row
 * is left open and waits for the next finger down. It then replaces itself with
 * SwipeReleaseTouchListener and passes on the swipe's drawing arguments. It never consumes events,
 * so the RecyclerView still receives them.
 */
package app.dictionary;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeDownTouchListener implements View.OnTouchListener
{
    public final SwipeActionCallback owner;

    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dX;
    public final float dY;
    public final int actionState;
    public final boolean isActive;

    public SwipeDownTouchListener(SwipeActionCallback owner, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isActive) {
        this.owner = owner;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dX = dX;
        this.dY = dY;
        this.actionState = actionState;
        this.isActive = isActive;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // dX is not passed on, because the release stage redraws the row at zero horizontal
            // offset.
            recyclerView.setOnTouchListener(new SwipeReleaseTouchListener(owner, canvas, recyclerView, viewHolder,
                    dY, actionState, isActive));
        }

        return false;
    }
}
