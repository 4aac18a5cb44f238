/*
 * Lets the user edit one stride value kept in the shared application object at
 * myApp.mServiceMeterActivity.stride. onCreate loads that value into an EditText. Back, the title
 * bar's left button and the keyboard's Done or Enter key all call exit(), which writes the text
 * back and closes the screen only when the text parses as an int or a float. Otherwise exit()
 * keeps the screen open and shows a notice dialog. A clear icon at the field's right shows only
 * while the field has focus and holds text, and tapping it empties the field.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter.metermotionsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class Metermotion_strideActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {
	public App myApp;
	public EditText user_name;
	public Drawable mClearDrawable;
	/**
	 * Tracks the field's focus so onTextChanged shows the clear icon only while focused; onCreate
	 * sets it true before focus is actually requested.
	 */
	public boolean hasFoucs;

	/**
	 * Strips spaces, LF and CR but keeps tabs, so " 1 7\r\n" becomes "17".
	 */
	public String removeSpaceAndNewline(String line) {
		return line.replace(" ", "").replace("\n", "").replace("\r", "");
	}

	/**
	 * The positive button's listener can stay empty because an AlertDialog dismisses itself on any
	 * button click, leaving this activity open.
	 */
	public void displaymsg(String title,String msg) {
		Dialog reset_ok_Dialog = new AlertDialog.Builder(Metermotion_strideActivity.this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
		reset_ok_Dialog.show();
	}
	public boolean isIntType(String str) {
		boolean is_type = false;
		try {
			// Only whether the call throws matters; the parsed value is discarded, and "70" passes
			// while "1.75" does not.
			Integer.valueOf(str);
			is_type = true;
		} catch (Exception ex) {
		}
		return is_type;
	}
	public boolean isFloatType(String str) {
		boolean is_type = false;
		try {
			// Float.valueOf also takes forms such as "1.75", "1e2" or "NaN"; any exception,
			// including NullPointerException on null, becomes false.
			Float.valueOf(str);
			is_type = true;
		} catch (Exception ex) {
		}
		return is_type;
	}
	private void exit() {
		// The raw text is stored before it is checked, so the shared stride field holds whatever
		// was typed even when the dialog then keeps the screen open.
		myApp.mServiceMeterActivity.stride=user_name.getText().toString();
		// The non-short-circuit | runs both parsers: "1.75" fails the int check but passes the
		// float check and finishes, while an empty field fails both and shows the notice.
		if (!((isIntType(myApp.mServiceMeterActivity.stride))|(isFloatType(myApp.mServiceMeterActivity.stride)))) {
			String title = this.getString(R.string.notice);
			String msg = this.getString(R.string.motion_stride_null);
			displaymsg(title, msg);
		} else {
			finish();
		}
	}
	/**
	 * Sending back through exit() means the back key cannot leave this screen while the text does
	 * not parse.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motion_stride);
		myApp = (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {

			@Override
			public void onLeftClickListener() {
				exit();
			}

			@Override
			public void onRightClickListener() {

			}
		});
		user_name = (EditText) findViewById(R.id.user_name);
		// setText runs before the TextWatcher is attached, so this first value fires no
		// onTextChanged; the explicit setClearIconVisible call later in onCreate sets the icon
		// instead.
		user_name.setText(myApp.mServiceMeterActivity.stride);
		user_name.setFocusable(true);
		hasFoucs = true;
		user_name.setOnFocusChangeListener(this);
		user_name.addTextChangedListener(this);
		user_name.setSelection(user_name.getText().length());
		user_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (user_name.getCompoundDrawables()[2] != null) {

						boolean isInnerWidth;
						int user_name_width = user_name.getWidth();
						// Total right padding includes the right compound drawable, so with width
						// 600 and total right padding 80, a press past x = 520 lands on the icon
						// and clears the text.
						int mClearDrawaleX = (user_name_width - user_name
								.getTotalPaddingRight());
						int width1 = (user_name_width - user_name
								.getPaddingRight());

						isInnerWidth = event.getX() > mClearDrawaleX ? true
								: false;

						if (isInnerWidth) {
							user_name.setText("");
						}

					}
				}
				// Returning false lets the EditText still handle the touch itself, for cursor
				// placement and focus.
				return false;
			}

		});
		user_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean ret_bool=false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before exit(), whether the screen then finishes or
					// the dialog appears.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					exit();
					// true marks the editor action as consumed.
					ret_bool= true;
				}
				return ret_bool;
			}
		});
		// Makes the soft keyboard offer a Done action, which the listener above catches.
		user_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 初始化用户名右边的"小叉"
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		// 设置图片宽高
		mClearDrawable.setBounds(0, 0, 50, 50);
		// 有内容时才显示图标
		setClearIconVisible(user_name.getText().length() > 0);
		user_name.setFocusableInTouchMode(true);
		user_name.requestFocus();
		// The keyboard is requested on the timer's own thread 998 ms after onCreate, after
		// requestFocus above has run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) user_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(user_name, 0);
			}
		}, 998);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus always hides the icon; regaining it shows the icon only if there is text.
		hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(user_name.getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置删除图片
	 */
	protected void setClearIconVisible(boolean visible) {
		// setCompoundDrawables draws each drawable at its own bounds, which is why onCreate gives
		// the icon 50 by 50 bounds first; the left, top and bottom drawables are passed back
		// unchanged.
		Drawable right = visible ? mClearDrawable : null;
		user_name.setCompoundDrawables(user_name.getCompoundDrawables()[0],
				user_name.getCompoundDrawables()[1],
				right, user_name.getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// While unfocused, text changes leave the icon hidden; clearing the field through the icon
		// drops the length to 0 and hides it.
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	/**
	 * Assigned in onCreate; its left button shares exit() with the back key.
	 */
	private CustomTitleBar titlebar;

}
