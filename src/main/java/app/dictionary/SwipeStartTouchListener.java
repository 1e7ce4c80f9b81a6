/*
 * First stage of the swipe-to-delete touch chain, holding the drawing arguments of one swipe
 * frame. When the finger lifts or the gesture is cancelled, it flags a pending reset. If the row
 * was dragged more than 300 pixels left, it also marks the right side visible. While the swipe
 * state is anything but GONE, it then installs SwipeDownTouchListener and makes the rows
 * unclickable.
 */
package app.dictionary;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeStartTouchListener implements View.OnTouchListener
{
    public final SwipeActionCallback owner;

    public final float dX;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dY;
    public final int actionState;
    public final boolean isActive;

    public SwipeStartTouchListener(SwipeActionCallback owner, float dX, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isActive) {

        this.owner = owner;
        this.dX = dX;

        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isActive = isActive;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // resetPending is true only for up and cancel events. Every other action, including moves,
        // sets it back to false.
        owner.resetPending = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;

        if (owner.resetPending) {
            // dX is negative for a leftward drag: -320 opens the button, while -200 does not.
            if (dX < -300f) {
                owner.swipeState = SwipeState.RIGHT_VISIBLE;
            }

            // This tests the state as it stands, which may have been set by this drag or an
            // earlier one.
            if (owner.swipeState != SwipeState.GONE) {

                recyclerView.setOnTouchListener(new SwipeDownTouchListener(owner, canvas, recyclerView, viewHolder,
                        dX, dY, actionState, isActive));

                SwipeActionCallback.setChildrenClickable(owner, recyclerView, false);
            }
        }

        return false;
    }
}
