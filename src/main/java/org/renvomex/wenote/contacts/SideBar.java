/*
 * Splits its height into equal cells, one per entry of letters, and draws each letter centred in
 * its cell. dispatchTouchEvent turns the touch y into a cell index, which becomes both the
 * highlighted entry (choose) and the letter sent to the listener and the dialog; onDraw reads
 * choose to colour that letter. Call setTextView before the first touch if a dialog is wanted.
 */
package org.renvomex.wenote.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A to Z index bar at the right of a contact list. Touching or sliding over a letter
 * highlights it, shows it in the dialog TextView (if one was set) and reports it to the
 * listener; lifting the finger hides the dialog again.
 */
public class SideBar extends View {

    public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into letters of the highlighted entry; -1 means none, which is the state after every
     * lift or cancel.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The TextView that shows the touched letter in large type while the finger is down. */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Narrow by default: wide enough for one letter.
        float density = getResources().getDisplayMetrics().density;
        int wanted = (int) (30 * density);
        int width = resolveSize(wanted, widthMeasureSpec);
        // Under AT_MOST or UNSPECIFIED the width is capped at 30dp; only an exact size from the
        // layout can make the bar wider.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width, wanted);
        }
        // Asks for 16dp per entry, 432dp for the 27 entries, which the parent may shrink.
        int height = resolveSize((int) (letters.length * 16 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0) {
            return;
        }
        // Integer cell height: a bar 540 px tall gives 20 px per entry, and any remainder is left
        // blank at the bottom.
        int singleHeight = height / letters.length;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < letters.length; i++) {
            // Reset each time so the highlight colour and fake bold of the chosen entry do not
            // carry over to the next one.
            paint.reset();
            paint.setColor(Color.rgb(0x55, 0x55, 0x55));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // At density 2 with 20 px cells the size is min(24, 16) = 16 px, so the text never
            // overflows a short cell.
            paint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Proportional index: y = 100 on a 540 px bar gives 100 / 540 * 27 = 5, the letter F; y
        // past the bottom gives 27 or more and is ignored below.
        final int c = getHeight() > 0 ? (int) (y / getHeight() * letters.length) : -1;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundDrawable(new ColorDrawable(0x22000000));
                // The listener and dialog are told only when the finger enters a new entry, not on
                // every move within one.
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the whole gesture stays with the bar.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
