package org.renvomex.wenote.meinfo.headicon;

public class RoundCornerImageView extends android.widget.ImageView {
public RoundCornerImageView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
