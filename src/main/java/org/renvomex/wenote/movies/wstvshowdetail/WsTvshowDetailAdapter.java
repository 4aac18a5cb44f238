/*
 * Feeds a ListView with one row per WsTvshow, each showing the show name and reacting to taps.
 * getView reuses recycled rows through a VH_ExpressionCell holder kept in the view tag.
 * setExpressionCell binds the name and attaches click, long-click and touch listeners. Taps hand
 * the item to wstvshowDetailActivity, which plays it or warns about VIP level depending on the
 * item's and myApp's viplevel strings, so both public fields must be set before rows are tapped.
 * updateListView swaps the backing list and redraws.
 */
package org.renvomex.wenote.movies.wstvshowdetail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;
import org.renvomex.wenote.movies.WsTvshow;

public class WsTvshowDetailAdapter extends BaseAdapter {

    /**
     * Never null: the constructor and updateListView both replace a null argument with an empty
     * list.
     */
    private List<WsTvshow> mList;//// 数据
    public WsTvshowDetailActivity wstvshowDetailActivity;
    public App myApp;

    private Context mContext;

    public WsTvshowDetailAdapter(Context mContext, List<WsTvshow> list) {
        this.mContext = mContext;
        if (list == null) {
            mList = new ArrayList<WsTvshow>();
        } else
            mList = list;
    }

    /**
     * Keeps the passed list itself rather than a copy, then asks the ListView to rebuild its rows.
     */
    public void updateListView(List<WsTvshow> list) {
        if (list == null) {
            mList = new ArrayList<WsTvshow>();
        } else
            mList = list;
        this.notifyDataSetChanged();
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row layout exists, so every position reports type 0, matching getViewTypeCount
        // of 1.
        int me_type = 0;
        return me_type;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    // 获取ListView的每个子条目的view, position是子条目的位置坐标
    public View getView(int position, View convertView, final ViewGroup parent) {
        // 根据数据集合的位置获取相应的对象
        final WsTvshow emoji = mList.get(position);
        int type = getItemViewType(position);

        // 获得item的不同布局，转换为不同的View
        Log.w("Expression position=", position + "");

        // A null convertView means no recycled row, so a fresh holder is made and
        // setExpressionCell inflates the layout; otherwise the holder saved in the recycled row's
        // tag is reused.
        if (convertView == null) {
            if (type == 0) {
                final VH_ExpressionCell vh_ExpressionCell = new VH_ExpressionCell();
                convertView = setExpressionCell(convertView, vh_ExpressionCell, emoji);
            }
        } else {
            if (type == 0) {
                final VH_ExpressionCell vh_ExpressionCell = (VH_ExpressionCell) convertView.getTag();
                convertView = setExpressionCell(convertView, vh_ExpressionCell, emoji);
            }

        }
        return convertView;
    }

    public View setExpressionCell(View convertView, VH_ExpressionCell vh_ExpressionCell, WsTvshow emoji) {
        // True only when a new view is inflated, so the holder is set as the tag once per row
        // view.
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_wstvshow_detail, null);
        }
        // Lookups run on every bind, so the holder fields always point into the current row view.
        vh_ExpressionCell.downloadButton = (TextView) convertView.findViewById(R.id.downloadButton);
        vh_ExpressionCell.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
        final String s_tvshowname = emoji.tvshowname;

        vh_ExpressionCell.downloadButton.setText(s_tvshowname);
        WsTvshow finalEmotion = emoji;
        if (issetag) {
            convertView.setTag(vh_ExpressionCell);
        }
        // Returning true consumes the long press, so no click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.w("OnLongClickListener事件", "OnLongClickListener事件");
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.w("播放视频：", finalEmotion.filename);
                // An item viplevel of "0" plays at once; otherwise playback needs myApp.viplevel
                // to be something other than "0", or the activity shows its VIP warning instead.
                if (finalEmotion.viplevel.equals("0")) {
                    Log.w("免费", "免费");
                    wstvshowDetailActivity.MoviesDetail_play_movie(finalEmotion);
                } else {
                    Log.w("收费", "收费");
                    if (myApp.viplevel.equals("0")) {
                        wstvshowDetailActivity.warn_update_vip();
                    } else {
                        Log.w("VIP", "VIP");
                        wstvshowDetailActivity.MoviesDetail_play_movie(finalEmotion);
                    }
                }
            }
        });
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.w("gifview", "onTouch" + event);
                // 抬起或取消触摸时隐藏弹出层
                if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
                    wstvshowDetailActivity.OnEmotionItemPopViewGone(null, false, v);
                }

                // Returning false lets the click and long-click listeners still receive the
                // gesture, while release or cancel also hides the popup.
                return false;
            }
        });

        return convertView;
    }


    /**
     * Strips only spaces, carriage returns and line feeds, so tabs remain; for example "a b\r\nc"
     * becomes "abc".
     */
    public String removeSpaceAndNewline(String content) {
        content = content.replace(" ", "");
        content = content.replace("\r", "");
        content = content.replace("\n", "");
        return content;
    }

    // View的复用
    public static class VH_ExpressionCell {
        public RoundCornerImageView mainItemIcon;
        public TextView downloadButton;
    }
}
