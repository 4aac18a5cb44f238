package org.renvomex.wenote.contacts;

public class SideBar extends android.view.View {
public SideBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
public interface OnTouchingLetterChangedListener {}
}
