/*
 * onCreate applies the subclass's title, hint and input type, fills the field from load(), and
 * focuses it with the keyboard a moment later. Every way out goes through onBackPressed: the title
 * bar's left button, the system back key and the Done key. onBackPressed hands the text to the
 * subclass's save() and finishes only when it returns true. Subclasses therefore keep the edited
 * value in App fields, and the activity returns no result.
 */
package org.renvomex.wenote.chat.chathttp;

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

/**
 * One-field editor of a link card (ChatHttpActivity / ChatRtspActivity): shows the App field's
 * value, and back (title bar, system key or Done) stores the edited text through save() and
 * closes. The card screen reads the App fields again in its onStart.
 */
public abstract class ChatLinkFieldActivity extends Activity {

    public App myApp;
    public EditText mtextviewex;
    private CustomTitleBar titlebar;

    /** Title of the screen. */
    protected abstract String title();

    /** The value being edited (may be null). */
    protected abstract String load();

    /** Stores the edited text; false keeps the screen open (value refused). */
    protected abstract boolean save(String text);

    /** Extra line under the field, or null. */
    protected String hint() {
        return null;
    }

    /** Input type of the field. */
    protected int inputType() {
        return android.text.InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Strips only spaces, carriage returns and line feeds; tabs and other whitespace stay.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_link_field);
        myApp = (App) getApplication();

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_linkfield);
        titlebar.setTitleText(title());
        titlebar.setRightTextVisible(false);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        TextView hintView = (TextView) findViewById(R.id.link_field_hint);
        String hint = hint();
        hintView.setText(hint == null ? "" : hint);

        mtextviewex = (EditText) findViewById(R.id.link_field_edit);
        mtextviewex.setInputType(inputType());
        String value = load();
        // A value made only of spaces and line breaks is shown as an empty field rather than as
        // blanks.
        if (value == null || removeSpaceAndNewline(value).length() == 0) {
            mtextviewex.setText("");
        } else {
            mtextviewex.setText(value);
        }
        // Puts the cursor at the end of the loaded text.
        mtextviewex.setSelection(mtextviewex.getText().length());
        mtextviewex.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mtextviewex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Done action or an Enter key event ends the edit. Other actions are
                // consumed and ignored, since true is always returned.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    onBackPressed();
                }
                return true;
            }
        });

        // Pops the keyboard once the screen is laid out.
        Timer timer = new Timer();
        // The task runs 998 ms later on the timer's own thread, so the focus and keyboard work is
        // posted back with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mtextviewex.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mtextviewex, 0);
                    }
                });
            }
        }, 998);
    }

    @Override
    public void onBackPressed() {
        // While save returns false the screen stays open, so back does nothing until the text is
        // accepted.
        if (save(mtextviewex.getText().toString())) {
            finish();
        }
    }
}
