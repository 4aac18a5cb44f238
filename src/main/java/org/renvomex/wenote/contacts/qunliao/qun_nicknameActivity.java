/*
 * Lets the user edit their nickname in the current group, which is held in
 * myApp.userqun.qunnickname. onCreate fills an EditText from that field, adds a clear icon on its
 * right, focuses it and opens the keyboard after a delay. The text is written back and the screen
 * closes on the back key, on the title bar's left button, or on the keyboard's done or enter
 * action. The focus and text callbacks share the hasFoucs flag to decide when the clear icon
 * shows.
 */
package org.renvomex.wenote.contacts.qunliao;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class qun_nicknameActivity extends Activity implements View.OnFocusChangeListener, TextWatcher{

	private CustomTitleBar titlebar;

	public App myApp;

	public EditText qunnickname;

	public Drawable mClearDrawable;

	/**
	 * 判断是否有焦点
	 */
	public boolean hasFoucs;

	/**
	 * Removes only spaces, carriage returns and line feeds, so tabs stay. Example: " a b\n" gives
	 * "ab", and "  \r\n" gives an empty string, which onCreate treats as a blank nickname.
	 */
	public String removeSpaceAndNewline(String indputstring) {

		// 输入的字符串
		String str = indputstring;

		String quchudekong = str.replace(" ", "").replace("\r", "").replace("\n", "");

		return quchudekong;

	}
	@Override
	public void onBackPressed() { // 监听到窗口关闭或返回键。

		// Saves whatever is typed before closing. If only the hint was shown, this saves an empty
		// string.
		myApp.userqun.qunnickname = qunnickname.getText().toString();

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qun_nickname);

		// 取出app实例Application实例-------------------------------
		myApp = (App) this.getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {

			}

			@Override
			public void onLeftClickListener() {
				myApp.userqun.qunnickname = qunnickname.getText().toString();
				finish();
			}
		});


		qunnickname = (EditText) findViewById(R.id.user_name);
		// A null or blank nickname shows the "not set" hint instead, so it is never saved as text.
		if (myApp.userqun.qunnickname == null || 
				(myApp.userqun.qunnickname != null && removeSpaceAndNewline(myApp.userqun.qunnickname).length() == 0)) {
			qunnickname.setHint(getString(R.string.user_not_set));
		}else{
			qunnickname.setText(myApp.userqun.qunnickname);
		}
		qunnickname.setFocusable(true);
		// Set here because onFocusChange may not have run yet when onTextChanged first fires.
		hasFoucs = true;
		qunnickname.setOnFocusChangeListener(this);
		qunnickname.addTextChangedListener(this);
		
		// Places the cursor after any nickname that was filled in.
		qunnickname.setSelection(qunnickname.getText().length());
		
		qunnickname.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (qunnickname.getCompoundDrawables()[2] != null) {
						int user_name_width = qunnickname.getWidth();
						// Left edge of the right drawable area: the width minus the total right
						// padding, which includes the icon. Example: a width of 600 and a total
						// right padding of 80 make any touch with x above 520 clear the text.
						int mClearDrawaleX = user_name_width - qunnickname.getTotalPaddingRight();
						int paddingRight = user_name_width - qunnickname.getPaddingRight();

                        boolean touchable = event.getX() > mClearDrawaleX ? true : false;
						if (touchable) {
							qunnickname.setText("");
						}
					}
				}
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement work as usual.
				return false;
			}
		});
        
		qunnickname.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
				boolean handled = false;
				// Accepts the action id set by setImeOptions(6) below, or a key event with code
				// 66. The event is null for a plain editor action, so it is checked before use.
				if (actionId == 6 || (event != null
						&& event.getKeyCode() == 66)) {
					InputMethodManager im = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
					 
					myApp.userqun.qunnickname = qunnickname.getText().toString();
					 
					finish();
					handled = true;
				}
				return handled;
			}
		});
		qunnickname.setImeOptions(6);
		
		// setCompoundDrawables draws a drawable with its own bounds, so the bounds must be set,
		// here to 50 by 50 pixels.
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		mClearDrawable.setBounds(0, 0, 50, 50);
		setClearIconVisible(qunnickname.getText().length() > 0);
		
		qunnickname.setFocusableInTouchMode(true);
		qunnickname.requestFocus();
		
		//定时器
		Timer timer = new Timer();  
		// Runs once on the Timer's own thread, 998 ms after onCreate, and shows the keyboard for
		// the focused field.
		timer.schedule(new TimerTask() {  
		 @Override  
		 public void run() {  
		 InputMethodManager inputManager =  
		 (InputMethodManager)qunnickname.getContext().  
		 getSystemService(Context.INPUT_METHOD_SERVICE);  
		 inputManager.showSoftInput(qunnickname, 0); 
		 }  
		}, 998);
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hides the icon when focus leaves the field. The touch handler only clears text while the
		// right drawable is present.
		hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(qunnickname.getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}
	
	protected void setClearIconVisible(boolean visible) {
		// Keeps the left, top and bottom drawables and swaps only the right one. Null removes the
		// icon.
		Drawable right = visible ? mClearDrawable : null;
		qunnickname.setCompoundDrawables(qunnickname.getCompoundDrawables()[0],
				qunnickname.getCompoundDrawables()[1], right,
				qunnickname.getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text changes while the field lacks focus leave the icon as it is.
		if (hasFoucs) {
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
