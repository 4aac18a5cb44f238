/*
 * Offers one button that asks the main activity, reached through the App object, to clear its
 * cached WsMovies data; the title bar's left action closes the screen. myApp.mainActivity must be
 * set when the button is pressed.
 */
package org.renvomex.wenote.movies;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class MoviesClearCacheActivity extends Activity {
    public Context mcontext;
    public App myApp;
    private CustomTitleBar titlebar;

    private Button delethuancun_Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_clear_cache);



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



        delethuancun_Button = (Button) findViewById(R.id.delethuancun_Button);

        delethuancun_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w("删除缓存被点击了","delethuancun_Button");

                // After the clear call returns, the button is disabled and painted opaque grey
                // (0xff8d8d8d), so it works once per opening of this screen.
                myApp.mainActivity.clear_WsMoviesCacheData();


                delethuancun_Button.setEnabled(false);

                delethuancun_Button.setBackgroundColor(0xff8d8d8d);
            }
        });




    }
}
