/*
 * Drives a list whose first row is a shared banner view; each later row shows one WsMovies, so
 * list position p maps to mList index p-1. getView returns bannerView for row 0 and otherwise
 * hands a VH_ExpressionCell holder to setExpressionCell. That method fills the holder, reads the
 * cover from moviesActivity or asks it to fetch one, and wires the score button to
 * moviesActivity.downloadButtonDown. bannerView and moviesActivity are public fields the owner
 * must set before the list is shown.
 */
package org.renvomex.wenote.movies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.moviesbannerview.MoviesBannerView;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class MoviesAdapter extends BaseAdapter {
    private List<WsMovies> mList;
    private Context mContext;

    public MoviesActivity moviesActivity;
    public MoviesBannerView bannerView;


    public MoviesAdapter(Context context, List<WsMovies> list)
    {
        mContext = context;
        // A null list becomes an empty ArrayList so getCount and getView never see null; a given
        // list is stored by reference.
        if(list == null)
        {
            mList = new ArrayList<>();
        }
        else
        {
            mList = list;
        }
    }

    public void updateListView(List<WsMovies> list)
    {
        if(list == null)
        {
            mList = new ArrayList<>();
        }
        else
        {
            mList = list;
        }

        // Makes the list redraw its rows with the new data.
        notifyDataSetChanged();
    }




    @Override
    public int getViewTypeCount() {
        // Two view types keep banner and movie rows in separate recycling pools, so a banner view
        // is never passed back as convertView for a movie row.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        int rowtype;

        if (position==0)
        {
            rowtype = 0;
        }
        else
        {
            rowtype = 1;
        }



        return rowtype;
    }

    @Override
    public int getCount() {
        // One extra row for the banner: three movies give four rows, and an empty list still shows
        // the banner alone.
        return mList.size()+1;
    }

    @Override
    public Object getItem(int position) {

        Object object = null;

        int rowtype = getItemViewType(position);
        if(rowtype== 0)
        {
            object = bannerView;
        }
        else
        {
            // The index is shifted past the banner row, so position 1 reads mList[0].
            object = mList.get(position-1);
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.w("Expression position=",""+position);

        int rowtype = getItemViewType(position);
        VH_ExpressionCell vh = null;
        WsMovies wsemojigroup = null;


        if(convertView == null)
        {
            // The banner row ignores convertView and always returns the same bannerView instance.
            if(rowtype== 0)
            {
               convertView = bannerView;
            }
            else
            {
                vh = new VH_ExpressionCell();
                wsemojigroup = mList.get(position-1);


                convertView = setExpressionCell(convertView,vh,wsemojigroup);
            }
        }
        else
        {
            if(rowtype== 0)
            {
                convertView = bannerView;
            }
            else
            {
                // A reused movie row carries the holder set as its tag when it was first inflated.
                vh = (VH_ExpressionCell) convertView.getTag();
                wsemojigroup = mList.get(position-1);



                convertView = setExpressionCell(convertView,vh,wsemojigroup);
            }
        }







        return convertView;

    }


    /**
     * Inflates item_movies only for a fresh row, then re-finds every child view on each bind
     * before filling them.
     */
    public View setExpressionCell(View convertView, final VH_ExpressionCell  vh, final  WsMovies wsEmojiGroup)
    {
        boolean issetag = false;



        if(convertView==null)
        {
            issetag = true;
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_movies,null);
        }



        vh.mainItemIcon = (RoundCornerImageView)convertView.findViewById(R.id.mainItemIcon);

        vh.tagView = (ImageView)convertView.findViewById(R.id.tagView);

        vh.maintitle =  (TextView) convertView.findViewById(R.id.maintitle);

        vh.movietype = (TextView)convertView.findViewById(R.id.movietype);

        vh.subtitle = (TextView)convertView.findViewById(R.id.subtitle);

        vh.downloadButton = (TextView)convertView.findViewById(R.id.downloadButton);






        // A cached cover is used first; on a miss, the placeholder shows at once, and convertView
        // is passed to the server fetch so the result can be applied to this row later.
        Bitmap expression_img = moviesActivity.expressionCell_getImage_from_wsemojigroup(wsEmojiGroup);

        if(expression_img!=null)
        {
            vh.mainItemIcon.setImageBitmap(expression_img);
        }
        else
        {
            vh.mainItemIcon.setImageResource(R.drawable.placeholder);



            moviesActivity.expressionCell_getImage_from_server(wsEmojiGroup,convertView);

        }

        if( issetag == true)
        {
            convertView.setTag(vh);
        }





        // viplevel must be non-null here. "0" hides the tag with INVISIBLE, which keeps its space
        // so the row layout does not shift.
        if(wsEmojiGroup.viplevel.equals("0"))
        {
            vh.tagView.setVisibility(View.INVISIBLE);
        }
        else
        {
            vh.tagView.setVisibility(View.VISIBLE);
        }




        vh.maintitle.setText(wsEmojiGroup.moviename);



        vh.movietype.setText(wsEmojiGroup.movietype);







        vh.subtitle.setText(wsEmojiGroup.moviedetailInfo);




        // For example, moviescore "8.5" gives "8.5" followed by the moviescore string resource.
        String moviescorestr = wsEmojiGroup.moviescore+mContext.getString(R.string.moviescore);

        vh.downloadButton.setText(moviescorestr);

        vh.downloadButton.setBackgroundResource(R.drawable.text_border_download);

        vh.downloadButton.setTextColor(Color.parseColor("#49c700"));



        // The listener is replaced on every bind so a recycled row reports the movie it now shows,
        // not the one it showed before.
        vh.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w("downloadButton",wsEmojiGroup.movieid);

                moviesActivity.downloadButtonDown(v,wsEmojiGroup);

            }
        });




        return convertView;


    }


    public String removeSpaceAndNewline(String str)
    {
        // Removes spaces, carriage returns and line feeds only; other whitespace is left in place.
        return str.replace(" ","").replace("\r","").replace("\n","");



    }



    /**
     * Holder kept in the row tag so recycled rows skip inflation.
     */
    public static class VH_ExpressionCell
    {


        public RoundCornerImageView mainItemIcon;


        public ImageView tagView;


        public TextView maintitle;


        public TextView movietype;

        public TextView subtitle;

        public TextView downloadButton;


    }


}
