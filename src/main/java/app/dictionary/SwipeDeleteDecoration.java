/*
 * Draws a red DELETE button at the right edge of the row that SwipeActionCallback is tracking, but
 * only in dictionary modes 1000 and 1001. Each draw clears the callback's contentRect and sets it
 * to the button's rectangle only while the swipe state is RIGHT_VISIBLE. SwipeReleaseTouchListener
 * tests finger-up points against that rectangle.
 */
package app.dictionary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.qualevel.atlasprime2.MainActivity;

public class SwipeDeleteDecoration extends RecyclerView.ItemDecoration
{
    public final MainActivity activity;

    public final SwipeActionCallback swipeCallback;

    public SwipeDeleteDecoration(MainActivity activity, SwipeActionCallback swipeCallback)
    {
        this.activity = activity;

        this.swipeCallback = swipeCallback;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state)
    {
        // Draw the delete button only in the two lists whose words can be deleted
        int mode = activity.dictionary.dictionaryMode;

        if(mode != 1001 && mode != 1000) return;

        // No row is being swiped, so nothing is drawn.
        if(swipeCallback.viewHolder == null) return;

        View itemView = swipeCallback.viewHolder.itemView;

        Paint paint = new Paint();

        // The button is 280 pixels wide and as tall as the row.
        RectF rect = new RectF(itemView.getRight() - 280f, itemView.getTop(), itemView.getRight(), itemView.getBottom());

        paint.setColor(Color.RED);
        canvas.drawRoundRect(rect, 16f, 16f, paint);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(50f);
        float width = paint.measureText("DELETE");
        // The text is centred horizontally by its measured width. Adding 25, half the text size,
        // moves the baseline down so the text sits near the vertical centre.
        canvas.drawText("DELETE", rect.centerX() - width / 2, rect.centerY() + 25, paint);

        // Keep the button area only when the right side is visible
        swipeCallback.contentRect = null;

        if(swipeCallback.swipeState == SwipeState.RIGHT_VISIBLE)
        {
            swipeCallback.contentRect = rect;
        }
    }
}
