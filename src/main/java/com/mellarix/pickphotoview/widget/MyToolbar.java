/*
 * Builds its children in code: two square tap areas pinned left and right, each holding a centred
 * icon at half their size, and a single-line title centred in the bar. Callers fill the bar
 * through the setters after construction. setIconColor tints both icons and the title together.
 * The right area stays hidden until setRightIcon gives it an image.
 */
package com.mellarix.pickphotoview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The picker's title bar: a left icon (open the album list / back), the current directory name in
 * the middle and a right icon (close).
 */
public class MyToolbar extends RelativeLayout {

    private final FrameLayout leftLayout;
    private final FrameLayout rightLayout;
    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private final TextView photoDirName;
    /**
     * Starts white and is applied to the title text at construction; the icons get a tint only
     * once setIconColor is called.
     */
    private int iconColor = Color.WHITE;

    public MyToolbar(Context context) {
        this(context, null);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One 48dp unit in pixels sets both the minimum bar height and the size of each tap area;
        // at density 2 that gives 96px areas with 48px icons.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(size);

        leftLayout = new FrameLayout(context);
        leftIcon = new ImageView(context);
        leftLayout.addView(leftIcon, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftLayout, lp);

        photoDirName = new TextView(context);
        photoDirName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        photoDirName.setSingleLine(true);
        photoDirName.setTextColor(iconColor);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(CENTER_IN_PARENT);
        addView(photoDirName, tp);

        rightLayout = new FrameLayout(context);
        rightIcon = new ImageView(context);
        rightLayout.addView(rightIcon, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        LayoutParams rp = new LayoutParams(size, size);
        rp.addRule(ALIGN_PARENT_RIGHT);
        rp.addRule(CENTER_VERTICAL);
        addView(rightLayout, rp);
        // Hidden by default so a bar without a right icon shows no empty tap area; setRightIcon
        // makes it visible.
        rightLayout.setVisibility(View.GONE);
    }

    public void setIconColor(int color) {
        iconColor = color;
        // SRC_IN keeps each icon's shape and paints it in the given colour.
        leftIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        rightIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        photoDirName.setTextColor(color);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightLayout.setVisibility(View.VISIBLE);
    }

    public void setPhotoDirName(String name) {
        photoDirName.setText(name);
    }

    public void setLeftLayoutOnClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutOnClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    /**
     * Passes the state on to the two tap areas, which carry the click listeners, so disabling the
     * bar also disables its buttons.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        leftLayout.setEnabled(enabled);
        rightLayout.setEnabled(enabled);
    }
}
