/*
 * Shows a list of emoji with one layout per cell. Each cell takes its picture from the public
 * expressionDetailActivity field and reports long presses and touch releases back to it. getView
 * chooses a new or recycled holder, and setExpressionCell inflates the cell when needed, binds the
 * bitmap or a placeholder, tags new cells and attaches the listeners again.
 * expressionDetailActivity must be set before the first cell is drawn, because every bind calls
 * into it.
 */
package org.renvomex.wenote.chat.expression.expressiondetail;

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

public class ExpressionDetailAdapter extends BaseAdapter{

    private Context mContext;
    private List<WsEmoji> mList;
    public ExpressionDetailActivity expressionDetailActivity;

    /**
     * A null list is replaced by an empty one, so getCount and getItem never need a null check. A
     * non-null list is kept by reference, not copied.
     */
    public ExpressionDetailAdapter (Context context, List<WsEmoji> list){
        super();
        this.mContext = context;
        if (list == null){
            this.mList = new ArrayList<>();
        }else {
            this.mList = list;
        }

    }
    //刷新数据时使用
    public void updateListView(List<WsEmoji> list){
        // Uses the same null rule as the constructor, then notifyDataSetChanged makes the view
        // call getCount again and redraw the visible cells.
        if (list == null){
            this.mList = new ArrayList<>();
        }else{
            this.mList = list;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }//个数

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids change meaning after updateListView.
        return i;
    }//每一项的id 一般情况写i就可以了

    @Override
    public int getViewTypeCount() {
        // With only one layout, every recycled cell carries a VH_ExpressionCell tag, which is what
        // the cast in getView relies on.
        return 1;
    }//ListView每一项布局的个数

    @Override
    public int getItemViewType(int position) {
        int ViewType;
        ViewType = 0;
        return ViewType;
    }//每一项r的布局样式

    @Override
    public View getView(int position, View cell, ViewGroup parent) {
        View view = null;
        final WsEmoji emoji = mList.get(position);
        Log.w("Expression position=",position+"");
        int TYPEofView = getItemViewType(position);
        // With no recycled cell, a new holder is made and null is passed so that setExpressionCell
        // inflates the layout. Otherwise the holder stored in the recycled cell's tag is reused.
        if (cell == null) {
            switch (TYPEofView) {
                case 0:
                    ExpressionDetailAdapter.VH_ExpressionCell vh_ExpressionCell = new ExpressionDetailAdapter.VH_ExpressionCell();
                    view = setExpressionCell(view, vh_ExpressionCell,emoji);
                    break;
            }
        }else{
            switch (TYPEofView) {
                case 0:
                    ExpressionDetailAdapter.VH_ExpressionCell vh_ExpressionCell = (ExpressionDetailAdapter.VH_ExpressionCell)cell.getTag();
                    view = setExpressionCell(cell, vh_ExpressionCell,emoji);
                    break;
            }
        }
        return view;
    }

    public View setExpressionCell(View cell, ExpressionDetailAdapter.VH_ExpressionCell vh_ExpressionCell, final WsEmoji emoji){
        boolean issetag = false;
        if (cell == null){
            issetag = true;
            cell = LayoutInflater.from(mContext).inflate(R.layout.item_expression_detail,null);
        }
        // The lookup runs on every bind, not only after inflating. The tag is set further down
        // only for newly inflated cells, because recycled cells already carry it.
        vh_ExpressionCell.mainItemIcon = (RoundCornerImageView) cell.findViewById(R.id.mainItemIcon);

        Bitmap image;
        image = expressionDetailActivity.ExpressionItemCell_getImage_from_wsemoji(emoji);

        // A null bitmap shows the placeholder, and the activity is given the emoji and this cell
        // for the server fetch.
        if (image != null) {
            vh_ExpressionCell.mainItemIcon.setImageBitmap(image);
        }else{
            vh_ExpressionCell.mainItemIcon.setImageResource(R.drawable.placeholder);
            expressionDetailActivity.ExpressionItemCell_getImage_from_server(emoji,cell);
        }

        if (issetag){
            cell.setTag(vh_ExpressionCell);
        }

        //长按表情

        final WsEmoji finalEmotion = emoji;
        // The listeners are replaced on every bind, so a recycled cell always reports the emoji at
        // its current position. Returning true consumes the long press, so no click follows it.
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("OnLongClickListener事件","OnLongClickListener事件");
                expressionDetailActivity.onEmotionItemLongClick(finalEmotion, false,v);
                return true;
            }
        });

        //长按表情之后 无论是up还是cancel 都干掉pop menu

        cell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.w("gifview", "onTouch" + event);
                // Returning false leaves the event to the cell's own touch handling, which is what
                // detects the long press. On release or cancel the activity is told to hide the
                // pop view.
                if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
                    expressionDetailActivity.OnEmotionItemPopViewGone(null, false,v);
                }
                return false;
            }
        });
        return cell;
    }

    /**
     * Removes every space, carriage return and line feed, so "a b\r\nc" becomes "abc". Tabs and
     * other whitespace stay.
     */
    public String removeSpaceAndNewline(String value) {
        value = value.replace(" ", "");
        value = value.replace("\r", "");
        value = value.replace("\n", "");
        return value;
    }

    public static class VH_ExpressionCell {

        public RoundCornerImageView mainItemIcon;
    }

}
