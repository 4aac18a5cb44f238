package org.renvomex.utils;

public class GifView extends android.view.View {
public GifView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
