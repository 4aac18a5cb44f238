/*
 * Binds a list of WsEmoji to grid cells, one layout and view type for every item. Each bind
 * re-finds the icon view, asks moviesDetailActivity for the cached bitmap, and on a miss shows a
 * placeholder and triggers a server download that paints the same cell later. Long press and touch
 * release on a cell are forwarded to the activity to show and hide its preview popup, so
 * moviesDetailActivity must be set before the first getView.
 */
package org.renvomex.wenote.movies.moviesdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class MoviesDetailAdapter extends BaseAdapter {
    /**
     * Public so the activity can set itself after construction; every bind dereferences it.
     */
    public MoviesDetailActivity moviesDetailActivity;
    private Context mContext;
    private List<WsEmoji> mList;

    /**
     * A null list becomes an empty one; otherwise the caller's list is used directly, not copied.
     */
    public MoviesDetailAdapter(Context pContext, List<WsEmoji> list) {
        mContext = pContext;
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
    }

    /**
     * Same null rule as the constructor, then asks the grid to redraw with the new list.
     */
    public void updateListView(List<WsEmoji> list) {
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }

        notifyDataSetChanged();

    }

    public int getCount() {

        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A single view type 0 means every recycled view carries a VH_ExpressionCell tag.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * New views get a fresh holder; recycled views reuse the holder stored in their tag, and both
     * go through setExpressionCell.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        WsEmoji mEmotion = mList.get(position);

        Log.w("Expression position=", "" + position);

        int viewType = getItemViewType(position);

        if (convertView == null) { //如果 convertView为 null 需要重新设置holder
            if (0 == viewType) {
                VH_ExpressionCell holder = new VH_ExpressionCell();
                convertView = setExpressionCell(convertView, holder, mEmotion);
            }
        } else { // convertView 不为null 的时候直接从tag中取出holder
            if (0 == viewType) {
                VH_ExpressionCell holder = (VH_ExpressionCell) convertView.getTag();
                convertView = setExpressionCell(convertView, holder, mEmotion);
            }
        }

        return convertView;
    }

    /**
     * Inflates only when convertView is null and tags only in that case, so a recycled view keeps
     * its original holder.
     */
    public View setExpressionCell(View convertView, final VH_ExpressionCell holder, final WsEmoji mEmotion){

        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression_detail, null);
        }


        // Looked up again on every bind even when the holder came from the tag.
        holder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);

        //先从 Db 读取小图标，没有则显示占位图并从服务器下载
        Bitmap mybmp = null;
        // Runs a database query on every bind, including when a row scrolls back into view.
        mybmp  = moviesDetailActivity.ExpressionItemCell_getImage_from_wsemoji(mEmotion);
        if(mybmp!=null){
            holder.mainItemIcon.setImageBitmap(mybmp);
        }else{
            // The placeholder shows until the download callback replaces it in this same
            // convertView.
            holder.mainItemIcon.setImageResource(R.drawable.placeholder);
            //下载图片
            moviesDetailActivity.ExpressionItemCell_getImage_from_server(mEmotion,convertView);
        }

        if (issetag){
            convertView.setTag(holder);
        }

        final WsEmoji finalEmotion = mEmotion;
        // Returning true consumes the long press so no click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                Log.w("OnLongClickListener事件","OnLongClickListener事件");
                moviesDetailActivity.onEmotionItemLongClick(finalEmotion, false,v);

                return true;
            }


        });


        // Returns false so the touch still reaches the long-click detection; it only hides the
        // popup on release or cancel.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.w("gifview","onTouch"+event);

                // ACTION_UP 结束触摸
                // ACTION_CANCEL 触摸被取消
                // 两者都隐藏弹出的预览
                if(event.getAction()==MotionEvent.ACTION_UP
                        | event.getAction()==MotionEvent.ACTION_CANCEL){
                    moviesDetailActivity.OnEmotionItemPopViewGone(null,false,v);
                }

                return false;
            }
        });


        return convertView;
    }


    /**
     * Holds the icon view and is stored as the cell's tag.
     */
    public static class VH_ExpressionCell {
        public RoundCornerImageView mainItemIcon;
    }


    /**
     * Removes spaces, carriage returns and line feeds, e.g. "a b\r\n" becomes "ab"; tabs are kept,
     * and a null argument throws.
     */
    public String removeSpaceAndNewline(String s) {
        return s.replace(" ", "").replace("\r", "").replace("\n", "");
    }


}
