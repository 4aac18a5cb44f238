/*
 * Draws the highlight as the target rectangle itself, with corners rounded by a 6-pixel radius on
 * both axes.
 */
package com.ixvera.lightguideviewlib.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvera.lightguideviewlib.HighLight;

public class RectLightShape implements HighLight.LightShape {
    @Override
    public void shape(HighLight.ViewPosInfo viewPosInfo, Canvas canvas, Paint paint) {
        canvas.drawRoundRect(viewPosInfo.rectF,6f,6f,paint);
    }
}
