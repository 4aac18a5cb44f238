/*
 * Feeds a ViewPager with one prebuilt ImageView per WsEmojiGroup. Each page gets its bitmap from
 * the host activity's local lookup, or the activity loads it from the server into the view when
 * the lookup returns null. A click tags the view with the adapter's current tag and passes the
 * view and page position back to the activity.
 */
package org.renvomex.utils.bannerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.chat.expression.ExpressionActivity;

public class BannerAdapter extends PagerAdapter {
    Context context;
    private List<WsEmojiGroup> bannerData;
    private List<View> viewArrayList;
    /**
     * Must be assigned before the pager builds its first page, since every page uses it for the
     * image lookup and for click handling.
     */
    public ExpressionActivity expressionActivity;
    /**
     * Read at click time, not when the page is built, so a later change also applies to pages
     * already on screen.
     */
    public int  tag;


    public BannerAdapter(Context context, List<WsEmojiGroup> bannerData, List<View> viewArrayList) {
        this.context = context;
        this.bannerData = bannerData;
        this.viewArrayList = viewArrayList;
    }

    @Override
    public int getCount() {
        // The page count comes from bannerData, so viewArrayList must hold at least that many
        // views, each an ImageView, in matching order.
        return  bannerData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) viewArrayList.get(position);

        Bitmap sim = expressionActivity.expressionBannerPublicCell_getImage_from_wsemojigroup(bannerData.get(position));
        if (sim != null)   imageView.setImageBitmap(sim);
        else expressionActivity.expressionBannerPublicCell_getImage_from_server(bannerData.get(position), imageView);
        container.addView(imageView,0);//添加页卡


        final ImageView view = imageView;
        final int position_final = position;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setTag(tag);
                expressionActivity.onBannerItemClickListener(view,position_final);

            }
        });

        return  imageView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);// 删除页卡
    }

}
