package org.renvomex.utils;

public class SegmentControl extends android.view.View {
public SegmentControl(android.content.Context c, android.util.AttributeSet a){super(c,a);}
public interface OnSegmentControlClickListener {}
}
