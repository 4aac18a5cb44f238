/*
 * Inflates view_movies_banner, keeps its ViewPager and fills it with a MoviesBannerAdapter built
 * from copies of the given lists; the pager is hidden when there is nothing to show. Automatic
 * paging is a Runnable that reposts itself on a main-thread Handler every period ms while playing
 * is true. bannerStartPlay and bannerStopPlay set that flag and clear pending posts.
 * moviesActivity and tag are passed to each new adapter, so they must be set before setBannerList.
 */
package org.renvomex.utils.moviesbannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.movies.MoviesActivity;
import org.renvomex.wenote.movies.WsMovies;

/**
 * The head row of a movies page: the search field (et_search, ivClearText) over a banner of the
 * movies marked for it, which turns to the next page every period while playing.
 */
public class MoviesBannerView extends LinearLayout {
    public int tag;
    public MoviesActivity moviesActivity;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long period;
    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // A run that finds playing false neither turns the page nor reposts itself, which ends
            // the chain.
            if (!playing) {
                return;
            }
            // Wraps from the last page to the first; with no adapter or only one page nothing
            // turns, but the timer keeps running.
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
            }
            handler.postDelayed(this, period);
        }
    };

    public MoviesBannerView(Context context) {
        // Only a Context constructor exists, so this view is created in code and cannot be
        // inflated from XML.
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_movies_banner, this, true);
        pager = (ViewPager) findViewById(R.id.banner_pager);
    }

    /**
     * Shows these movies, one picture each, in the banner. The adapter gets copies of the lists:
     * the caller clears and refills its own lists, and the pager still removes the old pages
     * through the old adapter when the new one replaces it.
     */
    public void setBannerList(List<WsMovies> bannerData, List<View> viewArrayList) {
        MoviesBannerAdapter adapter = new MoviesBannerAdapter(getContext(),
                new ArrayList<WsMovies>(bannerData), new ArrayList<View>(viewArrayList));
        adapter.moviesActivity = moviesActivity;
        adapter.tag = tag;
        pager.setAdapter(adapter);
        // Visibility follows the list passed in now; GONE also frees the pager's space in the
        // layout.
        pager.setVisibility(bannerData.isEmpty() ? GONE : VISIBLE);
    }

    /** Starts turning the pages after delay ms, one page every period ms. */
    public void bannerStartPlay(long delay, long period) {
        this.period = period;
        // Cleared before posting, so a second start does not run two chains.
        handler.removeCallbacks(next);
        playing = true;
        handler.postDelayed(next, delay);
    }

    public void bannerStopPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }
}
