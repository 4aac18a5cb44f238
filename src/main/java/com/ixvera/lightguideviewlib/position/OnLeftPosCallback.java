/*
 * Fills only a right and a top margin for the tip.
 */
package com.ixvera.lightguideviewlib.position;

import android.graphics.RectF;

import com.ixvera.lightguideviewlib.HighLight;

/** Puts the tip to the left of the highlighted view, level with its top. */
public class OnLeftPosCallback extends OnBaseCallback {

    public OnLeftPosCallback() {
    }

    public OnLeftPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // The right gap plus the view's width is the distance from the view's left edge to the
        // overlay's right edge. Example: overlay 1080 wide, view from 400 to 600, offset 10: 480 +
        // 200 + 10 = 690, so the tip ends at x 390.
        marginInfo.rightMargin = rightMargin + rectF.width() + offset;
        marginInfo.topMargin = rectF.top;
    }
}
