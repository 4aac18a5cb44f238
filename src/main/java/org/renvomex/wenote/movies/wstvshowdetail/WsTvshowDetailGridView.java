/*
 * Measures the grid with an AT_MOST height far larger than any screen, so it lays out every row
 * and reports their full height instead of scrolling inside the page that holds it.
 */
package org.renvomex.wenote.movies.wstvshowdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The episodes' grid inside the show's scrolling page: as tall as all its rows. */
public class WsTvshowDetailGridView extends GridView {
    public WsTvshowDetailGridView(Context context) {
        super(context);
    }

    public WsTvshowDetailGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because a MeasureSpec keeps its mode in the top two bits; the size
        // must fit in the remaining 30.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
