/*
 * Click listener that ignores every click; its activity argument is not kept.
 */
package app.dictionary;

import android.view.View;

import ir.qualevel.atlasprime2.MainActivity;

public class NoOpClickListener implements View.OnClickListener
{
    public NoOpClickListener(MainActivity activity) { }

    @Override
    public void onClick(View v) { }
}
