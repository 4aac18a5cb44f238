/*
 * Stand-in for com.handmark.pulltorefresh.library (not served by any registry here): a ListView
 * wrapped by PullToRefreshBase (pull down / pull up to refresh). getRefreshableView() is the
 * inner ListView; placed in XML layouts, so it has the (Context, AttributeSet) constructor.
 * Like the library, the list's first row (position 0) is the pull header, which can't be selected,
 * so the callers' item positions start at 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context);
		setMode(mode);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attrs are ignored, so XML list attributes such as divider or selector never reach
		// the inner list; the library passes them on.
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		lv.addHeaderView(header, null, false);
		return lv;
	}
}
