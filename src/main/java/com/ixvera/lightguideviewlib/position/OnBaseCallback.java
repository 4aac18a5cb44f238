/*
 * Holds the one setting the placement subclasses share; each subclass sets only the MarginInfo
 * sides it uses and leaves the rest unset.
 */
package com.ixvera.lightguideviewlib.position;

import android.graphics.RectF;

import com.ixvera.lightguideviewlib.HighLight;

/**
 * Base of the tip placements: offset is the gap in pixels between the highlighted view and its
 * tip.
 */
public abstract class OnBaseCallback implements HighLight.OnPosCallback {

    protected float offset;

    /**
     * Leaves offset at 0, so the tip touches the highlighted view.
     */
    public OnBaseCallback() {
    }

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    public abstract void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
