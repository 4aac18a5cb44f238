/*
 * Backs the favorites ListView with WsEmojiFavorite items, one item_expression_my row per item.
 * Each row's icon is fetched synchronously through the owning MyFavoriteEmojiActivity, so the
 * public myFavoriteEmojiActivity field must be set before the list is first drawn. The row's
 * delete text forwards taps, with that row's item, back to the same activity. A null list given to
 * the constructor or to updateListView becomes an empty list, so getCount returns 0 instead of
 * failing.
 */
package org.renvomex.wenote.chat.expression.myfavoriteemoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.bannerview.BannerView;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmojiFavorite;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class MyFavoriteEmojiAdapter  extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    private List<WsEmojiFavorite> mList = new ArrayList<>();
    public MyFavoriteEmojiActivity myFavoriteEmojiActivity;
    public BannerView bannerView;

    public MyFavoriteEmojiAdapter(Context mContext, List<WsEmojiFavorite> list) {
        this.mContext = mContext;
        if (list==null){
            mList = new ArrayList<>();
        }else{
            mList = list;
        }
    }

    /**
     * Swaps in the new backing list and asks the ListView to redraw; passing the instance already
     * held just forces a redraw.
     */
    public void updateListView(List<WsEmojiFavorite> list){
        if (list==null){
            mList = new ArrayList<>();
        }else{
            mList = list;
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
        // The position doubles as the id, so ids shift when the list is reloaded.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Four view types are declared, but getItemViewType reports 1 for every row, so all rows
        // share one recycling pool.
        return 4;
    }
    @Override
    public int getItemViewType(int position) {
        return 1;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.w("Expression position=", position + "");
        View mview = null;
        getItemViewType(position);
        if (convertView == null) {
            VH_FavoriteCell vh_expressionCell = new VH_FavoriteCell();
            WsEmojiFavorite wsEmojiFavorite = mList.get(position);
            mview = setFavoriteCell(convertView, vh_expressionCell, wsEmojiFavorite);
        } else {
            VH_FavoriteCell vh_expressionCell = (VH_FavoriteCell) convertView.getTag();
            WsEmojiFavorite wsEmojiFavorite = mList.get(position);
            mview = setFavoriteCell(convertView, vh_expressionCell, wsEmojiFavorite);
        }
        return mview;
    }


    /**
     * Inflates a row when convertView is null, then looks up its three views on every call and
     * binds icon, title and delete text. The tag is set only on a freshly inflated row, which is
     * what getView reads back for recycled rows.
     */
    public View setFavoriteCell(View convertView, VH_FavoriteCell vh_expressionCell, WsEmojiFavorite wsEmojiFavorite){
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression_my, null);
        }
        //图标
        vh_expressionCell.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
        vh_expressionCell.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
        vh_expressionCell.delButtonDown = (TextView) convertView.findViewById(R.id.delButtonDown);

        // The image is queried and decoded on the UI thread at every bind, including for recycled
        // rows.
        Bitmap image = myFavoriteEmojiActivity.FavoriteCell_getImage_from_wsemojifavorite(wsEmojiFavorite);
        if(image!=null){
            vh_expressionCell.mainItemIcon.setImageBitmap(image);
        }else{
            vh_expressionCell.mainItemIcon.setImageResource(R.drawable.placeholder);
        }
        if (issetag) {
            convertView.setTag(vh_expressionCell);
        }
        // 设置item数据
        if(wsEmojiFavorite.emojiname!=null){
            vh_expressionCell.maintitle.setText(wsEmojiFavorite.emojiname);
        }
        vh_expressionCell.delButtonDown.setText(mContext.getString(R.string.chatmojidelete));
        vh_expressionCell.delButtonDown.setBackgroundResource(R.drawable.text_border_downloaded);
        vh_expressionCell.delButtonDown.setTextColor(Color.parseColor("#878787"));

        // A new listener is attached at each bind so the captured item always matches the row's
        // current content.
        vh_expressionCell.delButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("downloadButton", wsEmojiFavorite.emojiid);
                myFavoriteEmojiActivity.delButtonDown(v, wsEmojiFavorite);
            }
        });

        return convertView;

    }
    /**
     * 去掉字符串中的空格、回车和换行符
     */
    public String  removeSpaceAndNewline(String str){
        String newStr = str.replace(" ","").replace("\r","").replace("\n","");
        return newStr;
    }

    /**
     * 收藏表情单元格
     */
    public static class VH_FavoriteCell {
        //图标
        public RoundCornerImageView mainItemIcon;
        //标题
        public TextView maintitle;
        public TextView delButtonDown;
    }

}
