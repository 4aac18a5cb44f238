/*
 * Holds the picker's settings as a plain Serializable bean with defaults, filled by the caller and
 * read by every picker screen. PickPreferences also stores it as JSON through Gson, which writes
 * and reads these private fields by name, so renaming a field loses its stored value.
 */
package com.mellarix.pickphotoview.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * The picker's settings, passed in with the extra "intent_pick_Data": how many items may be
 * picked, the grid's column count, whether the first cell opens the camera, and the toolbar and
 * status bar colours.
 */
public class PickData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maximum number of items in a selection; the grid and the preview refuse a tick beyond it.
     * Defaults to 9.
     */
    private int pickPhotoSize = 9;
    /**
     * Grid columns; also the divisor for the cell width and the gap split, so it must be at least
     * 1.
     */
    private int spanCount = 4;
    private boolean showCamera = true;
    /**
     * Colours are packed ARGB ints as Color produces them.
     */
    private int toolbarColor = Color.parseColor("#393A3F");
    private int toolbarIconColor = Color.WHITE;
    private int statusBarColor = Color.parseColor("#393A3F");
    private boolean lightStatusBar = false;

    public int getPickPhotoSize() {
        return pickPhotoSize;
    }

    public void setPickPhotoSize(int pickPhotoSize) {
        this.pickPhotoSize = pickPhotoSize;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public int getToolbarIconColor() {
        return toolbarIconColor;
    }

    public void setToolbarIconColor(int toolbarIconColor) {
        this.toolbarIconColor = toolbarIconColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public boolean isLightStatusBar() {
        return lightStatusBar;
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }
}
