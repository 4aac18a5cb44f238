/*
 * Wraps the caller's adapter in FooterViewGridAdapter whenever footers exist, padding the last
 * item row with invisible cells and giving each footer a full row whose first cell holds it in a
 * FullWidthLayout. Dragging runs in onTouchEvent: once startDrag sets mDragging, each move
 * reorders the dragged item into the cell under the finger, and lifting the finger posts endDrag.
 * mOriginalAdapter always stays the caller's adapter, so its counts and positions never include
 * padding or footers.
 */
package org.renvomex.wenote.contacts.fuwuhao.draggridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with footer views below the items (each footer spans the full width) whose items
 * can be reordered by dragging. After a long press the caller calls startDrag(position); moving
 * the finger then moves that item over the others (the adapter, a DragAdapterInterface, is told
 * with reOrder) and lifting it ends the drag. The DragCallback hears startDrag at the start and
 * endDrag once the drag is over; endDrag comes after the click the grid may still report for the
 * lifted finger, so a click handler can tell a drop from a tap by its own drag flag.
 * Footer rows and the blank cells that fill the last item row are not clickable.
 */
public class HeaderFooterGridView extends GridView {

    /**
     * Footers in the order they were added; the index is the footer's row below the items.
     */
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    /**
     * One holder per footer row index, kept so the same FullWidthLayout is returned on every
     * layout and the footer never gets a second parent.
     */
    private final SparseArray<FullWidthLayout> mFooterHolders = new SparseArray<FullWidthLayout>();
    private ListAdapter mOriginalAdapter;
    private FooterViewGridAdapter mWrapAdapter;
    private DragCallback mDragCallback;
    private boolean mDragging;
    /**
     * Index in the caller's adapter of the item under the finger; updated on every reorder so the
     * next move starts from there.
     */
    private int mDragPosition = INVALID_POSITION;
    private int mLastClicked = INVALID_POSITION;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Re-wrapping the current adapter shows the new footer at once; before any adapter is set, the
     * footer just waits in the list.
     */
    public void addFooterView(View v) {
        mFooterViews.add(v);
        if (mOriginalAdapter != null) {
            setAdapter(mOriginalAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        if (adapter != null && !mFooterViews.isEmpty()) {
            mWrapAdapter = new FooterViewGridAdapter(adapter);
            super.setAdapter(mWrapAdapter);
        } else {
            mWrapAdapter = null;
            super.setAdapter(adapter);
        }
    }

    public void setDragCallback(DragCallback callback) {
        mDragCallback = callback;
    }

    /** Starts dragging the item at position (from a long press). */
    public void startDrag(int position) {
        // Blank cells and footers lie beyond the caller's getCount, so they can never be dragged.
        if (mOriginalAdapter == null || position < 0 || position >= mOriginalAdapter.getCount()) {
            return;
        }
        mDragging = true;
        mDragPosition = position;
        // Stops a scrolling parent from taking over the gesture while the item follows the finger.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mDragCallback != null) {
            mDragCallback.startDrag(position);
        }
    }

    /** Notes a click on position; a click while an item is dragged is part of the drop. */
    public void clicked(int position) {
        mLastClicked = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // pointToPosition returns wrapped positions; the check against the caller's count
                // rejects blank and footer cells.
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to != INVALID_POSITION && to < mOriginalAdapter.getCount() && to != mDragPosition) {
                    if (mOriginalAdapter instanceof DragAdapterInterface) {
                        ((DragAdapterInterface) mOriginalAdapter).reOrder(mDragPosition, to);
                    }
                    // Example: dragging item 2 over cell 5 calls reOrder(2, 5) and then tracks 5,
                    // so the next move reorders from 5.
                    mDragPosition = to;
                    // Any other adapter is not refreshed here and must send its own change notice.
                    if (mOriginalAdapter instanceof BaseAdapter) {
                        ((BaseAdapter) mOriginalAdapter).notifyDataSetChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Copied before the reset so the posted runnable still reports where the item
                // ended.
                final int dropped = mDragPosition;
                mDragging = false;
                mDragPosition = INVALID_POSITION;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDragCallback != null) {
                            mDragCallback.endDrag(dropped);
                        }
                    }
                });
                // super.onTouchEvent still gets the lift so the grid can finish its own press and
                // click handling, which is why endDrag is posted after it.
                return super.onTouchEvent(ev);
            default:
                // All other actions are consumed while dragging, so the grid neither scrolls nor
                // starts a new press.
                return true;
        }
    }

    /** Lays the items out as given, then blank cells to the end of the row, then a row per footer. */
    private class FooterViewGridAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        FooterViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Forwards the inner adapter's change notices so the grid lays itself out again after
            // a reorder; every wrap registers its own observer.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int columns() {
            // getNumColumns can be zero or negative before the first layout, and falling back to 1
            // keeps the divisions below from failing.
            int n = getNumColumns();
            return n > 0 ? n : 1;
        }

        private int paddedItemCount() {
            int count = mAdapter.getCount();
            int cols = columns();
            // Rounds the count up to whole rows: 7 items in 3 columns give 9 cells, the last two
            // blank, and 0 items give 0.
            return ((count + cols - 1) / cols) * cols;
        }

        @Override
        public int getCount() {
            // Each footer takes a full row of cells, so 7 items, 3 columns and 1 footer give 12
            // positions.
            return paddedItemCount() + mFooterViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reporting blank and footer cells as disabled is what keeps them from being clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // One extra type is for blank cells; footers report IGNORE_ITEM_VIEW_TYPE, so their
            // views are never recycled into other cells.
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            if (position < paddedItemCount()) {
                // Blank cells take the first type number after the inner adapter's own types.
                return mAdapter.getViewTypeCount();
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = mAdapter.getCount();
            if (position < count) {
                return mAdapter.getView(position, convertView, parent);
            }
            int padded = paddedItemCount();
            if (position < padded) {
                View blank = convertView != null ? convertView : new View(getContext());
                // A blank cell copies the first child's height so the padded row lines up; before
                // any child exists its height is 0.
                int h = count > 0 && getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
                blank.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                blank.setVisibility(View.INVISIBLE);
                return blank;
            }
            // Example: with 9 padded cells and 3 columns, position 10 is footer row 0, column 1,
            // which gets a spacer.
            int row = (position - padded) / columns();
            int col = (position - padded) % columns();
            View footer = mFooterViews.get(row);
            if (col == 0) {
                // One holder per footer, handed out again on every layout (as list headers are).
                FullWidthLayout holder = mFooterHolders.get(row);
                if (holder == null) {
                    holder = new FullWidthLayout(getContext());
                    // A view can have only one parent, so the footer is detached from any earlier
                    // one first.
                    if (footer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) footer.getParent()).removeView(footer);
                    }
                    holder.addView(footer);
                    mFooterHolders.put(row, holder);
                }
                return holder;
            }
            // The other cells of a footer row only keep the row as high as the footer.
            View spacer = new View(getContext());
            spacer.setVisibility(View.INVISIBLE);
            // getMeasuredHeight stays 0 until the footer has been measured once.
            spacer.setMinimumHeight(footer.getMeasuredHeight());
            return spacer;
        }
    }

    /** Holds a footer and measures it across the whole grid, not just its first column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width, so the footer spans every column although its cell is
            // one column wide.
            int width = HeaderFooterGridView.this.getMeasuredWidth()
                    - HeaderFooterGridView.this.getPaddingLeft() - HeaderFooterGridView.this.getPaddingRight();
            // Before the grid has been measured its width is 0, so the incoming spec is used
            // instead.
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
