/*
 * Lets the user edit the display name of one stored menu entry while keeping its link part. Each
 * entry lives in a menuN string on myApp.userfuwuhao.fuwuhao in the form name$link. The "linkname"
 * intent extra picks which entry is used. onCreate shows the part before the first '$' through
 * init_mtextviewex. Any exit path (title bar left button, Done/Enter, system back) goes through
 * onBackPressed, which writes the edited name plus '$' plus the old link back into the same field
 * and finishes. A right-side clear icon, shown only while the field is focused and non-empty,
 * empties the field when touched.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class fuwuhao_linknameActivity extends Activity implements OnFocusChangeListener, TextWatcher  {
	/**
	 * Application object that holds the menu strings read in init_mtextviewex and rewritten in
	 * onBackPressed.
	 */
	public App myApp;
	private CustomTitleBar titlebar;
	public EditText mtextviewex;
	/**
	 * Key from the "linkname" intent extra; only the exact strings compared in init_mtextviewex
	 * and onBackPressed pick an entry, so "menu1" never matches "menu10".
	 */
	public String linkname;
	public Drawable mClearDrawable;
	/**
	 * Mirrors the field's focus state so onTextChanged does not show the clear icon while the
	 * field is unfocused.
	 */
	public boolean hasFoucs;
	
	/**
	 * Blank test for the loaded name: a value made only of spaces, CR or LF becomes empty, so the
	 * field starts empty for it.
	 */
	public String removeSpaceAndNewline(String str){
		String tmpStr = str.replace(" ", "");  
		tmpStr = tmpStr.replace("\r", "");  
		tmpStr = tmpStr.replace("\n", "");  
		return tmpStr;
	} 
	
	/**
	 * Strips every '$' from the typed name so the stored value still splits at the right place on
	 * the next read.
	 */
	public String remove$(String str){
		String tmpStr = str.replace("$", "");  
		return tmpStr;
	} 
	
	public String getmenulinkname(String menulinkname_plus_link){
		String menuname  = "";
		String menufenge = "$"; 
		try{  
            int indexOfDivisor = menulinkname_plus_link.indexOf(menufenge); 
            menuname   = menulinkname_plus_link.substring(0, indexOfDivisor);
        }catch (Exception e) {  
        }  	
	    return menuname;
	}
	
	public String getmenulink(String menulinkname_plus_link){
		String menulink  = "";
		String menufenge = "$"; 
		try{  
            int indexOfDivisor = menulinkname_plus_link.indexOf(menufenge);
            menulink   = menulinkname_plus_link.substring(indexOfDivisor+1); 
        }catch (Exception e) {  
        }  	
	    return menulink;
	}
	
	/**
	 * If linkname matches none of the compared keys, menulinkname_plus_link stays null,
	 * getmenulinkname returns "", and the field is shown empty.
	 */
	public void init_mtextviewex(){
		String menulinkname_plus_link = null;
		String menulinkname = null;
		
		if (linkname.equals("menu1"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu1;
		if (linkname.equals("menu10"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu10;
		if (linkname.equals("menu11"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu11;
		if (linkname.equals("menu12"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu12;
		if (linkname.equals("menu13"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu13;
		if (linkname.equals("menu14"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu14;
		if (linkname.equals("menu15"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu15;
		if (linkname.equals("menu16"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu16;
		if (linkname.equals("menu17"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu17;
		if (linkname.equals("menu18"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu18;
		if (linkname.equals("menu19"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu19;
		
		if (linkname.equals("menu2"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu2;
		if (linkname.equals("menu20"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu20;
		if (linkname.equals("menu21"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu21;
		if (linkname.equals("menu22"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu22;
		if (linkname.equals("menu23"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu23;
		if (linkname.equals("menu24"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu24;
		if (linkname.equals("menu25"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu25;
		if (linkname.equals("menu26"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu26;
		if (linkname.equals("menu27"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu27;
		if (linkname.equals("menu28"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu28;
		if (linkname.equals("menu29"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu29;
		
		if (linkname.equals("menu3"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu3;
		if (linkname.equals("menu30"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu30;
		if (linkname.equals("menu31"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu31;
		if (linkname.equals("menu32"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu32;
		if (linkname.equals("menu33"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu33;
		if (linkname.equals("menu34"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu34;
		if (linkname.equals("menu35"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu35;
		if (linkname.equals("menu36"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu36;
		if (linkname.equals("menu37"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu37;
		if (linkname.equals("menu38"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu38;
		if (linkname.equals("menu39"))
			menulinkname_plus_link = myApp.userfuwuhao.fuwuhao.menu39;

		
		// getmenulinkname never returns null, so the null check never fires; only the blank test
		// decides between "" and the name.
		menulinkname = getmenulinkname(menulinkname_plus_link);
		if (menulinkname == null || removeSpaceAndNewline(menulinkname).length()==0)
		   mtextviewex.setText("");
		else  mtextviewex.setText(menulinkname);
	}
	
	@Override
	public void onBackPressed() {	
		// Empty input is kept, so the entry becomes "$" plus the old link.
		String mtextviewex_text = remove$(mtextviewex.getText().toString());
		
		if (linkname.equals("menu1"))
			myApp.userfuwuhao.fuwuhao.menu1  = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu1);
		if (linkname.equals("menu10"))
			myApp.userfuwuhao.fuwuhao.menu10 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu10);
		if (linkname.equals("menu11"))
			myApp.userfuwuhao.fuwuhao.menu11 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu11);
		if (linkname.equals("menu12"))
			myApp.userfuwuhao.fuwuhao.menu12 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu12);
		if (linkname.equals("menu13"))
			myApp.userfuwuhao.fuwuhao.menu13 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu13);
		if (linkname.equals("menu14"))
			myApp.userfuwuhao.fuwuhao.menu14 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu14);
		if (linkname.equals("menu15"))
			myApp.userfuwuhao.fuwuhao.menu15 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu15);
		if (linkname.equals("menu16"))
			myApp.userfuwuhao.fuwuhao.menu16 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu16);
		if (linkname.equals("menu17"))
			myApp.userfuwuhao.fuwuhao.menu17 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu17);
		if (linkname.equals("menu18"))
			myApp.userfuwuhao.fuwuhao.menu18 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu18);
		if (linkname.equals("menu19"))
			myApp.userfuwuhao.fuwuhao.menu19 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu19);
		
		if (linkname.equals("menu2"))
			myApp.userfuwuhao.fuwuhao.menu2  = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu2);
		if (linkname.equals("menu20"))
			myApp.userfuwuhao.fuwuhao.menu20 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu20);
		if (linkname.equals("menu21"))
			myApp.userfuwuhao.fuwuhao.menu21 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu21);
		if (linkname.equals("menu22"))
			myApp.userfuwuhao.fuwuhao.menu22 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu22);
		if (linkname.equals("menu23"))
			myApp.userfuwuhao.fuwuhao.menu23 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu23);
		if (linkname.equals("menu24"))
			myApp.userfuwuhao.fuwuhao.menu24 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu24);
		if (linkname.equals("menu25"))
			myApp.userfuwuhao.fuwuhao.menu25 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu25);
		if (linkname.equals("menu26"))
			myApp.userfuwuhao.fuwuhao.menu26 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu26);
		if (linkname.equals("menu27"))
			myApp.userfuwuhao.fuwuhao.menu27 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu27);
		if (linkname.equals("menu28"))
			myApp.userfuwuhao.fuwuhao.menu28 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu28);
		if (linkname.equals("menu29"))
			myApp.userfuwuhao.fuwuhao.menu29 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu29);
		
		if (linkname.equals("menu3"))
			myApp.userfuwuhao.fuwuhao.menu3  = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu3);
		if (linkname.equals("menu30"))
			myApp.userfuwuhao.fuwuhao.menu30 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu30);
		if (linkname.equals("menu31"))
			myApp.userfuwuhao.fuwuhao.menu31 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu31);
		if (linkname.equals("menu32"))
			myApp.userfuwuhao.fuwuhao.menu32 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu32);
		if (linkname.equals("menu33"))
			myApp.userfuwuhao.fuwuhao.menu33 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu33);
		if (linkname.equals("menu34"))
			myApp.userfuwuhao.fuwuhao.menu34 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu34);
		if (linkname.equals("menu35"))
			myApp.userfuwuhao.fuwuhao.menu35 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu35);
		if (linkname.equals("menu36"))
			myApp.userfuwuhao.fuwuhao.menu36 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu36);
		if (linkname.equals("menu37"))
			myApp.userfuwuhao.fuwuhao.menu37 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu37);
		if (linkname.equals("menu38"))
			myApp.userfuwuhao.fuwuhao.menu38 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu38);
		if (linkname.equals("menu39"))
			myApp.userfuwuhao.fuwuhao.menu39 = mtextviewex_text+"$"+getmenulink(myApp.userfuwuhao.fuwuhao.menu39);
		
		// Finishes without calling super.onBackPressed, so every exit path saves first.
		finish();		
	}	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuwuhao_linkname);
		myApp = (App) fuwuhao_linknameActivity.this.getApplication();
		
		Intent intent1 = getIntent();
		// Must be set before init_mtextviewex runs, which reads it.
		linkname = intent1.getStringExtra("linkname");
		
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        // The left title button exits through the same save-and-finish path as the back key.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
            	fuwuhao_linknameActivity.this.onBackPressed();
            }
            @Override
            public void onRightClickListener() {
            }	
        });
		
		mtextviewex = (EditText) findViewById(R.id.user_name);
		// Runs before the TextWatcher is attached, so this initial setText does not reach
		// onTextChanged. The icon state is instead set explicitly further down.
		init_mtextviewex();
		
		mtextviewex.setFocusable(true);
		
		hasFoucs = true;
		
		mtextviewex.setOnFocusChangeListener(this);
		mtextviewex.addTextChangedListener(this);	
		
		// 将光标移动到EditText的末尾
	    mtextviewex.setSelection(mtextviewex.getText().length());
		
        //对mtextviewex按了触摸控件时,不管空是否有内容,都能清除其中内容	   
        mtextviewex.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					
					// Index 2 is the right drawable. It is non-null only while setClearIconVisible
					// has shown the icon, so touches are ignored otherwise.
					if (mtextviewex.getCompoundDrawables()[2] !=null) {
						// 判断是否点击在 “善叉” 上, "善叉" 图标  = getWidth() - getTotalPaddingRight();
						// 图标范围两边坐标 user_name_width,mClearDrawaleX
						int user_name_width = mtextviewex.getWidth();
						// The right drawable sits between width minus total right padding and the
						// right edge, so any x past this line counts as a touch on the icon.
						int mClearDrawaleX = user_name_width - mtextviewex.getTotalPaddingRight(); 
						int mClearDrawaleY = user_name_width - mtextviewex.getPaddingRight();
						
						boolean isInnerWidth_score = (event.getX()>mClearDrawaleX);
						if (isInnerWidth_score) mtextviewex.setText("");
			        }
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}	
		});
        
        // 用mtextviewex.setOnEditorActionListener监听"完成"事件，搞定！	
        mtextviewex.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 按下完成之后关闭软键盘
	            if (actionId == EditorInfo.IME_ACTION_DONE || 
	                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                // 关闭软键盘
	                InputMethodManager imm = (InputMethodManager) v.getContext().
	                        getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                
	                // Done or Enter saves and closes the screen, the same as pressing back.
	                fuwuhao_linknameActivity.this.onBackPressed();
	                return true;
	            }
	            return false;
			}
		});
        
        // 把mtextviewex键盘上的ENTER键变成DONE键
        mtextviewex.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Loaded after the listeners are attached but before the first setClearIconVisible call,
		// which needs it non-null to show the icon.
		mClearDrawable = fuwuhao_linknameActivity.this.getResources().getDrawable(R.drawable.delete_selector);

		// 设置mClearDrawable的大小
		mClearDrawable.setBounds(0, 0, 50, 50);

		// 默认设置成不可见，有输入变可见
		setClearIconVisible(mtextviewex.getText().length() > 0);		
		
		mtextviewex.setFocusableInTouchMode(true);
		mtextviewex.requestFocus();
		
		//首次进入本页面,弹出虚拟键盘
		Timer timer = new Timer();
        // Runs once on the Timer's own thread after 998 ms, by which time the field has requested
        // focus, to bring up the soft keyboard.
        timer.schedule(new TimerTask() {
        	public void run() {
                   InputMethodManager inputManager = (InputMethodManager)mtextviewex.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                   inputManager.showSoftInput(mtextviewex, 0);
             }
          }, 998);
        
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		// Losing focus always hides the icon. Gaining focus shows it only if there is text.
		if (hasFocus) {
			setClearIconVisible(mtextviewex.getText().length()>0);
		} else {
			setClearIconVisible(false);
		}
	}
	
	/**
	 * 设置mClearDrawable是否可见
	 * 
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		// Only the right slot is replaced. The left, top and bottom drawables are passed back
		// unchanged.
		Drawable right = visible ? mClearDrawable : null;
		mtextviewex.setCompoundDrawables(mtextviewex.getCompoundDrawables()[0],
				mtextviewex.getCompoundDrawables()[1],
				right,
				mtextviewex.getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// The s argument is the text after the change, so clearing to zero length hides the icon
		// while typing shows it.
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
}
