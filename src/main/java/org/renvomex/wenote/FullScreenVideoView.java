package org.renvomex.wenote;

public class FullScreenVideoView extends android.widget.VideoView {
public FullScreenVideoView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
