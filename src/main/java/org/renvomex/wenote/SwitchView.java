package org.renvomex.wenote;

public class SwitchView extends android.view.View {
public SwitchView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
public interface OnStateChangedListener {}
}
