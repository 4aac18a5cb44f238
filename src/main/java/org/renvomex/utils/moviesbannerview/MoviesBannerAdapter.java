/*
 * Drives a ViewPager showing one prebuilt ImageView per WsMovies entry. The bitmap comes from
 * MoviesActivity's local lookup, or the activity fetches it from the server into the view when the
 * lookup returns null. Clicks tag the view with the adapter's tag and report the view and page
 * position to the activity.
 */
package org.renvomex.utils.moviesbannerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.renvomex.wenote.movies.MoviesActivity;
import org.renvomex.wenote.movies.WsMovies;

public class MoviesBannerAdapter extends PagerAdapter {
    Context context;
    private List<WsMovies> bannerData;
    private List<View> viewArrayList;
    /**
     * Has to be set before the first page is instantiated, because every page calls into it.
     */
    public MoviesActivity moviesActivity;
    public int  tag;


    public MoviesBannerAdapter(Context context, List<WsMovies> bannerData, List<View> viewArrayList) {
        this.context = context;
        this.bannerData = bannerData;
        this.viewArrayList = viewArrayList;
    }

    @Override
    public int getCount() {
        // The count follows bannerData, so viewArrayList needs at least as many ImageViews, in the
        // same order.
        return  bannerData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) viewArrayList.get(position);

        Bitmap sim = moviesActivity.expressionBannerPublicCell_getImage_from_wsemojigroup(bannerData.get(position));
        if (sim != null)   imageView.setImageBitmap(sim);
        else moviesActivity.expressionBannerPublicCell_getImage_from_server(bannerData.get(position), imageView);
        container.addView(imageView,0);//添加页卡


        final ImageView view = imageView;
        final int position_final = position;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag field is read here at click time, so its latest value is the one
                // applied.
                view.setTag(tag);
                moviesActivity.onBannerItemClickListener(view,position_final);

            }
        });

        return  imageView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);// 删除页卡
    }

}
