/*
 * A ViewPager whose touch handling can be switched off. While disable_touch_event is true, both
 * touch callbacks return false without reaching ViewPager. Otherwise an IllegalArgumentException
 * from ViewPager's handling is printed and the event is reported as not handled instead of being
 * thrown.
 */
package org.renvomex.wenote.chat.imagebrower;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	private static final String TAG = "HackyViewPager";
	/**
	 * ImageDetailFragment.download_msgblobsmall sets this to true while a thumbnail download is
	 * shown.
	 */
	public boolean disable_touch_event = false;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean still_handled = false;
		if (!disable_touch_event){
			try {
				still_handled = super.onTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		return still_handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bool_value = false;
		if (!disable_touch_event){
			try {
				bool_value = super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		return bool_value;
	}
}
