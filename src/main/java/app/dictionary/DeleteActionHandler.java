/*
 * Holds the main activity so the swipe-to-delete code can reach its dictionary tables and result
 * list.
 */
package app.dictionary;

import ir.qualevel.atlasprime2.MainActivity;

public class DeleteActionHandler extends ActionHandler
{
    public final MainActivity activity;

    public DeleteActionHandler(MainActivity activity) { this.activity = activity; }
}
