/*
 * Fills only the right and top margins, which HighLight's layout turns into the tip's position.
 */
package com.ixvera.lightguideviewlib.position;

import android.graphics.RectF;

import com.ixvera.lightguideviewlib.HighLight;

/** Puts the tip below the highlighted view, aligned with its right edge. */
public class OnBottomPosCallback extends OnBaseCallback {

    public OnBottomPosCallback() {
    }

    public OnBottomPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // Passing the view's right gap on unchanged lines the tip's right edge up with the view's.
        marginInfo.rightMargin = rightMargin;
        // Example: top 200, height 100 and offset 20 give topMargin 320, which is 20 px below the
        // view's bottom edge.
        marginInfo.topMargin = rectF.top + rectF.height() + offset;
    }
}
