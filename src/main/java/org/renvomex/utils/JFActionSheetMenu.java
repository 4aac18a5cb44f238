/*
 * Setters collect the settings and items; then showMenu builds the whole view tree and a new
 * Dialog from them, on every call. The title and items sit in one white rounded card with thin
 * dividers between rows, and the cancel button is a second card below it. The mReported flag ties
 * the three ways out together, so each showing reports at most one of onItemClick and
 * onCanceClick.
 */
package org.renvomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renvomex.wenote.ConstantClassField;

/**
 * A bottom action sheet: an optional grey title, the items, and a separate cancel button, in a
 * dialog sliding at the bottom of the screen. A tap on an item dismisses the sheet and reports
 * onItemClick with the item's index (in addItems order); the cancel button, the back key and
 * (if allowed) a tap outside report onCanceClick. The title shows only when the sheet style
 * given to the constructor is >= 0 and a title text was set. With setUseCustonStyle(true) the
 * backgrounds set by setTitleBg/setItemBg/setCancelBg are used instead of the plain white ones.
 * tag is free for the caller (to tell its menus apart in the callbacks).
 */
public class JFActionSheetMenu {

    public interface OnActionSheetItemClickListener {
        void onItemClick(JFActionSheetMenu menu, View v, int itemPosition);

        void onCanceClick(JFActionSheetMenu menu, View v);
    }

    public String tag;

    private final Context mContext;
    /**
     * Only its sign is read: a negative style hides the title whatever text is set.
     */
    private final int mStyle;
    private boolean mUseCustonStyle;
    /**
     * Background resources, where zero means unset; they apply only when the custom style flag is
     * on.
     */
    private int mTitleBg;
    private int mItemBg;
    private int mCancelBg;
    private int mItemsTextColor = ConstantClassField.PNBlue;
    private String mCancelText;
    private int mCancelTextColor = ConstantClassField.PNBlue;
    private String mTitleText;
    private int mTitleTextColor = Color.GRAY;
    /**
     * addItems appends, so items from several calls pile up in order; the index passed to
     * onItemClick follows this list.
     */
    private final List<String> mItems = new ArrayList<String>();
    private OnActionSheetItemClickListener mListener;
    private boolean mCancelableOutside = true;
    private Dialog mDialog;
    /**
     * Set once the current showing has reported a choice, so a later cancel in the same showing is
     * not reported again.
     */
    private boolean mReported;

    public JFActionSheetMenu(Context context, int style) {
        this.mContext = context;
        this.mStyle = style;
        mCancelText = context.getString(org.renvomex.wenote.R.string.utils_cancel);
    }

    public void setUseCustonStyle(boolean useCustonStyle) {
        this.mUseCustonStyle = useCustonStyle;
    }

    public void setTitleBg(int resId) {
        this.mTitleBg = resId;
    }

    public void setItemBg(int resId) {
        this.mItemBg = resId;
    }

    public void setCancelBg(int resId) {
        this.mCancelBg = resId;
    }

    public void setItemsTextClolor(int color) {
        this.mItemsTextColor = color;
    }

    public void setCancelButtonTextAndColor(String text, int color) {
        this.mCancelText = text;
        this.mCancelTextColor = color;
    }

    public void setTitleButtonTextAndColor(String text, int color) {
        this.mTitleText = text;
        this.mTitleTextColor = color;
    }

    public void addItems(String... items) {
        if (items != null) {
            mItems.addAll(Arrays.asList(items));
        }
    }

    public void setItemClickListener(OnActionSheetItemClickListener listener) {
        this.mListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        this.mCancelableOutside = cancelable;
    }

    public void showMenu() {
        // Cleared for every showing, so a menu that is shown again can report again.
        mReported = false;
        float density = mContext.getResources().getDisplayMetrics().density;
        // The padding around the cards and the gap above the cancel button are 8dp; rows are at
        // least 50dp tall.
        int pad = (int) (8 * density);
        int itemHeight = (int) (50 * density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout group = new LinearLayout(mContext);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundDrawable(roundRect(Color.WHITE, density));
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (mStyle >= 0 && mTitleText != null) {
            TextView title = makeText(mTitleText, mTitleTextColor, 13, itemHeight);
            if (mUseCustonStyle && mTitleBg != 0) {
                title.setBackgroundResource(mTitleBg);
            }
            group.addView(title);
        }
        for (int i = 0; i < mItems.size(); i++) {
            // A divider goes in only when a row is already above, so dividers fall between rows: a
            // title with three items gets three dividers, and three items alone get two.
            if (group.getChildCount() > 0) {
                group.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The loop index is copied into a final local so each listener keeps its own position.
            final int position = i;
            TextView item = makeText(mItems.get(i), mItemsTextColor, 18, itemHeight);
            if (mUseCustonStyle && mItemBg != 0) {
                item.setBackgroundResource(mItemBg);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before dismissing, so no cancel report can follow the item
                    // report.
                    mReported = true;
                    dismissMenu();
                    if (mListener != null) {
                        mListener.onItemClick(JFActionSheetMenu.this, v, position);
                    }
                }
            });
            group.addView(item);
        }

        final TextView cancel = makeText(mCancelText, mCancelTextColor, 18, itemHeight);
        // The cancel text is always bold, applied on top of the current typeface.
        cancel.setTypeface(cancel.getTypeface(), android.graphics.Typeface.BOLD);
        if (mUseCustonStyle && mCancelBg != 0) {
            cancel.setBackgroundResource(mCancelBg);
        } else {
            cancel.setBackgroundDrawable(roundRect(Color.WHITE, density));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCancel(v);
                dismissMenu();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(cancel, lp);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        // Outside taps cancel only when allowed; the back key cancels as well, and both reach the
        // OnCancelListener below.
        mDialog.setCanceledOnTouchOutside(mCancelableOutside);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Passes the cancel button as the view, since a back key or an outside tap has no
                // tapped view of its own.
                reportCancel(cancel);
            }
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window lets the root's padding show around the rounded cards; the
            // window is pinned to the bottom at full width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
        mDialog.show();
    }

    public void dismissMenu() {
        // Acts only on the dialog from the latest showMenu call; a dismiss made here reports
        // nothing by itself.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void reportCancel(View v) {
        // Stops a second report within one showing.
        if (mReported) {
            return;
        }
        mReported = true;
        if (mListener != null) {
            mListener.onCanceClick(this, v);
        }
    }

    private TextView makeText(String text, int color, int sp, int height) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(height);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private View divider() {
        View v = new View(mContext);
        // A light grey line whose 1px height comes from the layout params given where it is added.
        v.setBackgroundColor(0xFFDDDDDD);
        return v;
    }

    private static GradientDrawable roundRect(int color, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(10 * density);
        return d;
    }
}
