/*
 * Fills a left and a top margin for the tip; layout gives leftMargin priority over any right
 * margin.
 */
package com.ixvera.lightguideviewlib.position;

import android.graphics.RectF;

import com.ixvera.lightguideviewlib.HighLight;

/** Puts the tip to the right of the highlighted view, level with its top. */
public class OnRightPosCallback extends OnBaseCallback {

    public OnRightPosCallback() {
    }

    public OnRightPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        // Example: view right edge 600 and offset 10 put the tip's left edge at 610.
        marginInfo.leftMargin = rectF.right + offset;
        marginInfo.topMargin = rectF.top;
    }
}
