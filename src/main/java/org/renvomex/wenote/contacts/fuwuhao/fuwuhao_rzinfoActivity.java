/*
 * Edits one field of the shared `myApp.userfuwuhao.fuwuhao` record, chosen by the "linkname"
 * intent extra. `onCreate` reads the extra, picks a matching title and loads the field's current
 * value into the EditText, then opens the soft keyboard. `onBackPressed` writes the edited text
 * back into the same field and finishes the activity. It runs on the back key, the title bar's
 * left button, and the keyboard's done or enter key.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

//服务号认证资料单项编辑

public class fuwuhao_rzinfoActivity extends Activity {
	
	public App myApp;
	
	private CustomTitleBar titlebar;
	
	/**
	 * Field key from the intent; every lookup compares against it with `equals`, so a missing
	 * extra throws a NullPointerException in `init_titleText`.
	 */
	public String linkname;
	public EditText mtextviewex;
	

	/**
	 * Removes every space, carriage return and line feed, e.g. " a b\n" becomes "ab"; it is used
	 * only to test for blank values.
	 */
	public String removeSpaceAndNewline(String str)    //去掉换行和空格
	{
		String temp = str.replace(" ", "").replace("\r", "").replace("\n", "");
		return temp;
	}
	
	/**
	 * Strips every "$" before saving, e.g. "12$3" becomes "123".
	 */
	public String remove$(String str)    //去掉$符号
	{
		String temp = str.replace("$", "");
		return temp;
	}
	

	/**
	 * Maps the key to a title string; for "dwcode", "kaihuname", "kaihubank" and "bankaccount" the
	 * personal account type selects a different string. An unrecognised key leaves the title
	 * empty.
	 */
	public void init_titleText()
	{
		String strtitle="";
		if (linkname.equals("dwname")) strtitle = getString(R.string.fuwuhaodwname);
		if (linkname.equals("dwcode")) {
			if (is_geren_fuwuhao())
				strtitle = getString(R.string.fuwuhaodwzhuguanid);
			else
				strtitle = getString(R.string.fuwuhaodwcode);
		}
		if (linkname.equals("dwzhececode")) strtitle = getString(R.string.fuwuhaodwzhececode);
		if (linkname.equals("dwfaren")) strtitle = getString(R.string.fuwuhaodwfaren);
		if (linkname.equals("jingyingfanwei")) strtitle = getString(R.string.fuwuhaojingyingfanwei);
		if (linkname.equals("kaihuname")) {
			if (is_geren_fuwuhao())
				strtitle = getString(R.string.gfuwuhaokaihuname);
			else
				strtitle = getString(R.string.fuwuhaokaihuname);
		}
		if (linkname.equals("kaihubank")) {
			if (is_geren_fuwuhao())
				strtitle = getString(R.string.gfuwuhaokaihubank);
			else
				strtitle = getString(R.string.fuwuhaokaihubank);
		}
		if (linkname.equals("bankaccount")) {
			if (is_geren_fuwuhao())
				strtitle = getString(R.string.gfuwuhaobankaccount);
			else
				strtitle = getString(R.string.fuwuhaobankaccount);
		}
		if (linkname.equals("dwzhuguan")) strtitle = getString(R.string.fuwuhaodwzhuguan);
		if (linkname.equals("dwtelephone")) strtitle = getString(R.string.fuwuhaodwtelephone);
		if (linkname.equals("dwemail")) strtitle = getString(R.string.fuwuhaodwemail);
		if (linkname.equals("beizhu")) strtitle = getString(R.string.fuwuhaobeizhu);
		titlebar.setTitleText(strtitle);
	}
	
	public void init_mtextviewex()
	{
		String str = null;
		if (linkname.equals("dwname")) str = myApp.userfuwuhao.fuwuhao.dwname;
		if (linkname.equals("dwcode")) str = myApp.userfuwuhao.fuwuhao.dwcode;
		if (linkname.equals("dwzhececode")) str = myApp.userfuwuhao.fuwuhao.dwzhececode;
		if (linkname.equals("dwfaren")) str = myApp.userfuwuhao.fuwuhao.dwfaren;
		if (linkname.equals("jingyingfanwei")) str = myApp.userfuwuhao.fuwuhao.jingyingfanwei;
		if (linkname.equals("kaihuname")) str = myApp.userfuwuhao.fuwuhao.kaihuname;
		if (linkname.equals("kaihubank")) str = myApp.userfuwuhao.fuwuhao.kaihubank;
		if (linkname.equals("bankaccount")) str = myApp.userfuwuhao.fuwuhao.bankaccount;
		if (linkname.equals("dwzhuguan")) str = myApp.userfuwuhao.fuwuhao.dwzhuguan;
		if (linkname.equals("dwtelephone")) str = myApp.userfuwuhao.fuwuhao.dwtelephone;
		if (linkname.equals("dwemail")) str = myApp.userfuwuhao.fuwuhao.dwemail;
		if (linkname.equals("beizhu")) str = myApp.userfuwuhao.fuwuhao.beizhu;
		
		// A value made only of whitespace shows as an empty box; otherwise the stored text is
		// shown unchanged, spaces included.
		if (str != null  &&  removeSpaceAndNewline(str).length() != 0)
			mtextviewex.setText(str);
		else
			mtextviewex.setText("");
		
		// The non-short-circuit `&` evaluates `is_geren_fuwuhao()` even when the key is not
		// "kaihuname".
		if (is_geren_fuwuhao()  &   linkname.equals("kaihuname"))
		{
			mtextviewex.setHint(getString(R.string.gfuwuhaokaihunameyizhi));
		}
		else if (linkname.equals("beizhu"))
		{
			mtextviewex.setHint(getString(R.string.fuwuhaonamebeizhan));
		}

	}
	
	/**
	 * The account counts as personal only when `dwname` holds exactly the marker
	 * "WS_GEREN_FUWUHAO"; a null `dwname` would throw here.
	 */
	public boolean is_geren_fuwuhao()
	{
		return myApp.userfuwuhao.fuwuhao.dwname.equals("WS_GEREN_FUWUHAO");
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// The text is saved without "$" characters; no other cleaning is applied, so leading or
		// trailing spaces are kept.
		String mtextviewex_text = remove$(mtextviewex.getText().toString());
		
		// Every occurrence of the marker string is removed from a typed name, so
		// "WS_GEREN_FUWUHAOab" is saved as "ab".
		if (linkname.equals("dwname")) myApp.userfuwuhao.fuwuhao.dwname = mtextviewex_text.replace("WS_GEREN_FUWUHAO","");
		if (linkname.equals("dwcode")) myApp.userfuwuhao.fuwuhao.dwcode = mtextviewex_text;
		if (linkname.equals("dwzhececode")) myApp.userfuwuhao.fuwuhao.dwzhececode = mtextviewex_text;
		if (linkname.equals("dwfaren")) myApp.userfuwuhao.fuwuhao.dwfaren = mtextviewex_text;
		if (linkname.equals("jingyingfanwei")) myApp.userfuwuhao.fuwuhao.jingyingfanwei = mtextviewex_text;
		if (linkname.equals("kaihuname")) myApp.userfuwuhao.fuwuhao.kaihuname = mtextviewex_text;
		if (linkname.equals("kaihubank")) myApp.userfuwuhao.fuwuhao.kaihubank = mtextviewex_text;
		if (linkname.equals("bankaccount")) myApp.userfuwuhao.fuwuhao.bankaccount = mtextviewex_text;
		if (linkname.equals("dwzhuguan")) myApp.userfuwuhao.fuwuhao.dwzhuguan = mtextviewex_text;
		if (linkname.equals("dwtelephone")) myApp.userfuwuhao.fuwuhao.dwtelephone = mtextviewex_text;
		if (linkname.equals("dwemail")) myApp.userfuwuhao.fuwuhao.dwemail = mtextviewex_text;
		if (linkname.equals("beizhu")) myApp.userfuwuhao.fuwuhao.beizhu = mtextviewex_text;
		
		// Nothing is returned to the caller; the edit lives only in the `App` object's record.
		this.finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuwuhao_rzinfo);
		
		myApp = (App)getApplication();
		
		linkname = getIntent().getStringExtra("linkname");
		
		//标题栏
		titlebar = (CustomTitleBar)findViewById(R.id.id_ctb);  
		// The left title-bar button shares the back-key save path; the right button does nothing.
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			public void onLeftClickListener() {   
				onBackPressed();
			}
			public void onRightClickListener() {} 
		});
		
		mtextviewex = (EditText)findViewById(R.id.user_qianming);
		init_titleText();
		init_mtextviewex();
		mtextviewex.setFocusable(true);  
		// Puts the cursor after the loaded text, e.g. at position 5 for "hello".
		mtextviewex.setSelection(mtextviewex.getText().length());
		
		mtextviewex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Saves and closes on the done action or on any key event whose key code is enter.
				// The `event` null check matters because soft keyboards often deliver a null
				// event.
				if (   actionId == EditorInfo.IME_ACTION_DONE
					|| ( event != null  && event.getKeyCode() == KeyEvent.KEYCODE_ENTER  ) )
				{
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        onBackPressed();
				}
		        // Returns true for every editor action, so other actions are consumed without
		        // effect.
		        return true;
			}
		});
		// Sets the done action on the keyboard that the listener above checks for.
		mtextviewex.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mtextviewex.setFocusableInTouchMode(true);
		mtextviewex.requestFocus();
		//强制显示键盘
		Timer timer = new Timer();  
		// Asks the input method to show the keyboard 998 ms later; the call runs on the Timer's
		// own thread and the Timer is not cancelled afterwards.
		timer.schedule(new TimerTask()  {  
		         public void run()    {      
		        	 InputMethodManager inputManager = (InputMethodManager)  
		        			 mtextviewex.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);           
		        	 inputManager.showSoftInput(mtextviewex, 0);   
		        }   }, 998);  
	}
	
}
