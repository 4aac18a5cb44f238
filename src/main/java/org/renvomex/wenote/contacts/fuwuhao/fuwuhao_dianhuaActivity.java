/*
 * Lets the user edit the dianhua text of the shared myApp.userfuwuhao.fuwuhao object in a single
 * EditText. onCreate fills the field from that object and wires a clear icon that appears on the
 * right only while the field is focused and non-empty. It also requests the soft keyboard after a
 * short delay. The back key, the title bar's left button and the keyboard's Done or Enter key each
 * copy the field's text back into the shared object and then finish, so the edit is saved on every
 * one of these exits.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Context;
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

public class fuwuhao_dianhuaActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {
	public App myApp;
	private CustomTitleBar titlebar;
	public EditText qunnickname;
	
	/**
	 * Strips spaces, carriage returns and line feeds, but not tabs. It is used only to decide
	 * whether the stored value counts as empty; for example, two spaces and a newline reduce to an
	 * empty string, so the field starts blank.
	 */
	public String removeSpaceAndNewline(String s)
	{
		String temp = s.replace(" ", "");
		temp = temp.replace("\r", "");
		temp = temp.replace("\n", "");
		return temp;	
	}
	
	@Override
	public void onBackPressed()
	{
		myApp.userfuwuhao.fuwuhao.dianhua = qunnickname.getText().toString();
		
		finish();
	} 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_dianhua);
		myApp = (App) getApplication();
		
        titlebar = (CustomTitleBar)  findViewById(R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {

			@Override
			public void onLeftClickListener() {
				myApp.userfuwuhao.fuwuhao.dianhua = qunnickname.getText().toString();
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
			
		});
		
		qunnickname = (EditText) findViewById(R.id.user_name);
		
		if(myApp.userfuwuhao.fuwuhao.dianhua != null && removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dianhua).length() != 0)
		{
			qunnickname.setText(myApp.userfuwuhao.fuwuhao.dianhua);
		}
		else
		{
			qunnickname.setText("");
		}
		qunnickname.setFocusable(true);
		// Set before the listeners are attached, so onTextChanged can update the icon before any
		// focus event arrives.
		hasFoucs = true;
		qunnickname.setOnFocusChangeListener(this);// 设置焦点改变的监听  
		qunnickname.addTextChangedListener(this);// 设置文本改变监听器
		qunnickname.setSelection(qunnickname.getText().length());
		
		qunnickname.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                    // Index 2 is the right-hand compound drawable, which is present only while
	                    // the clear icon is shown. A touch counts as on the icon when its x lies
	                    // within the right padding: with a width of 600 and a total right padding
	                    // of 80, any x above 520 empties the field.
	                    if (qunnickname.getCompoundDrawables()[2] != null) {  
	  
	                        boolean isClean = event.getX() > (qunnickname.getWidth() - qunnickname.getTotalPaddingRight());  
	                        if (isClean){
	                            qunnickname.setText(""); 
	                        	}
	                    }
	                       
	                }
	        		// Returning false lets the EditText still handle the touch for focus and
	        		// cursor placement.
	        		return false;  
	            }  
	        });
		
		qunnickname.setOnEditorActionListener(new EditText.OnEditorActionListener() {  
			
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
            	boolean handled = false;
                // IME actions can arrive with a null KeyEvent, so the Enter check tests for null
                // first.
                if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
                    InputMethodManager imm = (InputMethodManager) v.getContext()  
                            .getSystemService(Context.INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //强制隐藏键盘
                    myApp.userfuwuhao.fuwuhao.dianhua = qunnickname.getText().toString();
                    finish();
                    handled = true;  
                } 
                return handled; 
            }  
		});
		// Makes the keyboard offer a Done key, which triggers the IME_ACTION_DONE case above.
		qunnickname.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);  
        // setCompoundDrawables draws with the drawable's own bounds, so they are fixed here at 50
        // by 50 pixels; otherwise the icon would have empty bounds.
        mClearDrawable.setBounds(0, 0, 50, 50); 
        setClearIconVisible(qunnickname.getText().length() > 0);
        
        //弹出键盘
        qunnickname.setFocusableInTouchMode(true);
        qunnickname.requestFocus();
        // The keyboard request runs 998 ms later on the Timer's own thread, after requestFocus has
        // given the field focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
            	InputMethodManager inputManager = (InputMethodManager)qunnickname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(qunnickname, 0);
            }
        }, 998);
    }
	
	// 控制清空图片的显示状态  
    public boolean hasFoucs;  
    public Drawable mClearDrawable;  
  
    @Override  
    public void onFocusChange(View v, boolean hasFocus) {  
        this.hasFoucs = hasFocus;  
        if (hasFocus) {  
            setClearIconVisible(qunnickname.getText().length() > 0);  
        } else {  
            setClearIconVisible(false);  
        }  
    }  
  
    /**
     * Swaps only the right compound drawable and keeps the left, top and bottom ones as they are.
     */
    protected void setClearIconVisible(boolean visible) {  
        Drawable right = visible ? mClearDrawable : null;  
        qunnickname.setCompoundDrawables(qunnickname.getCompoundDrawables()[0],  
                qunnickname.getCompoundDrawables()[1], right,  
                qunnickname.getCompoundDrawables()[3]);  
    }  
    
    @Override  
    public void onTextChanged(CharSequence s, int start, int count, int after) {  
    	// The icon follows text length only while the field is focused; when unfocused,
    	// onFocusChange keeps it hidden.
    	if(hasFoucs){  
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
}
