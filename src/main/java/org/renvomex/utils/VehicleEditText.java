/*
 * A plate entry field that replaces the system keyboard with one built from TextViews. Gaining
 * focus adds a vertical LinearLayout to the container from setKeyboardContainerLayout and fills it
 * with keys; losing focus, or the done key, removes it again. The key set depends only on whether
 * the text is empty: onTextChanged rebuilds the keys when that changes, and mProvinceMode records
 * which set is shown. A null mKeyboard means no keyboard is on screen, and onTouchEvent uses that
 * to reopen one on a tap while the field is already focused. setKeyboardContainerLayout must be
 * called before focus arrives, or no keyboard appears.
 */
package org.renvomex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvomex.wenote.R;

/**
 * An EditText for a vehicle licence plate with its own on-screen keyboard instead of the system
 * one. While it has focus the keyboard sits at the bottom of the container given with
 * setKeyboardContainerLayout: with an empty field it offers the province abbreviations, after
 * that the letters (no I, no O) and digits; it has a delete key and a done key (which drops the
 * focus). A plate has at most 8 characters.
 */
public class VehicleEditText extends EditText {

    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    /**
     * 34 keys laid out ten to a row by buildKeys, so four rows of 10, 10, 10 and 4.
     */
    private static final String LETTERS_DIGITS = "1234567890QWERTYUPASDFGHJKLZXCVBNM";
    /**
     * Enforced by the LengthFilter set in the constructor, which also cuts pasted text.
     */
    private static final int MAX_LENGTH = 8;

    private LinearLayout mContainer;
    private LinearLayout mKeyboard;
    /**
     * Compared in onTextChanged with whether the text is empty, so the keys are rebuilt only when
     * the field turns empty or non-empty.
     */
    private boolean mProvinceMode;

    public VehicleEditText(Context context) {
        this(context, null);
    }

    public VehicleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AllCaps upper-cases whatever is typed or pasted, and LengthFilter caps it at MAX_LENGTH;
        // both also apply to insert(), so a key press on a full field adds nothing.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH), new InputFilter.AllCaps() });
        setSingleLine(true);
    }

    /** The layout the keyboard is added to (at its bottom) while this field has focus. */
    public void setKeyboardContainerLayout(LinearLayout container) {
        mContainer = container;
    }

    /** Keeps the system keyboard away from this field and closes the plate keyboard. */
    public void hide_SoftInputMethod() {
        // Stops focus from opening the system keyboard; the hide call below closes one that is
        // already showing.
        setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        hideKeyboard();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Every gain of focus builds the keys fresh; a loss removes the keyboard view from the
        // container.
        if (focused) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = super.onTouchEvent(event);
        // Reopens the keyboard when the field is focused but has none, as after
        // hide_SoftInputMethod; focus is not gained again in that case, so onFocusChanged would
        // not reopen it.
        if (event.getAction() == MotionEvent.ACTION_UP && hasFocus() && mKeyboard == null) {
            showKeyboard();
        }
        return r;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Typing the first character switches to letters and digits, and deleting the last
        // switches back; every other edit keeps the current keys.
        if (mKeyboard != null && (text.length() == 0) != mProvinceMode) {
            buildKeys();
        }
    }

    private void showKeyboard() {
        // Without a container, or while the field is not visible, nothing is shown and mKeyboard
        // stays null.
        if (mContainer == null || getVisibility() != View.VISIBLE) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // The existing keyboard is reused, so repeated focus or taps never add a second one to the
        // container.
        if (mKeyboard == null) {
            mKeyboard = new LinearLayout(getContext());
            mKeyboard.setOrientation(LinearLayout.VERTICAL);
            mKeyboard.setBackgroundColor(0xFFD1D5DB);
            // Added after the container's other children, so it sits at the bottom.
            mContainer.addView(mKeyboard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        buildKeys();
    }

    private void hideKeyboard() {
        if (mKeyboard != null) {
            ViewGroup parent = (ViewGroup) mKeyboard.getParent();
            if (parent != null) {
                parent.removeView(mKeyboard);
            }
            mKeyboard = null;
        }
    }

    private void buildKeys() {
        // Old rows are cleared before refilling; newRow adds to mKeyboard, so this only runs while
        // mKeyboard exists.
        mKeyboard.removeAllViews();
        mProvinceMode = getText().length() == 0;
        String keys = mProvinceMode ? PROVINCES : LETTERS_DIGITS;
        int perRow = 10;
        LinearLayout row = null;
        for (int i = 0; i < keys.length(); i++) {
            // A new row starts at i = 0, 10, 20 and 30, so row is never null when a key is added.
            if (i % perRow == 0) {
                row = newRow();
            }
            // Each listener captures its own character, so each key inserts the character it
            // shows.
            final String key = String.valueOf(keys.charAt(i));
            row.addView(newKey(key, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    insert(key);
                }
            }), keyParams(1));
        }
        // Delete and done always get a row of their own after the character rows.
        LinearLayout last = newRow();
        last.addView(newKey(getContext().getString(R.string.utils_keyboard_delete), new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        }), keyParams(1));
        last.addView(newKey(getContext().getString(R.string.utils_keyboard_done), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When focus leaves, onFocusChanged has already hidden the keyboard, and this call
                // then finds mKeyboard null and does nothing.
                clearFocus();
                hideKeyboard();
            }
        }), keyParams(1));
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        mKeyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newKey(String text, OnClickListener l) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.BLACK);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        key.setBackgroundColor(Color.WHITE);
        // 10 dp of vertical padding sets the key height; the width comes from keyParams.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        key.setPadding(0, pad, 0, pad);
        key.setOnClickListener(l);
        return key;
    }

    private LinearLayout.LayoutParams keyParams(float weight) {
        // Zero width with a weight splits each row evenly: a full row gives every key a tenth,
        // while the four-key last row of letters and digits stretches each key to a quarter.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        int m = (int) (2 * getResources().getDisplayMetrics().density);
        lp.setMargins(m, m, m, m);
        return lp;
    }

    private void insert(String s) {
        Editable e = getText();
        // getSelectionStart returns -1 when there is no cursor; clamping to 0 makes the key insert
        // at the start.
        int start = Math.max(0, getSelectionStart());
        int end = Math.max(0, getSelectionEnd());
        // The selection can run backwards, so min and max order the ends; a selected range is
        // replaced by the key.
        e.replace(Math.min(start, end), Math.max(start, end), s);
    }

    private void delete() {
        Editable e = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // With no cursor there is nothing to delete.
        if (start < 0) {
            return;
        }
        if (start != end) {
            e.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // A collapsed cursor removes the character before it; at position 0 nothing happens.
            e.delete(start - 1, start);
        }
    }
}
