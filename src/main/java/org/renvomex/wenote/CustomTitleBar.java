/*
 * Builds a fixed-height bar from four child views created in code, sized from the display density.
 * It fills them from layout attributes when present and sends clicks to one listener. The setters
 * only change the text, colour or visibility of those children. The back button draws itself with
 * a stateful chevron that turns grey when the button's view state is not enabled.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of the screens: a back button at the left, the title in the middle and at the
 * right a text button and an image button. Both right buttons report onRightClickListener, the
 * back button onLeftClickListener. The child views are built in code; the title, right text and
 * right image can also come from the optional layout attributes ctb_title_text, ctb_right_text
 * and ctb_right_image.
 */
public class CustomTitleBar extends RelativeLayout {

    /**
     * Public, so screens can change the child views directly beyond the setters below.
     */
    public ImageView mLeftImageView;
    public TextView mTitleTextView;
    public TextView mRightTextView;
    public ImageView mRightImageView;

    /**
     * While null, every click is ignored.
     */
    private TitleBarClickListener mListener;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels. At density 3 the bar is 144 px high and the padding is 36 px.
        int barHeight = (int) (48 * density);
        int pad = (int) (12 * density);
        setBackgroundColor(Color.rgb(0xF7, 0xF7, 0xF7));
        setMinimumHeight(barHeight);

        mLeftImageView = new ImageView(context);
        // The chevron reports a 20 dp size, and CENTER draws it at that size without scaling.
        mLeftImageView.setImageDrawable(new BackArrowDrawable(density));
        mLeftImageView.setScaleType(ImageView.ScaleType.CENTER);
        mLeftImageView.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(mLeftImageView, lp);

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleTextView.setTextColor(Color.rgb(0x22, 0x22, 0x22));
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(CENTER_IN_PARENT);
        // The margins keep the centred title 60 dp away from each edge. That is wider than the
        // back button (20 dp plus 24 dp of padding) and the 48 dp image button.
        lp.leftMargin = barHeight + pad;
        lp.rightMargin = barHeight + pad;
        addView(mTitleTextView, lp);

        mRightImageView = new ImageView(context);
        mRightImageView.setImageResource(R.drawable.fwh_more);
        mRightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Padding of 12 dp on each side of the 48 dp square leaves 24 dp for the icon.
        mRightImageView.setPadding(pad, pad, pad, pad);
        // Hidden until a ctb_right_image attribute or setRightImageVisible shows it.
        mRightImageView.setVisibility(View.GONE);
        lp = new LayoutParams(barHeight, barHeight);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mRightImageView, lp);

        mRightTextView = new TextView(context);
        mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRightTextView.setTextColor(ConstantClassField.PNGreen);
        mRightTextView.setGravity(Gravity.CENTER);
        mRightTextView.setPadding(pad, 0, pad, 0);
        // Shares ALIGN_PARENT_RIGHT with the image button, so the two overlap. The text, added
        // later, is drawn on top and receives touches first; both report the same click.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mRightTextView, lp);

        // attrs is null when the bar is built in code, and then only the defaults apply.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
            String title = a.getString(R.styleable.CustomTitleBar_ctb_title_text);
            if (title != null) {
                mTitleTextView.setText(title);
            }
            String right = a.getString(R.styleable.CustomTitleBar_ctb_right_text);
            if (right != null) {
                mRightTextView.setText(right);
            }
            // A value of 0 means the attribute is absent, so the default icon stays hidden.
            int image = a.getResourceId(R.styleable.CustomTitleBar_ctb_right_image, 0);
            if (image != 0) {
                mRightImageView.setImageResource(image);
                mRightImageView.setVisibility(View.VISIBLE);
            }
            // Hands the TypedArray back to the framework; it must not be read after this.
            a.recycle();
        }

        mLeftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLeftClickListener();
                }
            }
        });
        // One listener shared by both right buttons, so they behave the same.
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClickListener();
                }
            }
        };
        mRightTextView.setOnClickListener(right);
        mRightImageView.setOnClickListener(right);
    }

    public void setOnTitleBarClickListener(TitleBarClickListener listener) {
        this.mListener = listener;
    }

    public void setTitleText(String text) {
        mTitleTextView.setText(text);
    }

    public void setRightText(String text) {
        mRightTextView.setText(text);
    }

    public void setRightTextColor(int color) {
        mRightTextView.setTextColor(color);
    }

    /** Shows or hides the right text button; hidden it takes no clicks. */
    public void setRightTextVisible(boolean visible) {
        mRightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the right image button; hidden it takes no clicks. */
    public void setRightImageVisible(boolean visible) {
        mRightImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface TitleBarClickListener {
        void onLeftClickListener();

        void onRightClickListener();
    }

    /** A "<" chevron, the back sign of the left button (grey while the button is disabled). */
    private static class BackArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;
        /**
         * Mirrors state_enabled from the hosting view; it starts true until the first state
         * arrives.
         */
        private boolean enabled = true;

        BackArrowDrawable(float density) {
            size = (int) (20 * density);
            paint.setStyle(Paint.Style.STROKE);
            // Round caps and joins give the two strokes soft ends and a rounded tip.
            paint.setStrokeWidth(2.5f * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            android.graphics.Rect b = getBounds();
            float w = b.width(), h = b.height();
            // The colour is chosen on every draw, so a state change only needs a redraw.
            paint.setColor(enabled ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xBB, 0xBB, 0xBB));
            Path p = new Path();
            // Points are fractions of the bounds: the arms end at 65% of the width, the tip is at
            // 30%. In a 60×60 box the path runs (39,9) → (18,30) → (39,51).
            p.moveTo(b.left + w * 0.65f, b.top + h * 0.15f);
            p.lineTo(b.left + w * 0.3f, b.top + h * 0.5f);
            p.lineTo(b.left + w * 0.65f, b.top + h * 0.85f);
            canvas.drawPath(p, paint);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view forward its state sets to onStateChange.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            boolean e = false;
            // A missing state_enabled in the set means disabled.
            for (int s : state) {
                if (s == android.R.attr.state_enabled) {
                    e = true;
                }
            }
            if (e != enabled) {
                enabled = e;
                invalidateSelf();
                // Returns true only on a real change, after requesting a redraw.
                return true;
            }
            return false;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the strokes are painted, so the rest of the bounds stay see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
