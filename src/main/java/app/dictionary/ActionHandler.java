/*
 * Empty abstract base type; SwipeActionCallback stores one as its swipeHelper.
 */
package app.dictionary;

public abstract class ActionHandler {
}
