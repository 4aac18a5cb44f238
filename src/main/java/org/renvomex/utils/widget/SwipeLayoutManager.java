/*
 * Holds the single SwipeLayout that is open, shared through an instance created when the class
 * loads. A row registers itself when its content reaches the open position and clears the entry
 * when it reaches 0. closeCurrentLayout only starts a slide, so the entry stays set, and other
 * rows stay blocked, until that slide ends.
 */
package org.renvomex.utils.widget;

/**
 * Keeps track of the one SwipeLayout whose menu is open, so that only one row of a list is open
 * at a time.
 */
public class SwipeLayoutManager {

    private static SwipeLayoutManager mInstance = new SwipeLayoutManager();

    private SwipeLayout currentLayout;

    private SwipeLayoutManager() {
    }

    public static SwipeLayoutManager getInstance() {
        return mInstance;
    }

    public void setSwipeLayout(SwipeLayout layout) {
        this.currentLayout = layout;
    }

    /** Forgets the open row (without closing it). */
    public void clearCurrentLayout() {
        currentLayout = null;
    }

    /** Closes the open row, if any. */
    public void closeCurrentLayout() {
        if (currentLayout != null) {
            // The entry is not cleared here; the closing row clears it when its slide reaches 0.
            currentLayout.close();
        }
    }

    /**
     * Whether swipeLayout may be swiped: yes when no row is open or it is the open one itself.
     */
    public boolean isShouldSwipe(SwipeLayout swipeLayout) {
        if (currentLayout == null) {
            return true;
        }
        return currentLayout == swipeLayout;
    }
}
