/*
 * Inflates a layout holding a ViewPager and a dot row, fills the pager with a BannerAdapter built
 * from the given groups and views, and keeps one dot per group highlighted for the current page.
 * Auto-play is a Runnable that reposts itself on a main-thread Handler: bannerStartPlay posts it
 * after the first delay, each run turns the page with wrap-around and posts itself again after
 * period while playing is true, and bannerStopPlay clears the flag and removes pending posts. The
 * page-change listener, not the Runnable, moves the highlight, so swipes and automatic turns both
 * update the dots. expressionActivity and tag are passed to each new adapter, so they must be set
 * before setBannerList.
 */
package org.renvomex.utils.bannerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.chat.expression.ExpressionActivity;

/**
 * Head row of the emoji shop lists: a search box (et_search, ivClearText) over a paged banner of
 * featured emoji groups (BannerAdapter) with a dot per page. Once started, the banner turns to the
 * next page every period ms.
 */
public class BannerView extends LinearLayout {

    public ExpressionActivity expressionActivity;
    public int tag;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * The main looper makes the Runnable touch the pager on the UI thread, whatever thread starts
     * playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<WsEmojiGroup> bannerData = new ArrayList<>();
    private long period;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // The count is read on every run, so a list replaced during play is followed; with 3
            // pages the order is 0, 1, 2, 0.
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            // With one page or none, no page turns, but the Runnable keeps rescheduling itself
            // while playing.
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reschedules only while playing; bannerStopPlay clears the flag and also removes a
            // post already pending.
            if (playing) {
                handler.postDelayed(this, period);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's children inside this view, so the ids below are
        // found among them.
        LayoutInflater.from(context).inflate(R.layout.bannerview_layout, this, true);
        viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
        indicator = (LinearLayout) findViewById(R.id.banner_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /** Shows these groups, page i being views.get(i) (ImageViews). */
    public void setBannerList(List<WsEmojiGroup> data, List<View> views) {
        bannerData = data;
        BannerAdapter adapter = new BannerAdapter(getContext(), data, views);
        // The field values are copied into the adapter here, so assigning expressionActivity or
        // tag later does not reach this adapter.
        adapter.expressionActivity = expressionActivity;
        adapter.tag = tag;
        viewPager.setAdapter(adapter);
        indicator.removeAllViews();
        // Dots are 6 dp wide with half a dot of margin on each side, so centres lie 12 dp apart;
        // at density 3 a dot is 18 px.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
        // The new dots have no background yet, so the first one is highlighted here to match the
        // first page.
        updateIndicator(0);
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // A new drawable for every dot on every call, so the selected colour on one dot is
            // never shared with another through one drawable.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    /** First page turn after delay ms, then one every period ms. */
    public void bannerStartPlay(long delay, long period) {
        this.period = period;
        playing = true;
        // Removing first makes a repeated start restart the timing instead of running two chains
        // at once.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, delay);
    }

    public void bannerStopPlay() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }
}
