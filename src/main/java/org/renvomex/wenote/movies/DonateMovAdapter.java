/*
 * Supplies six donation buttons whose amounts come from the row position, not from the stored
 * WsEmoji list. getView takes a recycled row's VH_ExpressionCell from its tag, or makes a new one,
 * and hands it to setExpressionCell. That method sets the label and installs the click and touch
 * listeners. Both listeners call back into the public donateMovActivity field, so the owner must
 * assign it before any row is tapped.
 */
package org.renvomex.wenote.movies;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;

public class DonateMovAdapter extends BaseAdapter {
    private List<WsEmoji> mList;
    private Context mContext;

    /**
     * Callback target for donate and pop-view-hide events; it is used only from listeners, so it
     * can be set after construction but must be set before user interaction.
     */
    public DonateMovActivity donateMovActivity;

    public DonateMovAdapter(Context context, List<WsEmoji> list)
    {
        mContext = context;
        // A null list is replaced by an empty ArrayList so mList is never null; a non-null list is
        // stored by reference, not copied.
        if(list == null)
        {
            mList = new ArrayList<>();
        }
        else
        {
            mList = list;
        }

    }

    public void updateListView(List<WsEmoji> list)
    {
        if(list == null)
        {
            mList = new ArrayList<>();
        }
        else
        {
            mList = list;
        }

        // Makes the attached list view re-run getView for its visible rows.
        notifyDataSetChanged();
    }




    @Override
    public int getViewTypeCount() {
        return 1;
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // The row count is fixed at six to match the six amounts in setExpressionCell, whatever
        // the size of mList.
        return 6;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.w("Expression position=",""+position);

        int type = getItemViewType(position);

        // A fresh row gets a new holder; a recycled row hands back the holder stored in its tag.
        // In both cases setExpressionCell re-binds the holder for the current position.
        if(convertView == null)
        {
            if(type==0)
            {
                VH_ExpressionCell vh = new VH_ExpressionCell();

                convertView = setExpressionCell(convertView,vh,position);
            }
        }
        else
        {
            if(type==0)
            {
                VH_ExpressionCell vh = (VH_ExpressionCell) convertView.getTag();

                convertView = setExpressionCell(convertView,vh,position);
            }
        }




        return convertView;

    }


    /**
     * Inflates item_donate only when no recycled view is passed, and records that case in issetag
     * so the holder is attached as tag once, on creation.
     */
    public View setExpressionCell(View convertView, final VH_ExpressionCell  vh,final int position)
    {
        boolean issetag = false;



        if(convertView==null)
        {
            issetag = true;
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_donate,null);
        }



        vh.donate_Button = (Button)convertView.findViewById(R.id.donate_Button);

        // Maps position to amount: 0→1, 1→2, 2→6, 3→16, 4→39, 5→68; any other position keeps the
        // default of 1.
        int donatemoney = 1;
        if(position==0)
        {
            donatemoney = 1;
        }
        if(position==1)
        {
            donatemoney = 2;
        }
        if(position==2)
        {
            donatemoney = 6;
        }
        if(position==3)
        {
            donatemoney = 16;
        }
        if(position==4)
        {
            donatemoney = 39;
        }
        if(position==5)
        {
            donatemoney = 68;
        }


        // For example, position 3 gives "16" followed by the donateyuan string resource.
        String donate_str = donatemoney+mContext.getString(R.string.donateyuan);

        vh.donate_Button.setText(donate_str);




        if(issetag == true)
        {
            convertView.setTag(vh);
        }

        // A new listener is set on every bind, so the captured position always matches the row now
        // shown, even after recycling; a click passes that position to donate.
        vh.donate_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w("赞赏","赞赏");

                donateMovActivity.donate(position);


            }
        });



        // On finger release or cancel, asks the activity to hide its pop view for this row.
        // Returning false leaves the event unconsumed, so the button's own click handling still
        // runs.
        convertView.setOnTouchListener(new View.OnTouchListener()  {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.w("gifview","onTouch"+event);

                boolean onmotion = ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL));

                if(onmotion)
                {

                    donateMovActivity.OnEmotionItemPopViewGone(null,false,v);

                }

                return false;
            }
        });


        return convertView;


    }


    /**
     * Removes spaces, carriage returns and line feeds only; tabs and other whitespace stay, so "a
     * b\n" becomes "ab".
     */
    public String removeSpaceAndNewline(String str)
    {
        return str.replace(" ","").replace("\r","").replace("\n","");



    }



    /**
     * Holder stored as the row's tag so a recycled row keeps its button reference.
     */
    public static class VH_ExpressionCell
    {


        public Button donate_Button;





    }


}
