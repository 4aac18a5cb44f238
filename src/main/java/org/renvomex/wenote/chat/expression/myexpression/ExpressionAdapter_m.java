/*
 * Lists the user's emoji groups with three extra rows. One leading row uses item_expression_my_0,
 * then comes one item_expression_my row per group, then two trailing rows use item_expression_my_1
 * and item_expression_my_2. getItemViewType maps each position to one of four types, getView
 * chooses a new or recycled holder for that type, and the matching setExpressionCell method
 * inflates and binds the row. Group rows draw their icon through the public myExpressionActivity
 * field and send button clicks back to it, so that field must be set before the first row is
 * drawn.
 */
package org.renvomex.wenote.chat.expression.myexpression;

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
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ExpressionAdapter_m extends BaseAdapter{

    private Context mContext;
    private List<WsEmojiGroup> mList;
    public MyExpressionActivity myExpressionActivity;
    public BannerView bannerView;

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, so later changes to
     * that list object show up after notifyDataSetChanged.
     */
    public ExpressionAdapter_m (Context context, List<WsEmojiGroup> list){
        super();
        this.mContext = context;
        if (list == null){
            this.mList = new ArrayList<>();
        }else
            this.mList = list;

    }
    //刷新数据时使用
    public void updateListView(List<WsEmojiGroup> list){
        // Uses the same null rule as the constructor, then notifies the view so that it asks for
        // the count, types and rows again.
        if (list == null){
            this.mList = new ArrayList<>();
        }else
            this.mList = list;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Three rows are added to the group count. For example, 2 groups give 5 rows at positions
        // 0 to 4.
        return mList.size()+3;
    }//个数

    @Override
    public Object getItem(int i) {
        // The three extra rows have no group behind them and return null. Group rows are shifted
        // by one, so position 1 returns mList.get(0).
        if (i == 0 | i == mList.size()+1 | i == mList.size()+2) {
            return null;
        }else {
            return mList.get(i - 1);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }//每一项的id 一般情况写i就可以了

    @Override
    public int getViewTypeCount() {
        // Four types match the values 0 to 3 that getItemViewType returns. ListView therefore
        // recycles a cell only into a row of the same type, which keeps the getTag casts in
        // getView valid.
        return 4;
    }//ListView每一项布局的个数

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and later ones win. With 2 groups, position 0 is type 0,
        // positions 1 and 2 are type 1, position 3 is type 2 and position 4 is type 3. With no
        // groups the count is 3 and positions 0, 1 and 2 map to types 0, 2 and 3, so no group row
        // is ever requested.
        int ViewType = 1;
        if (position == 0) {
            ViewType = 0;
        }
        if (position == mList.size()+1) {
            ViewType = 2;
        }
        if (position == mList.size()+2) {
            ViewType = 3;
        }
        return ViewType;
    }//每一项r的布局样式

    @Override
    public View getView(int position, View cell, ViewGroup parent) {
        View view = null;

        Log.w("Expression position=",position+"");
        int TYPEofView = getItemViewType(position);
        // With no recycled cell, each type gets a new holder and null is passed so that its setter
        // inflates the right layout.
        if (cell == null) {
            switch (TYPEofView) {
                case 0:
                    ExpressionAdapter_m.VH_ExpressionCell_0 vh_ExpressionCell_0 = new ExpressionAdapter_m.VH_ExpressionCell_0();
                    view = setExpressionCell_0(view, vh_ExpressionCell_0);
                    break;

                case 2:
                    ExpressionAdapter_m.VH_ExpressionCell_1 vh_ExpressionCell_1 = new ExpressionAdapter_m.VH_ExpressionCell_1();
                    view = setExpressionCell_1(view, vh_ExpressionCell_1);
                    break;

                case 3:
                    ExpressionAdapter_m.VH_ExpressionCell_2 vh_ExpressionCell_2 = new ExpressionAdapter_m.VH_ExpressionCell_2();
                    view = setExpressionCell_2(view, vh_ExpressionCell_2);
                    break;

                // Type 1 is the group row. It reads mList at position-1 to undo the shift caused
                // by the leading row.
                default :
                    ExpressionAdapter_m.VH_ExpressionCell vh_ExpressionCell = new ExpressionAdapter_m.VH_ExpressionCell();
                    final WsEmojiGroup emoji = mList.get(position-1);
                    view = setExpressionCell(view, vh_ExpressionCell, emoji);
                    break;

            }
        }else{
            // A recycled cell has the same type as this position, so its tag holds the matching
            // holder class.
            switch (TYPEofView) {
                case 0:
                    ExpressionAdapter_m.VH_ExpressionCell_0 vh_ExpressionCell_0 = (VH_ExpressionCell_0) cell.getTag();
                    view = setExpressionCell_0(cell, vh_ExpressionCell_0);
                    break;

                case 2:
                    ExpressionAdapter_m.VH_ExpressionCell_1 vh_ExpressionCell_1 = (VH_ExpressionCell_1) cell.getTag();
                    view = setExpressionCell_1(cell, vh_ExpressionCell_1);
                    break;

                case 3:
                    ExpressionAdapter_m.VH_ExpressionCell_2 vh_ExpressionCell_2 = (VH_ExpressionCell_2) cell.getTag();
                    view = setExpressionCell_2(cell, vh_ExpressionCell_2);
                    break;

                default :
                    ExpressionAdapter_m.VH_ExpressionCell  vh_ExpressionCell = (VH_ExpressionCell) cell.getTag();
                    final WsEmojiGroup emoji = mList.get(position-1);
                    view = setExpressionCell(cell, vh_ExpressionCell, emoji);
                    break;

            }
        }
        return view;
    }

    /**
     * View lookups repeat on every bind and the tag is set only after inflating. The button
     * listener is replaced each time, so a recycled row always sends its current group.
     */
    public View setExpressionCell(View cell, ExpressionAdapter_m.VH_ExpressionCell vh_ExpressionCell, final WsEmojiGroup wsEmojiGroup){
        boolean issetag = false;
        if (cell == null){
            issetag = true;
            cell = LayoutInflater.from(mContext).inflate(R.layout.item_expression_my,null);
        }
        vh_ExpressionCell.mainItemIcon = (RoundCornerImageView) cell.findViewById(R.id.mainItemIcon);
        vh_ExpressionCell.maintitle = (TextView) cell.findViewById(R.id.maintitle);
        vh_ExpressionCell.delButtonDown = (TextView) cell.findViewById(R.id.delButtonDown);

        Bitmap image;
        image = myExpressionActivity.expressionCell_getImage_from_wsemojigroup(wsEmojiGroup);

        // When the activity finds no stored icon, the placeholder is shown and no fetch is started
        // from here.
        if (image != null) {
            vh_ExpressionCell.mainItemIcon.setImageBitmap(image);
        }else{
            vh_ExpressionCell.mainItemIcon.setImageResource(R.drawable.placeholder);
        }

        if (issetag){
            cell.setTag(vh_ExpressionCell);
        }
        // The title is set from groupname on every bind, so a recycled row never keeps another
        // group's name.
        vh_ExpressionCell.maintitle.setText(wsEmojiGroup.groupname);

        //按表情组的下载状态设置按钮

        if (wsEmojiGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded){
            // A downloaded group gets the delete label with the grey border style. The downloading
            // branch keeps that grey style with progress text, and every other status falls
            // through to the green download style.
            vh_ExpressionCell.delButtonDown.setText(mContext.getString(R.string.chatmojidelete));
            vh_ExpressionCell.delButtonDown.setBackgroundResource(R.drawable.text_border_downloaded);
            vh_ExpressionCell.delButtonDown.setTextColor(Color.parseColor("#878787"));
        }else if (wsEmojiGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloading){
            vh_ExpressionCell.delButtonDown.setText(mContext.getString(R.string.chatemodownloading));
            vh_ExpressionCell.delButtonDown.setBackgroundResource(R.drawable.text_border_downloaded);
            vh_ExpressionCell.delButtonDown.setTextColor(Color.parseColor("#878787"));
        }else{
            vh_ExpressionCell.delButtonDown.setText(mContext.getString(R.string.chatemodownload));
            vh_ExpressionCell.delButtonDown.setBackgroundResource(R.drawable.text_border_download);
            vh_ExpressionCell.delButtonDown.setTextColor(Color.parseColor("#49c700"));
        }

        // Every click goes to the activity with this row's group, and the activity decides from
        // the group's status whether anything happens.
        vh_ExpressionCell.delButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("downloadButton",wsEmojiGroup.groupid);
                myExpressionActivity.delButtonDown(view,wsEmojiGroup);
            }
        });
        return cell;
    }

    public static class VH_ExpressionCell {
        public RoundCornerImageView mainItemIcon;
        public TextView maintitle;
        public TextView delButtonDown;
    }

    /**
     * The leading row only looks up maintitle and never sets it, so its text is whatever the
     * layout defines.
     */
    public View setExpressionCell_0 (View cell, ExpressionAdapter_m.VH_ExpressionCell_0 vh_ExpressionCell_0){
        boolean issetag = false;
        if (cell == null){
            issetag = true;
            cell = LayoutInflater.from(mContext).inflate(R.layout.item_expression_my_0,null);

        }
        vh_ExpressionCell_0.maintitle = (TextView) cell.findViewById(R.id.maintitle);

        if (issetag){
            cell.setTag(vh_ExpressionCell_0);
        }

        return cell;
    }

    public static class VH_ExpressionCell_0 {
        public TextView maintitle;
    }

    /**
     * The first trailing row works the same way: it inflates its fixed layout once and its title
     * keeps the layout's text.
     */
    public View setExpressionCell_1 (View cell, VH_ExpressionCell_1 vh_ExpressionCell_1){
        boolean issetag = false;
        if (cell == null){
            issetag = true;
            cell = LayoutInflater.from(mContext).inflate(R.layout.item_expression_my_1,null);

        }
        vh_ExpressionCell_1.maintitle = (TextView) cell.findViewById(R.id.maintitle);

        if (issetag){
            cell.setTag(vh_ExpressionCell_1);
        }

        return cell;
    }

    public static class VH_ExpressionCell_1 {
        public TextView maintitle;
    }

    /**
     * The last row, at position mList.size()+2, also just inflates its fixed layout. The activity
     * treats a tap on that position separately.
     */
    public View setExpressionCell_2 (View cell, VH_ExpressionCell_2 vh_ExpressionCell_2){
        boolean issetag = false;
        if (cell == null){
            issetag = true;
            cell = LayoutInflater.from(mContext).inflate(R.layout.item_expression_my_2,null);
        }
        vh_ExpressionCell_2.maintitle = (TextView) cell.findViewById(R.id.maintitle);

        if (issetag){
            cell.setTag(vh_ExpressionCell_2);
        }
        return cell;
    }

    public static class VH_ExpressionCell_2 {
        public TextView maintitle;
    }

    /**
     * Removes every space, carriage return and line feed, so "a b\r\nc" becomes "abc". A null
     * value throws NullPointerException.
     */
    public String removeSpaceAndNewline(String value) {
        value = value.replace(" ", "");
        value = value.replace("\r", "");
        value = value.replace("\n", "");
        return value;
    }

}
