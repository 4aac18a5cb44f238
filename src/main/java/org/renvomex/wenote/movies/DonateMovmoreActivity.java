/*
 * Lets the user type a custom donation amount and forwards it. On a click, the movieid and authid
 * of myApp.wsMovies and the typed text go to myApp.mDonateMovActivity.pay_donate, and then this
 * screen closes. Both of those App fields must be set before the button is pressed. The title
 * bar's left action closes the screen and its right action does nothing.
 */
package org.renvomex.wenote.movies;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class DonateMovmoreActivity extends Activity {
    public Context mcontext;
    public App myApp;

    private CustomTitleBar titlebar;

    private Button donatemore_Button;
    public EditText donate_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donatemovmore);

        mcontext = this;
        myApp = (App) getApplication();


        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_setting);

        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {

                finish();

            }

            @Override
            public void onRightClickListener() {

            }
        });


        donate_money = (EditText) findViewById(R.id.donate_money);
        // The field starts at "1", so an untouched screen submits one.
        donate_money.setText("1");

        donatemore_Button = (Button) findViewById(R.id.donatemore_Button);
        donatemore_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w("其他金额赞赏被点击了 money=", donate_money.getText().toString());

                // The amount is passed as the raw typed text, e.g. "5"; this code does no parsing
                // or range check before the call, and finish runs right after it.
                myApp.mDonateMovActivity.pay_donate(myApp.wsMovies.movieid,myApp.wsMovies.authid,donate_money.getText().toString());
                finish();
            }
        });




    }
}
