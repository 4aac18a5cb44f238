package org.renvomex.wenote;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.StringUtils;
import org.renvomex.utils.widget.SwipeLayout;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class WechatAdapter extends BaseAdapter implements
        SwipeLayout.OnSwipeStateChangeListener {
    private Context mContext;
    private List<UserMsgLogID> mList= null;
    public App myApp;

    public WechatFragment wechatFragment;

    public static class ViewHolder {
        public TextView badge;
        public TextView badgeValue;
        public LinearLayout chatcontent;
        public RoundCornerImageView mainItemIcon;
        public TextView maintitle;
        public ImageView messageswimage;
        public TextView subtitle;
        private SwipeLayout swipeLayout;
        public TextView timetitle;
        private TextView tvDelete;
        private TextView tvZhiDing;
    }

    @Override
    public void onClose(Object tag) {
    }

    @Override
    public void onOpen(Object tag) {
    }

    public WechatAdapter(Context context,List<UserMsgLogID> list) {
        this.myApp = (App)context.getApplicationContext();
        this.mContext = context;
        if(list==null){
            this.mList = new ArrayList<UserMsgLogID>();
        }else{
            if(this.mList!=null){
                this.mList.clear();
            }
            this.mList=null;
            this.mList = new ArrayList<UserMsgLogID>();
            this.mList.addAll(list);
        }
    }

    public void updateListView(List<UserMsgLogID> list) {
        if(list==null){
            this.mList = new ArrayList<UserMsgLogID>();
        }else{
            if(this.mList!=null){
                this.mList.clear();
            }
            this.mList=null;
            this.mList = new ArrayList<UserMsgLogID>();
            this.mList.addAll(list);
        }


        notifyDataSetChanged();
    }


    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return this.mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view,
                        ViewGroup parent) {
        ViewHolder viewHolder;

        final UserMsgLogID usermsglogID = this.mList.get(position);
        final UserMsgLog usermsglog = wechatFragment.getUserMsgLog(usermsglogID);


        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.mContext).inflate(R.layout.item_wechat_swipe, null);

            viewHolder.chatcontent=(LinearLayout)view.findViewById(R.id.chatcontent);
            viewHolder.mainItemIcon = ((RoundCornerImageView) view.findViewById(R.id.mainItemIcon));
            viewHolder.badgeValue = ((TextView)view.findViewById(R.id.badgeValue));
            viewHolder.badge = ((TextView)view.findViewById(R.id.badge));
            viewHolder.maintitle = ((TextView) view.findViewById(R.id.maintitle));
            viewHolder.timetitle = ((TextView)view.findViewById(R.id.timetitle));
            viewHolder.subtitle= ((TextView) view.findViewById(R.id.subtitle));
            viewHolder.messageswimage=((ImageView) view.findViewById(R.id.messageswimage));

            viewHolder.tvDelete=((TextView) view.findViewById(R.id.tv_delete));
            viewHolder.tvZhiDing=((TextView) view.findViewById(R.id.tv_zhiding));
            viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
            viewHolder.swipeLayout.setTag(position);
            viewHolder.swipeLayout.setOnSwipeStateChangeListener(this);



            viewHolder.chatcontent.setTag(position);
            viewHolder.chatcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int mposition = (Integer)v.getTag();
                    Log.w("item被点击","item被点击="+mposition);
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();
                    wechatFragment.gotothesubactivity(mposition);
                }
            });
            viewHolder.tvZhiDing.setTag(position);
            viewHolder.tvZhiDing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mposition = (Integer)v.getTag();
                    Log.w("标为已读","标为已读="+mposition);
                    UserMsgLogID musermsglogID = mList.get(mposition);
                    UserMsgLog musermsglog = wechatFragment.getUserMsgLog(musermsglogID);

                    myApp.mainActivity.set_usermsglog_newnum_zero(musermsglog);

                    myApp.mainActivity.set_userchatmsg_downloadnum_nonzero(musermsglog);
                    myApp.mainActivity.set_total_not_readmsg_num();
                    myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "","");
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();

                }
            });
            viewHolder.tvDelete.setTag(position);
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mposition = (Integer)v.getTag();
                    Log.w("删除","删除="+mposition);

                    UserMsgLogID musermsglogID = mList.get(mposition);
                    UserMsgLog musermsglog = wechatFragment.getUserMsgLog(musermsglogID);
                    myApp.mainActivity.set_usermsglog_newnum_zero(musermsglog);
                    myApp.mainActivity.set_userchatmsg_downloadnum_nonzero(musermsglog);
                    myApp.mainActivity.set_total_not_readmsg_num();
                    myApp.mainActivity.delete_usermsglog(musermsglog);
                    myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "","");

                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();

                }
            });
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.chatcontent.setTag(position);
            viewHolder.tvZhiDing.setTag(position);
            viewHolder.tvDelete.setTag(position);
        }

        if (usermsglog.headiconsmall==null) {
            Bitmap bitmap=null;

            if (usermsglog.chattype.equals("1")) {

                bitmap= wechatFragment.get_wsuser_headiconsmall(usermsglog.objid);
                if (bitmap == null) {
                    viewHolder.mainItemIcon.setImageResource(R.drawable.default_user);
                }else{
                    viewHolder.mainItemIcon.setImageBitmap(bitmap);
                }
            }
            if (usermsglog.chattype.equals("2")) {

                bitmap= wechatFragment.get_wsqun_qunheadicon(usermsglog.objid);
                if (bitmap == null) {
                    viewHolder.mainItemIcon.setImageResource(R.drawable.default_qun);
                }else{
                    viewHolder.mainItemIcon.setImageBitmap(bitmap);
                }
            }
            if (usermsglog.chattype.equals("3")) {

                bitmap= wechatFragment.get_wsfuwuhao_headiconsmall(usermsglog.objid);
                if (bitmap == null) {
                    viewHolder.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
                }else{
                    viewHolder.mainItemIcon.setImageBitmap(bitmap);
                }
            }
            if (usermsglog.chattype.equals("4")) {

                bitmap= wechatFragment.get_wsuser_headiconsmall(usermsglog.objid);
                if (bitmap == null) {
                    viewHolder.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
                }else{
                    viewHolder.mainItemIcon.setImageBitmap(bitmap);
                }
            }
        }else{
            viewHolder.mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
        }

        int badgenum = Integer.parseInt(usermsglog.newnum);
        setBadgeNumber(viewHolder, badgenum);
        if (usermsglog.builddate==null){
            usermsglog.builddate="0";
        }
        long betime = Long.parseLong(usermsglog.builddate);
        viewHolder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));
        viewHolder.maintitle.setText(usermsglog.objname);

        viewHolder.subtitle.setText(
                myApp.mainActivity.toMessageString(usermsglog.msg, DisplayUtils.dip2px(mContext, 19.00F)));
        if(usermsglog.messagesw!=null&&usermsglog.messagesw.equals("1")){
            viewHolder.messageswimage.setVisibility(View.VISIBLE);
        }else{
            viewHolder.messageswimage.setVisibility(View.INVISIBLE);
        }


        return view;
    }

    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace(
                "\n", "");
    }

    private void setBadge(ViewHolder viewHolder, Integer number) {
        if (number != 0) {
            viewHolder.badge.setVisibility(View.VISIBLE);

        } else {
            viewHolder.badge.setVisibility(View.INVISIBLE);
        }
    }

    private void setBadgeNumber(ViewHolder viewHolder, Integer number) {
        if (number > 99) {
            viewHolder.badgeValue.setText("···");

        } else {
            viewHolder.badgeValue.setText(number.toString());
        }
        viewHolder.badgeValue.setGravity(17);
        if (number != 0) {
            viewHolder.badgeValue.setVisibility(View.VISIBLE);

        } else {
            viewHolder.badgeValue.setVisibility(View.INVISIBLE);
        }
    }
}
