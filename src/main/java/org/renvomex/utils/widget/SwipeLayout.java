package org.renvomex.utils.widget;

public class SwipeLayout extends android.widget.FrameLayout {
public SwipeLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
public interface OnSwipeStateChangeListener {}
}
