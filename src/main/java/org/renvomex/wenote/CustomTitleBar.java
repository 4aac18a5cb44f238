package org.renvomex.wenote;

public class CustomTitleBar extends android.widget.RelativeLayout {
public CustomTitleBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
public interface TitleBarClickListener {}
}
