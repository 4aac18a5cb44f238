/*
 * Draws a highlight as a circle centred on the target rectangle, using the caller's canvas and
 * paint.
 */
package com.ixvera.lightguideviewlib.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvera.lightguideviewlib.HighLight;

public class CircleLightShape implements HighLight.LightShape {

    @Override
    public void shape(HighLight.ViewPosInfo viewPosInfo, Canvas canvas, Paint paint) {
        RectF rectF = viewPosInfo.rectF;
        float wCenter = rectF.left + rectF.width() / 2;
        float hCenter = rectF.top + rectF.height() / 2;
        // The radius is half the longer side, so a 100x40 rectangle gets radius 50.
        float radius = Math.max(rectF.width(), rectF.height()) / 2.0f;
        canvas.drawCircle(wCenter, hCenter, radius, paint);
    }
}
