/*
 * Clips every draw of the ImageView to a rounded rectangle over the view's whole box. The path is
 * rebuilt on each draw, so size changes need no extra handling.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (avatars, covers).
 */
public class RoundCornerImageView extends ImageView {

    /**
     * The path and rect are reused across draws so that onDraw does not allocate.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The radius is 5 dp in pixels, for example 10 px at density 2. It is fixed here and not
        // read from attributes.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A view with no size yet (before layout) is drawn without clipping, since its rectangle
        // would be empty.
        if (w > 0 && h > 0) {
            clipPath.reset();
            rect.set(0, 0, w, h);
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // save and restore confine the clip to this view's own drawing.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
