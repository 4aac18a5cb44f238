/*
 * Adds no behaviour of its own: both constructors forward to the parent grid, the one-argument
 * form for code and the attribute form for inflation from layout XML.
 */
package org.renvomex.wenote.chat.expression.expressiondetail;

import android.content.Context;
import android.util.AttributeSet;

import org.renvomex.wenote.movies.wstvshowdetail.WsTvshowDetailGridView;

/**
 * Grid that shows all its rows (for a grid inside a scrolling page): the emoji group detail and the
 * movie detail use it. It measures like WsTvshowDetailGridView.
 */
public class DetailGridView extends WsTvshowDetailGridView {
    public DetailGridView(Context context) {
        super(context);
    }

    public DetailGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
