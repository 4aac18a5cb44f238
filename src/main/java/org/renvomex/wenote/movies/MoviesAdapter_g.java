/*
 * Builds a list with a shared banner view as row 0, followed by one row per WsMovies, so position
 * p reads mList index p-1. getView hands movie rows to setExpressionCell through a
 * VH_ExpressionCell holder. setExpressionCell binds the text, takes the cover from moviesActivity
 * or starts a server fetch through it, and sends score-button clicks to
 * moviesActivity.downloadButtonDown. The public bannerView and moviesActivity fields must be
 * assigned before the list is displayed.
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

public class MoviesAdapter_g extends BaseAdapter {
    private List<WsMovies> mList;
    private Context mContext;

    public MoviesActivity moviesActivity;
    public MoviesBannerView bannerView;


    public MoviesAdapter_g(Context context, List<WsMovies> list)
    {
        mContext = context;
        // null is turned into an empty ArrayList, so mList is never null; any other list is kept
        // by reference.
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

        // Asks the attached view to rebind its rows.
        notifyDataSetChanged();
    }




    @Override
    public int getViewTypeCount() {
        // Separate view types for the banner and movie rows stop the list from recycling one kind
        // of row into the other.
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
        // The +1 is the banner row: an empty list yields one row, and five movies yield six.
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
            // Subtracts the banner row, so position 4 returns mList[3].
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
            // Row 0 always returns the single bannerView, whether or not a recycled view was
            // offered.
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
                // Recycled movie rows already hold their holder in the tag.
                vh = (VH_ExpressionCell) convertView.getTag();
                wsemojigroup = mList.get(position-1);



                convertView = setExpressionCell(convertView,vh,wsemojigroup);
            }
        }







        return convertView;

    }


    /**
     * Inflation happens only when convertView is null; child views are looked up again on every
     * call, including for recycled rows.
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






        // On a cache miss, the placeholder is shown immediately, and the fetch receives
        // convertView so the downloaded image can later be placed into this row.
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





        // A null viplevel would throw here. Only "0" hides the tag, and INVISIBLE keeps the row's
        // layout size fixed.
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




        // For example, moviescore "7" becomes "7" plus the moviescore string resource.
        String moviescorestr = wsEmojiGroup.moviescore+mContext.getString(R.string.moviescore);

        vh.downloadButton.setText(moviescorestr);

        vh.downloadButton.setBackgroundResource(R.drawable.text_border_download);

        vh.downloadButton.setTextColor(Color.parseColor("#49c700"));



        // Re-registered on each bind so the captured movie matches the row's current content.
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
        // Removes spaces, carriage returns and line feeds; for example, "x\r\ny" becomes "xy".
        return str.replace(" ","").replace("\r","").replace("\n","");



    }



    /**
     * Holder cached as the row tag between binds.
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
