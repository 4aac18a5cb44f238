/*
 * Edits the weight value held in myApp.mMotionActivity.weight through one text field, which starts
 * filled with that value and opens the soft keyboard after a short delay. Back, the title bar's
 * left button and the keyboard's done or enter action all go through exit. exit writes the field's
 * text into weight, then finishes only if the text parses as an int or a float; otherwise it shows
 * a notice dialog and the page stays open. A clear icon at the field's right edge shows while the
 * field is focused and holds text, and tapping it empties the field.
 */
package org.renvomex.wenote.motion.motionsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class motion_weightActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {
    private CustomTitleBar titlebar;
    public App myApp;
    public Drawable mClearDrawable;
    public EditText user_name;
    /**
     * Whether the field has focus, kept up to date by onFocusChange so that onTextChanged toggles
     * the clear icon only while the field is focused.
     */
    public boolean hasFoucs;
    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", ""); // 去掉空格
        str = str.replace("\r", ""); // 去掉回车
        str = str.replace("\n", ""); // 去掉换行
        return str;
    }
    //错误对话框
    public void displaymsg(String str,String err) {
        // The positive button only closes the dialog; the page stays open so the weight can be
        // corrected.
        AlertDialog getkeyerr = new AlertDialog.Builder(this).setTitle(str)
                .setMessage(err).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        getkeyerr.show();
    }
    //判断int类型
    public boolean isIntType(String s) {
        // For example "60" gives true, while "60.5", "" or null make Integer.valueOf throw, and
        // the result stays false.
        boolean result = false;    // 先假定标志位是false
        try {
            Integer.valueOf(s);    // 调用对应包装类的方法，转换成功的话证明是对应的类型，标志位设置成true
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
    //判断float类型
    public boolean isFloatType(String s) {
        boolean result = false;
        try {
            // True for any text that Float.valueOf parses, such as "60.5" or "60"; false for "" or
            // "abc".
            Float.valueOf(s);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
    private void exit(){
        // The shared weight is overwritten with the raw text before the check, so a rejected entry
        // stays stored there while the dialog is shown.
        myApp.mMotionActivity.weight = user_name.getText().toString();
        // Both checks run, and the text passes if either succeeds: "60.5" fails the int check but
        // passes the float check and closes the page, while "" fails both.
        if(!(isIntType(myApp.mMotionActivity.weight) | isFloatType(myApp.mMotionActivity.weight))){
            String notice = getString(R.string.notice);
            String msg = getString(R.string.motion_weight_null);
            displaymsg(notice,msg);
        }
        else{
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        exit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_weight);
        myApp = (App) getApplication();

        titlebar = findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                exit();
            }

            @Override
            public void onRightClickListener() {

            }
        });

        //输入框事件
        user_name = findViewById(R.id.user_name);
        user_name.setText(myApp.mMotionActivity.weight);
        user_name.setFocusable(true);
        // Starts out true so the clear icon follows typing even before the first focus callback
        // arrives.
        hasFoucs=true;
        user_name.setOnFocusChangeListener(this);
        user_name.addTextChangedListener(this);
        // Puts the cursor after the pre-filled text.
        user_name.setSelection(user_name.getText().length());
        user_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下右侧清除图标时清空输入
                    if (user_name.getCompoundDrawables()[2] != null) {
                        // A touch counts as on the icon when its x falls in the right padding
                        // strip, which holds the drawable; for example, with a width of 600 and a
                        // total right padding of 70, any x above 530 clears the field.
                        boolean touchable =
                                motionEvent.getX() > (user_name.getWidth()
                                        - user_name.getTotalPaddingRight());
                        if (touchable) {
                            user_name.setText("");
                        }
                    }
                }
                // Returning false lets the field still handle the touch itself, moving the cursor
                // and taking focus.
                return false;
            }
        });
        user_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null when the action comes from the keyboard's action button, hence
                // the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm=(InputMethodManager)textView.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    exit();
                    // Returning true marks the action as handled, so the keyboard's default
                    // handling of it is skipped.
                    return true;
                }
                return false;
            }
        });
        user_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        // setCompoundDrawables draws a drawable at its own bounds, so without this 50 by 50 box
        // the clear icon would have no size.
        mClearDrawable.setBounds(0, 0, 50, 50);
        setClearIconVisible(user_name.getText().length() > 0);
        //弹出键盘
        user_name.setFocusableInTouchMode(true);
        // Focus is requested first so the delayed showSoftInput has a focused field to open the
        // keyboard for; the timer task runs 998 milliseconds later on the timer's own thread.
        user_name.requestFocus();
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)user_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(user_name, 0);
            }
        }, 998);

    }

    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs=hasFocus;
        if (hasFocus) {
            setClearIconVisible(user_name.getText().length() > 0 ? true : false);
        } else {
            setClearIconVisible(false);
        }
    }

    // 显示或隐藏右侧清除图标
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Only the right drawable is replaced; the left, top and bottom drawables are passed back
        // unchanged.
        user_name.setCompoundDrawables(user_name.getCompoundDrawables()[0],
                user_name.getCompoundDrawables()[1], right,
                user_name.getCompoundDrawables()[3]);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (hasFoucs) {
            // Runs on every edit, including the setText("") from the clear icon, so emptying the
            // field also hides the icon.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
