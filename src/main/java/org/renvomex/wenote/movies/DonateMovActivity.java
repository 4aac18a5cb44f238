/*
 * Shows a grid of fixed donation amounts, a result text and a button to a screen for another
 * amount. The activity registers itself in App as mDonateMovActivity while it lives, and the
 * adapter is handed this activity so that a row can call donate with its position. donate looks up
 * the amount and the current movie, and pay_donate passes them to Billing.pay, whose callback
 * writes paid or unpaid into the result text.
 */
package org.renvomex.wenote.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import billing.Billing;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;

/**
 * Donation for the movie held in myApp.wsMovies: six fixed amounts (DonateMovAdapter) or another
 * amount (DonateMovmoreActivity); the payment goes to the payment service.
 */
public class DonateMovActivity extends Activity {
    /**
     * Indexed by grid position: position 2 donates "6"; a position above 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] AMOUNTS = {1, 2, 6, 16, 39, 68};

    public Context mcontext;
    public App myApp;
    private CustomTitleBar titlebar;
    private TextView donate_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donatemov);
        mcontext = this;
        myApp = (App) getApplication();
        // Lets other code reach this screen through App until onDestroy clears it.
        myApp.mDonateMovActivity = this;

        titlebar = (CustomTitleBar) findViewById(R.id.donatemov_titlebar);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        DonateMovAdapter adapter = new DonateMovAdapter(this, null);
        // Gives the adapter this activity to call back into.
        adapter.donateMovActivity = this;
        ((GridView) findViewById(R.id.donatemov_grid)).setAdapter(adapter);

        donate_result = (TextView) findViewById(R.id.donatemov_result);
        ((Button) findViewById(R.id.donatemov_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mcontext, DonateMovmoreActivity.class));
            }
        });
    }

    /** A fixed amount's button, by its row. */
    public void donate(int position) {
        // The movie and author are read from myApp.wsMovies at the moment of the press, not when
        // the screen opened.
        pay_donate(myApp.wsMovies.movieid, myApp.wsMovies.authid, String.valueOf(AMOUNTS[position]));
    }

    /** Hands the donation for a movie and its author to the payment service and shows its answer. */
    public void pay_donate(String movieid, String authid, String money) {
        // The first argument names what is paid for, e.g. "movie/42/7" for movie 42 by author 7.
        Billing.pay("movie/" + movieid + "/" + authid, money, new Billing.Callback() {
            @Override
            public void onResult(boolean paid) {
                // Each answer overwrites the previous one in the result text.
                donate_result.setText(paid ? R.string.donate_paid : R.string.donate_unpaid);
            }
        });
    }

    /** The rows show no popup here: nothing to hide when a press ends. */
    public void OnEmotionItemPopViewGone(WsEmoji emotion, boolean isDelItem, View anchor) {
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so a newer instance that registered itself
        // keeps its entry.
        if (myApp.mDonateMovActivity == this) {
            myApp.mDonateMovActivity = null;
        }
        super.onDestroy();
    }
}
