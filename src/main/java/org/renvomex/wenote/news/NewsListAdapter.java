/*
 * Supplies rows for a news list, choosing one of three row layouts by how many thumbnail URLs a
 * News item has. getView asks getItemViewType for the row type, then either inflates a fresh
 * layout or reuses the recycled row and the holder tagged on it. One of the set_news_item methods
 * then fills title, author, date and pictures. Pictures are loaded with the xUtils image binder
 * after any old bitmap is released, and a tap on a row goes through the application object to the
 * news activity. The adapter keeps its own copy of the news list, which updateListView replaces as
 * a whole.
 */
package org.renvomex.wenote.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.xutils.x;

public class NewsListAdapter extends BaseAdapter {
    /**
     * Application object cast from the context's application context; it holds the news activity
     * that receives row taps.
     */
    public App myApp;
    /**
     * The adapter's own list: the constructor and updateListView each build a new ArrayList from
     * the caller's list, so getCount and getView see the caller's later changes only after
     * updateListView.
     */
    private List<News> mList;
    private Context mContext;
    /**
     * Back reference assigned by the fragment after it creates this adapter.
     */
    public NewsListFragment newsListFragment;

    /**
     * Holds the views of the one-picture row layout; it is stored as the row's tag when the row is
     * first inflated.
     */
    public static class ViewHolder_news_item1{
        public ConstraintLayout news1;
        public ImageView news_title_pic1;
        public TextView news_title1;
        public TextView new_from1;
        public TextView news_author1;
        public TextView news_date1;
    }

    /**
     * Holder for the two-picture row layout, used the same way.
     */
    public static class ViewHolder_news_item2{
        public ConstraintLayout news2;
        public ImageView news_title_pic2_one;
        public ImageView news_title_pic2_two;
        public TextView news_title2;
        public TextView new_from2;
        public TextView news_author2;
        public TextView news_date2;
    }

    /**
     * Holder for the three-picture row layout, used the same way.
     */
    public static class ViewHolder_news_item3{
        public ConstraintLayout news3;
        public ImageView news_title_pic3_one;
        public ImageView news_title_pic3_two;
        public ImageView news_title_pic3_three;
        public TextView news_title3;
        public TextView new_from3;
        public TextView news_author3;
        public TextView news_date3;
    }

    /**
     * Must match the three values getItemViewType returns, so ListView hands back a recycled row
     * only to a position of the same type and the holder casts in getView hold.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Picks the layout from which thumbnails are non-empty. Example: s="a", s02="b", s03="" gives
     * type 1. Any other pattern, such as s empty, gives the one-picture row 0 with its picture
     * left empty. The three thumbnail fields must be non-null because length() is called on each.
     */
    @Override
    public int getItemViewType(int position) {
        News temp = mList.get(position);
        int mtype = -1;
        // Each test maps to 0 or 1, so the bitwise & acts as a logical AND; this first test means
        // first picture set, second and third empty.
        mtype = ((temp.thumbnail_pic_s.length()>0)?1:0) & ((temp.thumbnail_pic_s02.length()==0)?1:0) & ((temp.thumbnail_pic_s03.length()==0)?1:0);
        if(mtype>0){
            mtype = 0;
        }else {
            mtype = ((temp.thumbnail_pic_s.length()>0)?1:0) & ((temp.thumbnail_pic_s02.length()>0)?1:0) & ((temp.thumbnail_pic_s03.length()==0)?1:0);
            if(mtype>0){
                mtype = 1;
            }else{
                mtype = ((temp.thumbnail_pic_s.length()>0)?1:0) & ((temp.thumbnail_pic_s02.length()>0)?1:0) & ((temp.thumbnail_pic_s03.length()>0)?1:0);
                if (mtype>0){
                    mtype = 2;
                }else {
                    mtype = 0;
                }
            }
        }
        return mtype;
    }

    /**
     * The application context of c must be an App because of the cast. A null list gives an empty
     * adapter.
     */
    public NewsListAdapter(Context c, List<News> list) {
        myApp = (App) c.getApplicationContext();
        mContext = c;
        if (list == null) {
            mList = new ArrayList<News>();
        } else {
            if (mList != null) {
                mList.clear();
            }
            mList = null;
            mList = new ArrayList<News>();
            mList.addAll(list);
        }
    }

    /**
     * Replaces the contents with a copy of list, or with an empty list on null, then asks the list
     * view to redraw.
     */
    public void updateListView(List<News> list) {
        if (list == null) {
            mList = new ArrayList<News>();
        } else {
            if (mList != null) {
                mList.clear();
            }
            mList = null;
            mList = new ArrayList<News>();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    /**
     * A null convertView means a new row: a fresh holder is passed in, and the set method inflates
     * the layout and tags the row with it. Otherwise the holder comes from the recycled row's tag,
     * a cast that relies on the recycled row having the same type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final News mnews = mList.get(position);
        int mType = getItemViewType(position);
        if (convertView == null) {
            switch (mType){
                case 0:
                    ViewHolder_news_item1 holder_item1  = new ViewHolder_news_item1();
                    convertView = set_news_item1(convertView,holder_item1, mnews);
                    break;
                case 1:
                    ViewHolder_news_item2 holder_item2  = new ViewHolder_news_item2();
                    convertView = set_news_item2(convertView,holder_item2, mnews);
                    break;
                case 2:
                    ViewHolder_news_item3 holder_item3  = new ViewHolder_news_item3();
                    convertView = set_news_item3(convertView,holder_item3, mnews);
                    break;
            }
        }else{
            switch (mType){
                case 0:
                    ViewHolder_news_item1 holder_item1 = (ViewHolder_news_item1) convertView.getTag();
                    convertView = set_news_item1(convertView,holder_item1,mnews);
                    break;
                case 1:
                    ViewHolder_news_item2 holder_item2 = (ViewHolder_news_item2) convertView.getTag();
                    convertView = set_news_item2(convertView,holder_item2,mnews);
                    break;
                case 2:
                    ViewHolder_news_item3 holder_item3 = (ViewHolder_news_item3) convertView.getTag();
                    convertView = set_news_item3(convertView,holder_item3,mnews);
                    break;
            }

        }
        return convertView;
    }
    /**
     * Recycles the bitmap an image view currently shows, but only when the view carries a tag, its
     * drawable is a BitmapDrawable and that bitmap is not yet recycled. It is called on each
     * picture view before a new URL is bound; a garbage collection is then requested and a warning
     * logged.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        if(imageView.getTag()==null)return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
                Log.w("releaseImageViewResouce","bitmap");
            }
        }
    }


    /**
     * Forwards a tap on a row to the news activity held by the application object;
     * myApp.newsActivity must be set by then.
     */
    public void Message_SingleTap(News news){
        myApp.newsActivity.Message_SingleTap(news);
    }

    /**
     * Forwards a double tap to the same activity in the same way.
     */
    public void Message_DoubleTap(News news){
        myApp.newsActivity.Message_DoubleTap(news);
    }

    /**
     * Fills a one-picture row. The view lookups run on every call, so a reused holder is refreshed
     * from the same row. The tag is set only when the layout was just inflated, because a reused
     * row already carries this holder.
     */
    public View set_news_item1(View convertView,final ViewHolder_news_item1 holder, final News mnews){
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item1, null);
        }
        holder.news1 = (ConstraintLayout) convertView.findViewById(R.id.news1);
        holder.news_title_pic1 = (ImageView) convertView.findViewById(R.id.news_title_pic1);
        holder.news_title1 = (TextView) convertView.findViewById(R.id.news_title1);
        holder.new_from1 = (TextView) convertView.findViewById(R.id.new_from1);
        holder.news_author1 = (TextView) convertView.findViewById(R.id.news_author1);
        holder.news_date1 = (TextView) convertView.findViewById(R.id.news_date1);

        releaseImageViewResouce(holder.news_title_pic1);
        // Binds only the first thumbnail; a type 0 row whose first thumbnail is empty gets an
        // empty URL here.
        x.image().bind(holder.news_title_pic1, mnews.thumbnail_pic_s);
        holder.news_title1.setText(mnews.title);
        holder.news_author1.setText(mnews.author_name);
        holder.news_date1.setText(mnews.date);

        // The listener is rebuilt on every bind so that it captures the item now shown; a recycled
        // row would otherwise report the item it showed before.
        holder.news1.setOnClickListener(null);
        holder.news1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("新闻1","单击");
                Message_SingleTap(mnews);
            }
        });

        if(issetag) {
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Same steps as set_news_item1, binding the first two thumbnails.
     */
    public View set_news_item2(View convertView,final ViewHolder_news_item2 holder,final News mnews){
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item2, null);
        }
        holder.news2 = (ConstraintLayout) convertView.findViewById(R.id.news2);
        holder.news_title_pic2_one = (ImageView) convertView.findViewById(R.id.news_title_pic2_one);
        holder.news_title_pic2_two = (ImageView) convertView.findViewById(R.id.news_title_pic2_two);
        holder.news_title2 = (TextView) convertView.findViewById(R.id.news_title2);
        holder.new_from2 = (TextView) convertView.findViewById(R.id.new_from2);
        holder.news_author2 = (TextView) convertView.findViewById(R.id.news_author2);
        holder.news_date2 = (TextView) convertView.findViewById(R.id.news_date2);

        releaseImageViewResouce(holder.news_title_pic2_one);
        releaseImageViewResouce(holder.news_title_pic2_two);
        x.image().bind(holder.news_title_pic2_one, mnews.thumbnail_pic_s);
        x.image().bind(holder.news_title_pic2_two, mnews.thumbnail_pic_s02);
        holder.news_title2.setText(mnews.title);
        holder.news_author2.setText(mnews.author_name);
        holder.news_date2.setText(mnews.date);

        holder.news2.setOnClickListener(null);
        holder.news2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("新闻2","单击");
                Message_SingleTap(mnews);
            }
        });

        if(issetag) {
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Same steps again, binding all three thumbnails.
     */
    public View set_news_item3(View convertView,final ViewHolder_news_item3 holder,final News mnews){
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item3, null);
        }
        holder.news3 = (ConstraintLayout) convertView.findViewById(R.id.news3);
        holder.news_title_pic3_one = (ImageView) convertView.findViewById(R.id.news_title_pic3_one);
        holder.news_title_pic3_two = (ImageView) convertView.findViewById(R.id.news_title_pic3_two);
        holder.news_title_pic3_three = (ImageView) convertView.findViewById(R.id.news_title_pic3_three);
        holder.news_title3 = (TextView) convertView.findViewById(R.id.news_title3);
        holder.new_from3 = (TextView) convertView.findViewById(R.id.new_from3);
        holder.news_author3 = (TextView) convertView.findViewById(R.id.news_author3);
        holder.news_date3 = (TextView) convertView.findViewById(R.id.news_date3);

        releaseImageViewResouce(holder.news_title_pic3_one);
        releaseImageViewResouce(holder.news_title_pic3_two);
        releaseImageViewResouce(holder.news_title_pic3_three);
        x.image().bind(holder.news_title_pic3_one, mnews.thumbnail_pic_s);
        x.image().bind(holder.news_title_pic3_two, mnews.thumbnail_pic_s02);
        x.image().bind(holder.news_title_pic3_three, mnews.thumbnail_pic_s03);
        holder.news_title3.setText(mnews.title);
        holder.news_author3.setText(mnews.author_name);
        holder.news_date3.setText(mnews.date);

        holder.news3.setOnClickListener(null);
        holder.news3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("新闻3","单击");
                Message_SingleTap(mnews);
            }
        });

        if(issetag) {
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Strips every space, carriage return and line feed; for example "a b\r\nc" becomes "abc". A
     * null body throws NullPointerException.
     */
    public String removeSpaceAndNewline(String body){
        body = body.replace(" ","");
        body = body.replace("\r","");
        body = body.replace("\n","");
        return body;
    }
}
