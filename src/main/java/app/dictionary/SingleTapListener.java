/*
 * Reports every single tap up as handled, which is what makes RecyclerItemClickListener fire. Long
 * presses are ignored.
 */
package app.dictionary;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleTapListener extends GestureDetector.SimpleOnGestureListener
{
    public SingleTapListener(RecyclerItemClickListener listener) { }

    @Override
    public void onLongPress(MotionEvent event)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        return true;
    }
}
