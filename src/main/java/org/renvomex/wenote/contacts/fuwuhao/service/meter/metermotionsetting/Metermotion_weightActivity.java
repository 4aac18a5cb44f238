/*
 * Lets the user edit one weight value kept in the shared application object at
 * myApp.mServiceMeterActivity.weight. onCreate shows that value in an EditText. Leaving by back,
 * the title bar's left button, or the keyboard's Done or Enter key goes through exit(), which
 * copies the text back and finishes only if it parses as an int or a float. Otherwise exit() shows
 * a notice dialog and the screen stays. A right-side clear icon appears only while the field is
 * focused and non-empty, and a press on it empties the field.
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

public class Metermotion_weightActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {
	public App myApp;
	public EditText user_name;
	public Drawable mClearDrawable;
	/**
	 * Mirrors the field's focus so text changes show the clear icon only while focused; onCreate
	 * sets it true before requesting focus.
	 */
	public boolean hasFoucs;
	/**
	 * Removes spaces, LF and CR but not tabs, so "6 5\n" becomes "65".
	 */
	public String removeSpaceAndNewline(String line) {
		return line.replace(" ", "").replace("\n", "").replace("\r", "");
	}

	/**
	 * An empty positive-button listener is enough since an AlertDialog closes itself on any button
	 * click; the activity is not finished.
	 */
	public void displaymsg(String title,String msg) {
		Dialog reset_ok_Dialog = new AlertDialog.Builder(Metermotion_weightActivity.this)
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
			// Only a thrown exception matters; "65" passes, while "65.5" fails this check.
			Integer.valueOf(str);
			is_type = true;
		} catch (Exception ex) {
		}
		return is_type;
	}
	public boolean isFloatType(String str) {
		boolean is_type = false;
		try {
			// Float.valueOf accepts decimals and forms like "1e2" or "NaN"; every exception, null
			// input included, yields false.
			Float.valueOf(str);
			is_type = true;
		} catch (Exception ex) {
		}
		return is_type;
	}
	private void exit() {
		// The typed text is written to the shared weight field before checking, so even text that
		// fails the check is stored there.
		myApp.mServiceMeterActivity.weight=user_name.getText().toString();
		// Both parsers always run because | does not short-circuit: "65.5" passes only the float
		// check and the screen finishes, while "" or "abc" fails both and shows the notice.
		if (!((isIntType(myApp.mServiceMeterActivity.weight))|(isFloatType(myApp.mServiceMeterActivity.weight)))) {
			String title = this.getString(R.string.notice);
			String msg = this.getString(R.string.motion_weight_null);
			displaymsg(title, msg);
		} else {
			finish();
		}
	}
	/**
	 * Because back also calls exit(), the screen cannot be left by the back key until the text
	 * parses.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motion_weight);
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
		// The value is set before the TextWatcher is added, so it triggers no onTextChanged; the
		// icon state is set explicitly later in onCreate.
		user_name.setText(myApp.mServiceMeterActivity.weight);
		user_name.setFocusable(true);
		hasFoucs = true;
		user_name.setOnFocusChangeListener(this);
		user_name.addTextChangedListener(this);
		// Places the cursor after the loaded text.
		user_name.setSelection(user_name.getText().length());
		user_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (user_name.getCompoundDrawables()[2] != null) {

						boolean isInnerWidth;
						int user_name_width = user_name.getWidth();
						// Total right padding covers the right compound drawable, so with width
						// 500 and total right padding 70, a press with x above 430 hits the icon
						// and empties the field.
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
				// false leaves the touch to the EditText's own handling, such as cursor placement
				// and focus.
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
					// The keyboard goes down before exit(), whichever way exit() then ends.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					exit();
					// true reports the editor action as handled.
					ret_bool= true;
				}
				return ret_bool;
			}
		});
		// Gives the soft keyboard a Done action, matched by the listener above.
		user_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 初始化用户名右边的"小叉"
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		// 设置图片宽高
		mClearDrawable.setBounds(0, 0, 50, 50);
		// 有内容时才显示图标
		setClearIconVisible(user_name.getText().length() > 0);
		user_name.setFocusableInTouchMode(true);
		user_name.requestFocus();
		// After 998 ms the timer's thread asks for the soft keyboard, once requestFocus above has
		// run.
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
		// Losing focus always hides the icon; gaining it shows the icon only when the field has
		// text.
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
		// setCompoundDrawables uses each drawable's own bounds, hence the 50 by 50 bounds set in
		// onCreate; only the right slot is replaced.
		Drawable right = visible ? mClearDrawable : null;
		user_name.setCompoundDrawables(user_name.getCompoundDrawables()[0],
				user_name.getCompoundDrawables()[1],
				right, user_name.getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// While unfocused, text changes do not show the icon; emptying the field hides it.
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
	 * Set in onCreate; its left button calls exit() like the back key.
	 */
	private CustomTitleBar titlebar;

}
