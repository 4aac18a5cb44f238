package org.renvomex.wenote.setting.pickerview;

public class LoopView extends android.view.View {
public LoopView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
