package org.renvomex.wenote.meinfo.headicon;

public class ZoomImageView extends android.widget.ImageView {
public ZoomImageView(android.content.Context c){super(c);}
}
