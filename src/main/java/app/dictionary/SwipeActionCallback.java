/*
 * ItemTouchHelper callback that lets list rows swipe only to the left and keeps its swipe state in
 * public fields that other classes can read and set. While the state is GONE, each swipe draw
 * installs a new SwipeStartTouchListener on the RecyclerView and draws the row normally. In any
 * other state, the row is drawn by the base class, and RIGHT_VISIBLE holds it at least 300 pixels
 * to the left. The static helpers let other classes toggle row clickability and reach the base
 * draw directly.
 */
package app.dictionary;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeActionCallback extends ItemTouchHelper.Callback {

    /**
     * While this is true, convertToAbsoluteDirection returns 0. The flag stays set across calls
     * until swipeState is GONE.
     */
    public boolean resetPending = false;

    public SwipeState swipeState = SwipeState.GONE;
    public RectF contentRect = null;
    public RecyclerView.ViewHolder viewHolder = null;
    public ActionHandler swipeHelper = null;

    /**
     * Affects only the child views currently attached to the list.
     */
    public static void setChildrenClickable(SwipeActionCallback swipeActionCallback, RecyclerView recyclerView, boolean clickable) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setClickable(clickable);
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Drawing is adjusted only while swiping. Other states reach the base draw only
        // through the GONE check below.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Once the state is not GONE, the row is drawn directly and no new touch listener is
            // installed.
            if (this.swipeState != SwipeState.GONE) {
                if (this.swipeState == SwipeState.RIGHT_VISIBLE)
                    dX = Math.min(dX, -300.0f);
                super.onChildDraw(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
            } else {
                // Every swipe frame drawn while GONE replaces the list's touch listener with a new
                // one that carries this frame's offsets and arguments.
                recyclerView.setOnTouchListener(new SwipeStartTouchListener(
                        this, dX, canvas, recyclerView, holder, dY, actionState, isCurrentlyActive));
            }
        }
        // Covers non-swipe states as well as the GONE swipe case, so both get the unchanged base
        // draw.
        if (this.swipeState == SwipeState.GONE)
            super.onChildDraw(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        // Stores the most recently drawn holder for other classes to read.
        this.viewHolder = holder;
    }

    // Maps relative direction flags to absolute ones; while the flag is set, one call is consumed and returns 0.
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // For example, with the state RIGHT_VISIBLE, every call returns 0 and the flag stays true;
        // the first call after the state turns GONE still returns 0 but clears the flag.
        if (this.resetPending) {
            this.resetPending = this.swipeState != SwipeState.GONE;
            return 0;
        }
        // Worked values: with layout direction 0, flag 0x10 becomes 0x4 and 0x20 becomes 0x8. With
        // direction 1, 0x10 becomes 0x8 and 0x20 becomes 0x4, so the two bits are mirrored.
        int relativeFlags = flags & 0x303030;
        if (relativeFlags != 0) {
            int rest = flags & ~relativeFlags;
            int shifted;
            if (layoutDirection == 0) {
                shifted = relativeFlags >> 2;
            } else {
                int moved = relativeFlags >> 1;
                rest |= ~0x303030 & moved;
                shifted = (moved & 0x303030) >> 2;
            }
            flags = rest | shifted;
        }
        return flags;
    }


    // Rows swipe to the left only; they never move and a swipe removes nothing by itself.
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // Returning false rejects every drag onto another row.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    /**
     * The handler is only stored here and is never called by this class.
     */
    public SwipeActionCallback(ActionHandler swipeHelper) {
        this.swipeHelper = swipeHelper;
    }

    // Draws the child with the base class implementation.
    public static void drawChildDefault(SwipeActionCallback swipeActionCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Lets other classes reach the base draw, bypassing the overridden onChildDraw.
        swipeActionCallback.superDrawChild(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Private bridge to super.onChildDraw, because a static method cannot call super itself.
     */
    private void superDrawChild(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
    }

}
