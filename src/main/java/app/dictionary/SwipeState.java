package app.dictionary;

/**
 * Whether a swiped row shows its delete button.
 */
public enum SwipeState {
    /**
     * The row shows no delete button.
     */
    GONE,
    /**
     * The row shows its delete button.
     */
    RIGHT_VISIBLE
}
