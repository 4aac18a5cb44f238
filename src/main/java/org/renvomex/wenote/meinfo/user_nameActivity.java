/*
 * Edits one text profile field held in the shared App object through getValue and setValue. The
 * EditText is filled from the field on create. Its text is written back whenever the screen closes
 * by the back key, the title bar's left button or the keyboard's done or Enter action. A
 * right-hand clear icon shows only while the field is focused and holds text; onFocusChange,
 * onTextChanged and the touch listener keep it in step. A timer opens the soft keyboard shortly
 * after create.
 */
package org.renvomex.wenote.meinfo;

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

public class user_nameActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {
	public EditText user_name;
	/**
	 * Tracks the EditText's focus so that onTextChanged shows the clear icon only while focused;
	 * it is set true on create, before any focus callback.
	 */
	public boolean hasFoucs;  
	public Drawable mClearDrawable; 
	public App myApp; 
	
	private CustomTitleBar titlebar;

	/** The profile field this screen edits: the nickname here; the other one-line fields override both. */
	protected String getValue() {
		return myApp.nickname;
	}

	protected void setValue(String value) {
		myApp.nickname = value;
	}
	
	public String removeSpaceAndNewline(String str) {
	    return str.replace(" ", "").replace("\r", "").replace("\n", "");
	}
	 
	 /**
	  * Back saves whatever is in the box, an empty string included, before closing.
	  */
	 @Override  
	 public void onBackPressed() {
		 setValue(user_name.getText().toString());
		 finish();
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_name);
			myApp = (App)getApplication();
			
			titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
			titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
				
				@Override
				public void onRightClickListener() { 
					 
				}
				
				@Override
				public void onLeftClickListener() { 
					setValue(user_name.getText().toString());
					finish();
				}
			});
			
			user_name = (EditText) findViewById(R.id.user_name);
			
			// A value that is null or made only of spaces, CR and LF starts the box empty;
			// otherwise the stored text is shown unchanged.
			if(getValue()==null||removeSpaceAndNewline(getValue()).length()==0){
				user_name.setText(""); 
			}
			else{
				user_name.setText(getValue()); 
			}
			
			user_name.setFocusable(true);
			hasFoucs = true;
			user_name.setOnFocusChangeListener(this);
			user_name.addTextChangedListener(this);
			user_name.setSelection(user_name.getText().length());
			user_name.setOnTouchListener(new View.OnTouchListener() {  
                public boolean onTouch(View view, MotionEvent arg1) {  
  
                        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {  
                                // Index 2 is the right-hand compound drawable, which is non-null
                                // only while the clear icon is shown.
                                if (user_name.getCompoundDrawables()[2] != null) {  
                                        // a touch right of the text area hits the clear icon
                                        boolean b = arg1.getX() > user_name.getWidth() 
                                                        - user_name.getTotalPaddingRight();  
                                        if (b)  
                                        	user_name.setText("");  
                                }  
                        }  
                        // Returning false lets the EditText still handle the touch, so focus and
                        // the caret move as usual.
                        return false;  
                }  
			});
			
			/////软键盘回车键处理
			user_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
										// Action id 6 is the IME 'done' action; an Enter key event
										// also counts, and event can be null for IME actions,
										// hence the null check.
										if ((actionId == 6)||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
										{
											  InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
											  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
											  ////////////////////////////回车键要触发的事件/////////////////////////
	
												setValue(user_name.getText().toString());
												finish();
												return true;
										}
										return false;
								}
			});
			// Sets the keyboard's action key to 'done' (6) so that the listener above receives
			// that id.
			user_name.setImeOptions(6);   

			mClearDrawable = getResources().getDrawable(R.drawable.delete_selector); 
			// setCompoundDrawables uses the drawable's own bounds, so without these it would not
			// appear; here it is drawn at 50x50 px.
			mClearDrawable.setBounds(0, 0, 50, 50); 
			setClearIconVisible(user_name.getText().length() > 0);
			
			user_name.setFocusableInTouchMode(true); // 设置成可获得焦点  
			user_name.requestFocus(); // 请求获得焦点
			
			Timer timer = new Timer();  
			// Requests the soft keyboard 998 ms later; run executes on the Timer's own thread, not
			// the UI thread.
			timer.schedule(new TimerTask(){  
			    public void run(){ 
		    		//////触发软键盘
		            InputMethodManager inputManager = (InputMethodManager)user_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		            inputManager.showSoftInput(user_name, 0); 
			    } 
			}, 998); 
	 }
	 
	 @Override
	public void onFocusChange(View v, boolean hasFocus) {
			this.hasFoucs = hasFocus;
			if (hasFocus) {
				setClearIconVisible(user_name.getText().length() > 0);
			} else {
				setClearIconVisible(false);
			}
	}
	 
	/*
	 * 设置删除图片
	 */
	protected void setClearIconVisible(boolean visible) {
			// Only the right slot changes; the left, top and bottom drawables are passed back as
			// they are.
			Drawable right = visible ? mClearDrawable : null;
			user_name.setCompoundDrawables(user_name.getCompoundDrawables()[0],
			user_name.getCompoundDrawables()[1], right,
			user_name.getCompoundDrawables()[3]);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (hasFoucs) {
				setClearIconVisible(s.length() > 0);
			}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
}
