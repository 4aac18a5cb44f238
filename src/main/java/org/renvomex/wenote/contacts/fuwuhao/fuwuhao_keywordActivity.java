/*
 * Lets the user edit the space-separated keyword string in myApp.userfuwuhao.fuwuhao.keyword,
 * capping its word count and showing the current count in a label. onCreate loads the stored
 * string into the EditText, then registers the activity itself as its TextWatcher. It also asks
 * for the keyboard after a delay. Each text change re-counts the words, cuts text past the cap and
 * refreshes the label. Back, the title bar's left button, the Done action and a typed newline all
 * copy the field text into the shared keyword field and finish.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

//自定义公众号 主页关键词

public class fuwuhao_keywordActivity extends Activity implements TextWatcher{
    public EditText mtextviewex;
    public App myApp;
    public TextView mlabel;
    private CustomTitleBar titlebar;


    /**
     * Used here only to test for blank input: it strips ASCII spaces, CR and LF, so "  \n" becomes
     * "" and counts as empty.
     */
    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", "");//半角
        str = str.replace("\r", "");//回车 键盘 enter, 0x000D
        str = str.replace("\n", "");//换行
        return str;
    }

    /**
     * The field text replaces the shared keyword as it stands before finishing, so a cleared field
     * stores "".
     */
    @Override
    public void onBackPressed() {
        myApp.userfuwuhao.fuwuhao.keyword = mtextviewex.getText().toString();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_keyword);
        myApp = (App) getApplication();




        //////////////标题栏///////////////
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                myApp.userfuwuhao.fuwuhao.keyword = mtextviewex.getText().toString();
                finish();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        mtextviewex = (EditText)findViewById(R.id.user_qianming);

        mlabel = (TextView)findViewById(R.id.mlabel);
        // The resource string holds the literal token "num", which is replaced by the word count
        // of the stored keyword.
        String labelstr = getString(R.string.fuwuhaokeywords);
        int num = getkeywordsnum(myApp.userfuwuhao.fuwuhao.keyword);
        labelstr = labelstr.replace("num",num + "");
        mlabel.setText(labelstr);


        // A null or whitespace-only keyword shows an empty field instead of the blanks.
        if (myApp.userfuwuhao.fuwuhao.keyword == null || removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.keyword).length() == 0) {
            mtextviewex.setText("");
        } else {
            mtextviewex.setText(myApp.userfuwuhao.fuwuhao.keyword);
        }

        mtextviewex.setFocusable(true);
        mtextviewex.setSelection(mtextviewex.getText().length());



        // Added after the initial setText, so loading the stored value does not run the cap check
        // in onTextChanged.
        mtextviewex.addTextChangedListener(this);



        mtextviewex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Matches the Done action or a hardware Enter key; returning true below consumes
                // every editor action, matched or not.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘

                    myApp.userfuwuhao.fuwuhao.keyword = mtextviewex.getText().toString();
                    finish();
                }


                return true;
            }

        });
        mtextviewex.setImeOptions(EditorInfo.IME_ACTION_DONE);





        mtextviewex.setFocusableInTouchMode(true);
        mtextviewex.requestFocus();

        // The keyboard is requested 998 ms later on the Timer's own thread, after requestFocus
        // above.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mtextviewex.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mtextviewex, 0);
            }
        }, 998);

    }


    /**
     * Counts words by splitting on single spaces. "a b c" gives 3, "a  b" gives 3 because the
     * empty piece between the spaces counts, and "a b " gives 2 because split drops trailing empty
     * pieces. Null or blank input gives 0.
     */
    public int getkeywordsnum(String keywords) {
        int number = 0;


        if (keywords == null || removeSpaceAndNewline(keywords).length() == 0) {
            number = 0;
        } else {
            String[] array = keywords.split(" ");
            number = array.length;
        }

        return number;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keywords = mtextviewex.getText().toString();

        // A typed newline ends editing: the local copy loses its CR/LF, then onBackPressed stores
        // the field's current text and finishes.
        if (keywords.indexOf("\n") >= 0) {
            keywords = keywords.replace("\r", "");//回车 键盘 enter, 0x000D
            keywords = keywords.replace("\n", "");//换行

            onBackPressed();

        }

        int num = getkeywordsnum(keywords);

        // The cap comes from one of two app-wide strings, parsed as int and chosen by whether
        // renzheng equals "1".
        int NUM = 0;
        if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1")) {
            NUM = Integer.parseInt(myApp.WS_SYS_RENZHENG_KEYWORED_NUM);
        } else {
            NUM = Integer.parseInt(myApp.WS_SYS_NO_RENZHENG_KEYWORED_NUM);
        }


        // Over the cap, the text is cut before its last space, so with a cap of 2 "a b c" becomes
        // "a b". setText fires onTextChanged again, so the check repeats on the shorter text.
        if (num > NUM) {
            mtextviewex.setText(keywords.substring(0, keywords.lastIndexOf(" ")));
        }

        // The count is re-read from the field so the label reflects any cut just made.
        keywords = mtextviewex.getText().toString();
        String labelstr = getString(R.string.fuwuhaokeywords);
        num = getkeywordsnum(keywords);
        labelstr = labelstr.replace("num",num + "");
        mlabel.setText(labelstr);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
