/*
 * Lists the current user's group chats so that a chat message held on the App object can be
 * forwarded to one or more groups. The list is built by joining wsuserqun rows with wsqun and
 * wsqunmember. Tapping a row while nothing is checked forwards to that one group. Checkboxes
 * select up to nine groups, which the title bar's right button then confirms together. Both paths
 * fill myApp.selected_usermsglogIDs, show a ForwardAlert with the targets and a message preview,
 * and on confirmation store the typed note and broadcast "ChatMessageZhuanFa". The list reloads in
 * onCreate, in onResume and on a local "UserQunChanged" broadcast, and a "FinishActivity"
 * broadcast closes the screen.
 */
package org.renvomex.wenote.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.contacts.qunliao.Qun;
import org.renvomex.wenote.contacts.qunliao.QunMember;
import org.renvomex.wenote.contacts.qunliao.UserQun;

/**
 * Holds the group list, the running selection count and the most recently built forward dialog as
 * instance state; because read_userqun_data rebuilds the list and resets the count, every reload
 * (including each onResume) drops any checkbox selections in progress.
 */
public class ChoosequnliaoActivity extends Activity {
    //自定义alertview
    public ForwardAlert customAlertDialog;
    private ListView mListView;
    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place by
     * read_userqun_data; each entry's selected string ("0" or "1") is the checkbox state that
     * checkboxClick and groupForward read.
     */
    private List<UserQun> mqunliaoList;
    public App myApp;   //获取App
    public TextView nouserquntitle;

    public LinearLayout nouserqun;
    public LinearLayout userqun;
    public Button newuserqunbutton;

    private ChoosequnliaoAdapter adapter;

    public Context mcontext;

    public boolean isgettingdata;

    /**
     * Count of entries whose selected is "1", recomputed from the list after every toggle; it caps
     * new checks at 9, and while it is above zero, row taps no longer forward directly.
     */
    private int selected_num;

    private CustomTitleBar titlebar;

    /**
     * These three views are looked up again from each newly built dialog; the positive listeners
     * read promptTextField, so it must point at the dialog currently shown.
     */
    private LinearLayout groupForwardView;
    private LinearLayout contentView;
    private EditText promptTextField;

    //自定义组件监听器
    private ChoosequnliaoAdapter.NewFriendsButtonClickListener mListener =
            new ChoosequnliaoAdapter.NewFriendsButtonClickListener() {

                @Override
                public void myOnClick(int position, View v) {
                    // Adapter positions match mqunliaoList, since the adapter is built on that
                    // list.
                    UserQun sm = (UserQun) adapter.getItem(position);
                    Log.w("按钮被点击了！，位置是-->", position + sm.qunnickname);
                    // The clicked view is passed on so checkboxClick can swap its checkbox
                    // background.
                    checkboxClick(sm, v);
                }
            };

    /**
     * The extra is fixed text; the forwarding data itself travels through App fields
     * (selected_usermsglogIDs, zhuanfaliuyan, muserchatmsg), which callers set before sending.
     */
    public void send_ChatMessageZhuanFa() {
        Intent intent = new Intent("ChatMessageZhuanFa");
        intent.putExtra("message", "This is my message ChatMessageZhuanFa!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Disables the title bar's back image before finishing, the same as the left-button
        // handler does.
        titlebar.mLeftImageView.setEnabled(false);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choosequnliao);

        //传值
        mcontext = this;

        titlebar = (CustomTitleBar) this.findViewById(R.id.id_ctb_qunliao);
        // Left button closes the screen; right button confirms the multi-selection through
        // groupForward.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                Log.w("你点击了标题栏右按钮", "多选确认");
                groupForward();
            }
        });

        // The confirm text stays hidden until checkboxClick counts at least one selected group.
        titlebar.setRightTextVisible(false);

        this.userqun = (LinearLayout) this.findViewById(R.id.userqun);
        this.nouserqun = (LinearLayout) this.findViewById(R.id.nouserqun);

        this.nouserquntitle = (TextView) this.findViewById(R.id.nouserquntitle);
        this.nouserquntitle.getPaint().setFakeBoldText(true); //加粗

        newuserqunbutton = (Button) this.findViewById(R.id.newuserqunbutton);
        newuserqunbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.w("新建群按钮被点击了", "新建群");
            }
        });

        // The new-group button is hidden, and its click handler only logs.
        newuserqunbutton.setVisibility(View.GONE);  //消失

        //定义App
        myApp = (App) this.getApplication();

        selected_num = 0;
        //获取ListView
        mListView = (ListView) this.findViewById(R.id.PullRefresh_list_qunliao);
        // The list must exist before read_userqun_data runs, because that method iterates and
        // clears it.
        mqunliaoList = new ArrayList<UserQun>();

        //给ListView绑定监听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                UserQun ur = (UserQun) adapter.getItem(position);
                Log.w("item被点击了！，位置是-->", position + ur.qun.qunname);
                // gotothesubactivity acts only when no checkbox is selected, so a row tap during
                // multi-selection does nothing.
                gotothesubactivity(position);
            }
        });

        // Runs before the adapter exists; it needs titlebar, userqun and nouserqun to be found
        // already, because it hides the confirm text and toggles the two layouts.
        this.read_userqun_data();

        //创建适配器
        adapter = new ChoosequnliaoAdapter(
                ChoosequnliaoActivity.this,
                mqunliaoList,
                mListener
        );
        // Gives the adapter a back-reference to this screen.
        adapter.mChoosequnliaoActivity = this;

        //绑定适配器
        mListView.setAdapter(adapter);

        //添加事件接收

        LocalBroadcastManager.getInstance(mcontext).registerReceiver(
                mMessageReceiver, new IntentFilter("UserQunChanged"));

        //添加事件接收
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(
                FinishActivity, new IntentFilter("FinishActivity"));
    }

    //多选确认
    private void groupForward() {
        // Rebuilds the shared target list from scratch: one SortModel_Ex of chat type "2" per
        // checked group, in list order; for example, if rows 0 and 2 are checked, it ends with two
        // entries.
        myApp.selected_usermsglogIDs.clear();
        for (UserQun usermsglog : mqunliaoList) {
            if (usermsglog.selected.equals("1")) {
                SortModel_Ex mSortModel_Ex = new SortModel_Ex();
                mSortModel_Ex.userid = myApp.UserID;
                //2群聊
                mSortModel_Ex.chattype = "2";
                mSortModel_Ex.objid = usermsglog.qun.qunid;
                mSortModel_Ex.objname = usermsglog.qun.qunname;

                // Copies the "1" selection flag along with the group id and name.
                mSortModel_Ex.selected = usermsglog.selected;

                myApp.selected_usermsglogIDs.add(mSortModel_Ex);
            }

        }

        // Cancel closes the dialog and empties the shared target list; confirm stores the note,
        // broadcasts, and finishes. The confirm listener reads promptTextField, which is assigned
        // further down before show(), so it is set by the time a button can be pressed.
        ForwardAlert.Builder builder = new ForwardAlert.Builder(
                ChoosequnliaoActivity.this,
                R.layout.forwardalert);
        builder.titleId(R.id.title_tv, getString(R.string.chatzhuanfasend))
                .negativeButtonId(R.id.negative, getString(R.string.cancel))
                .negativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("多选取消", "多选取消");
                        customAlertDialog.cancel();
                        myApp.selected_usermsglogIDs.clear();
                    }
                })
                .positiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("多选确认", "多选确认");
                        customAlertDialog.cancel();

                        myApp.zhuanfaliuyan = promptTextField.getText().toString();

                        //发送转发通知
                        send_ChatMessageZhuanFa();

                        finish();
                    }
                }).positiveButtonId(R.id.positive, getString(R.string.sure));
        customAlertDialog = builder.build();

        final View view = builder.getView();

        groupForwardView = (LinearLayout) view.findViewById(R.id.groupForwardView);

        // Adds one icon per target to the dialog's header row; in this multi-target form the name
        // label is hidden, unlike the single-target form.
        for (SortModel_Ex mContent : myApp.selected_usermsglogIDs) {
            View inflate = View.inflate(ChoosequnliaoActivity.this, R.layout.item_groupforwardview, null);
            ImageView mainItemIcon = (ImageView) inflate.findViewById(R.id.mainItemIcon);
            TextView title = (TextView) inflate.findViewById(R.id.title);

            title.setVisibility(View.GONE);
            // When the entry carries no bitmap, a UserMsgLog is fetched through
            // myApp.mTransmitActivity, and the icon is loaded by chat type with a per-type default
            // drawable when the lookup returns null. The four type checks are independent ifs, so
            // a type outside 1–4 leaves the icon as inflated.
            if (mContent.headiconsmall == null) {

                UserMsgLog usermsglog = myApp.mTransmitActivity.getUserMsgLog(mContent);
                //1用户聊天
                if (usermsglog.chattype.equals("1")) {
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.default_user);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }
                //2群聊
                if (usermsglog.chattype.equals("2")) {
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsqun_qunheadicon(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.qun);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }
                //3公众号
                if (usermsglog.chattype.equals("3")) {
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }

                //4服务号
                if(usermsglog.chattype.equals("4")){
                    // Type "4" uses the user-icon lookup but falls back to the same default
                    // drawable as type "3".
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }

            } else {
                mainItemIcon.setImageBitmap(mContent.headiconsmall);
            }


            groupForwardView.addView(inflate);
        }

        contentView = (LinearLayout) view.findViewById(R.id.contentView);

        // Builds the message preview by asking the shared chat adapter for a cell matching
        // myApp.muserchatmsg.msgcontenttype; each call receives null as the existing view together
        // with a fresh holder.
        View mview = null;
        //文本消息
        if (myApp.muserchatmsg.msgcontenttype.equals("1")) {
            ChatAdapter.VH_TextMessageCell vh_textMessageCell = new ChatAdapter.VH_TextMessageCell();
            mview = myApp.chatadapter.setTextMessage(mview, vh_textMessageCell, myApp.muserchatmsg);
        }

        //图片消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("3")) {
            ChatAdapter.VH_ImageMessageCell vh_imageMessageCell = new ChatAdapter.VH_ImageMessageCell();
            mview = myApp.chatadapter.setImageMessage(mview, vh_imageMessageCell, myApp.muserchatmsg);
        }

        //表情消息  6表情

        else if (myApp.muserchatmsg.msgcontenttype.equals("6") |
                myApp.muserchatmsg.msgcontenttype.equals("11")) {
            ChatAdapter.VH_ExpressionMessageCell vh_expressionMessageCell = new ChatAdapter.VH_ExpressionMessageCell();
            mview = myApp.chatadapter.setExpressionMessage(mview, vh_expressionMessageCell, myApp.muserchatmsg);
        }
        //语音消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("4")) {
            ChatAdapter.VH_VoiceMessageCell vh_voiceMessageCell = new ChatAdapter.VH_VoiceMessageCell();
            mview = myApp.chatadapter.setVoiceMessage(mview, vh_voiceMessageCell, myApp.muserchatmsg);
        }
        //视屏消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("5")) {
            ChatAdapter.VH_VideoMessageCell vh_videoMessageCell = new ChatAdapter.VH_VideoMessageCell();
            mview = myApp.chatadapter.setVideoMessage(mview, vh_videoMessageCell, myApp.muserchatmsg);
        }
        //hTtp消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("2")) {
            ChatAdapter.VH_HttpMessageCell vh_httpMessageCell = new ChatAdapter.VH_HttpMessageCell();
            mview = myApp.chatadapter.setHttpMessage(mview, vh_httpMessageCell, myApp.muserchatmsg);
        }
        //位置消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("8")) {
            ChatAdapter.VH_LocationMessageCell vh_locationMessageCell = new ChatAdapter.VH_LocationMessageCell();
            mview = myApp.chatadapter.setLocationMessage(mview, vh_locationMessageCell, myApp.muserchatmsg);
        }

        contentView.addView(mview);

        promptTextField = (EditText) view.findViewById(R.id.promptTextField);
        // The Done action, or an Enter key event, hides the soft keyboard and consumes the event;
        // any other action returns false so the default handling still runs.
        promptTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {

                    InputMethodManager imm = (InputMethodManager)
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Shown only after the target icons, preview and editor listener are all in place.
        customAlertDialog.show();
    }

    /**
     * Toggles one group's checkbox. Checking a tenth group is refused with a notice once nine are
     * selected, but unchecking is always allowed; for example, with nine checked, tapping a
     * checked row unchecks it and the count drops to 8.
     */
    public void checkboxClick(UserQun muserqun, View v) {
        //单选或多选 最大不能超过9个
        if (selected_num == 9 & muserqun.selected.equals("0")) {
            // Formats the current count, which is 9 on this branch, into the maximum-selection
            // notice.
            String msg = String.format(v.getContext().getString(R.string.chatchoose_maximum), String.valueOf(selected_num));
            String title = getString(R.string.notice);
            displaymsg(title, msg);
        } else {
            // Flips "0" to "1" or "1" to "0" and swaps the view's background to match; any other
            // value is left unchanged.
            if (muserqun.selected.equals("0")) {
                muserqun.selected = "1";
                v.setBackgroundResource(R.drawable.checkbox_on);
            } else if (muserqun.selected.equals("1")) {
                muserqun.selected = "0";
                v.setBackgroundResource(R.drawable.checkbox_off);
            }
            if (muserqun.selected.equals("1")) {
                Log.w("添加成员", "添加成员");

            }
            if (muserqun.selected.equals("0")) {
                Log.w("删除成员", "删除成员");
            }
            // Recounts the whole list instead of adjusting by one, so the count always matches the
            // flags; for example, three checked minus one unchecked gives 2, and the title reads
            // sure(2).
            selected_num = 0;
            for (UserQun usermsglog : mqunliaoList) {
                if (usermsglog.selected.equals("1")) {
                    selected_num = selected_num + 1;
                }
            }
            Log.w("selected_num=", "" + selected_num);

            // With no selection, the confirm text is hidden, which also re-enables direct
            // forwarding by row tap.
            if (selected_num == 0) {
                this.titlebar.setRightTextVisible(false);
            } else {
                this.titlebar.setRightTextVisible(true);
                this.titlebar.setRightText(getString(R.string.sure) + "(" + selected_num + ")");
            }
        }
    }

    /**
     * Simple notice dialog; its button has no action of its own and just closes the dialog.
     */
    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(ChoosequnliaoActivity.this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Single-target forwarding happens only when nothing is checked; otherwise the tap is ignored.
     */
    public void gotothesubactivity(int row) {

        //单选
        if (selected_num == 0) {
            Log.w("单选确认", "单选确认");
            personalForward(row);
        }
    }

    /**
     * Same dialog flow as groupForward but with exactly one target, the tapped group, whose name
     * label is shown under its icon.
     */
    private void personalForward(int position) {

        // Clears the shared target list so that only this group is forwarded.
        myApp.selected_usermsglogIDs.clear();
        UserQun mUserQun = (UserQun) adapter.getItem(position);

        SortModel_Ex mSortModel_Ex = new SortModel_Ex();
        mSortModel_Ex.userid = myApp.UserID;
        //2群聊
        mSortModel_Ex.chattype = "2";
        mSortModel_Ex.objid = mUserQun.qun.qunid;
        mSortModel_Ex.objname = mUserQun.qun.qunname;

        // Copies the row's selection flag as is; this path runs only when no row is checked.
        mSortModel_Ex.selected = mUserQun.selected;

        myApp.selected_usermsglogIDs.add(mSortModel_Ex);

        // Cancel empties the target list; confirm stores the note from promptTextField (assigned
        // below before show), broadcasts, and finishes.
        ForwardAlert.Builder builder = new ForwardAlert.Builder(
                ChoosequnliaoActivity.this,
                R.layout.forwardalert);
        builder.titleId(R.id.title_tv, getString(R.string.chatzhuanfasend))
                .negativeButtonId(R.id.negative, getString(R.string.cancel))
                .negativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("单选取消", "单选取消");
                        customAlertDialog.cancel();
                        myApp.selected_usermsglogIDs.clear();
                    }
                })
                .positiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w("单选确认", "单选确认");
                        customAlertDialog.cancel();

                        myApp.zhuanfaliuyan = promptTextField.getText().toString();

                        //发送转发通知
                        send_ChatMessageZhuanFa();

                        finish();
                    }
                }).positiveButtonId(R.id.positive, getString(R.string.sure));
        customAlertDialog = builder.build();

        final View view = builder.getView();

        groupForwardView = (LinearLayout) view.findViewById(R.id.groupForwardView);

        for (SortModel_Ex mContent : myApp.selected_usermsglogIDs) {
            View inflate = View.inflate(ChoosequnliaoActivity.this, R.layout.item_groupforwardview, null);
            ImageView mainItemIcon = (ImageView) inflate.findViewById(R.id.mainItemIcon);
            TextView title = (TextView) inflate.findViewById(R.id.title);

            // Unlike the multi-target dialog, the target's name is shown here.
            title.setVisibility(View.VISIBLE);
            title.setText(mContent.objname);

            if (mContent.headiconsmall == null) {

                UserMsgLog usermsglog = myApp.mTransmitActivity.getUserMsgLog(mContent);
                //1用户聊天
                if (usermsglog.chattype.equals("1")) {
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.default_user);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }
                //2群聊
                if (usermsglog.chattype.equals("2")) {
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsqun_qunheadicon(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.qun);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }
                //3公众号
                if (usermsglog.chattype.equals("3")) {
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }

                //4服务号
                if(usermsglog.chattype.equals("4")){
                    usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);

                    if (usermsglog.headiconsmall == null) {
                        mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
                    } else {
                        mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
                    }
                }

            } else {
                mainItemIcon.setImageBitmap(mContent.headiconsmall);
            }


            groupForwardView.addView(inflate);
        }

        contentView = (LinearLayout) view.findViewById(R.id.contentView);

        // Chooses the preview cell by message content type, with the same mapping as the
        // multi-target dialog.
        View mview = null;
        //文本消息
        if (myApp.muserchatmsg.msgcontenttype.equals("1")) {
            ChatAdapter.VH_TextMessageCell vh_textMessageCell = new ChatAdapter.VH_TextMessageCell();
            mview = myApp.chatadapter.setTextMessage(mview, vh_textMessageCell, myApp.muserchatmsg);
        }

        //图片消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("3")) {
            ChatAdapter.VH_ImageMessageCell vh_imageMessageCell = new ChatAdapter.VH_ImageMessageCell();
            mview = myApp.chatadapter.setImageMessage(mview, vh_imageMessageCell, myApp.muserchatmsg);
        }

        //表情消息  6表情

        else if (myApp.muserchatmsg.msgcontenttype.equals("6") |
                myApp.muserchatmsg.msgcontenttype.equals("11")) {
            ChatAdapter.VH_ExpressionMessageCell vh_expressionMessageCell = new ChatAdapter.VH_ExpressionMessageCell();
            mview = myApp.chatadapter.setExpressionMessage(mview, vh_expressionMessageCell, myApp.muserchatmsg);
        }
        //语音消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("4")) {
            ChatAdapter.VH_VoiceMessageCell vh_voiceMessageCell = new ChatAdapter.VH_VoiceMessageCell();
            mview = myApp.chatadapter.setVoiceMessage(mview, vh_voiceMessageCell, myApp.muserchatmsg);
        }
        //视屏消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("5")) {
            ChatAdapter.VH_VideoMessageCell vh_videoMessageCell = new ChatAdapter.VH_VideoMessageCell();
            mview = myApp.chatadapter.setVideoMessage(mview, vh_videoMessageCell, myApp.muserchatmsg);
        }
        //hTtp消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("2")) {
            ChatAdapter.VH_HttpMessageCell vh_httpMessageCell = new ChatAdapter.VH_HttpMessageCell();
            mview = myApp.chatadapter.setHttpMessage(mview, vh_httpMessageCell, myApp.muserchatmsg);
        }
        //位置消息
        else if (myApp.muserchatmsg.msgcontenttype.equals("8")) {
            ChatAdapter.VH_LocationMessageCell vh_locationMessageCell = new ChatAdapter.VH_LocationMessageCell();
            mview = myApp.chatadapter.setLocationMessage(mview, vh_locationMessageCell, myApp.muserchatmsg);
        }

        contentView.addView(mview);

        promptTextField = (EditText) view.findViewById(R.id.promptTextField);
        promptTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {

                    InputMethodManager imm = (InputMethodManager)
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        customAlertDialog.show();
    }

    //刷新
    private void UserQunChanged() {
        // Reloads from the database and then passes the refilled list back to the adapter; the
        // reload also clears any checkbox selections.
        this.read_userqun_data();
        //重新给adapter，adapter更新数据
        adapter.updateListView(mqunliaoList);
    }

    @Override
    public void onResume() {
        Log.w("qunliaoActivity", "onResume");
        super.onResume();

        // Reloads on every resume, so data changed elsewhere appears, at the cost of resetting
        // selections.
        this.read_userqun_data();
        //重新给adapter，adapter更新数据
        adapter.updateListView(mqunliaoList);

        //---------------------------------------------------
        Cursor cur = null;
        String addressbooksqun = "";
        String datequn = "";
        boolean isneedloaduserdata = false;

        try {
            // Reads this user's wsloaduserdata row; column 5 is treated as a group-data flag and
            // column 6 as a timestamp in seconds. If there is no row, or an SQLException occurs,
            // both strings stay empty.
            cur = myApp.database.query("wsloaduserdata",
                    null,
                    "userid=?",
                    new String[]{myApp.UserID},
                    null,
                    null,
                    null,
                    null);
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                addressbooksqun = cur.getString(5);
                datequn = cur.getString(6);
            }
        } catch (SQLException e) {
        }
        if (cur != null) {
            cur.close();
        }

        // Checks freshness only when both values are present; an empty flag or timestamp never
        // triggers a reload.
        if (!(addressbooksqun.equals("") | datequn.equals(""))) {
            // Age in seconds, taking the current time in milliseconds divided by 1000 minus the
            // stored seconds.
            long jiange = System.currentTimeMillis() / 1000 - Long.parseLong(datequn);
            //30天
            long zhouqi = 30 * 3600 * 24;
            // Reloads when the age exceeds 30 days (2,592,000 seconds) or the flag is "0"; for
            // example, a stored 1,000,000 with a current 3,700,000 gives 2,700,000, which is over
            // the limit.
            if (jiange > zhouqi | addressbooksqun.equals("0")) {
                isneedloaduserdata = true;
            }
        }
        if (isneedloaduserdata) {
            // Delegates the group-data load to the main activity held on App.
            Log.w("WecontactsFragment", "isneedloaduserdata");
            //获取用户群数据
            myApp.mainActivity.loaduserdata_userqun();
        }
    }

    /**
     * Rebuilds mqunliaoList from the database for myApp.UserID. Each wsuserqun row is joined with
     * its wsqun row and its wsqunmember rows, and rows missing either part are dropped.
     */
    public void read_userqun_data() {

        // Empties each group's member list before dropping the groups themselves.
        for (int i = 0; i < mqunliaoList.size(); i++) {
            mqunliaoList.get(i).qunmembers.clear();
        }
        mqunliaoList.clear();
        // Resets the selection, since every rebuilt entry starts unchecked.
        selected_num = 0;
        this.titlebar.setRightTextVisible(false);
        //-------------------
        //检查是否有错误数据,过滤用户群信息
        int userqun_num = 0, qun_num = 0, qunmember_num = 0;
        //数据库查询
        Cursor cur = null;
        try {
            // Columns 0–8 of wsuserqun map by position onto the UserQun fields below.
            cur = myApp.database.query("wsuserqun",
                    null,
                    "userid=?",
                    new String[]{myApp.UserID},
                    null,
                    null,
                    null,
                    null);
            while (cur.moveToNext()) {
                UserQun userqun = new UserQun();
                userqun.qunmembers = new ArrayList<QunMember>();
                userqun_num = userqun_num + 1;
                userqun.userid = cur.getString(0);
                userqun.qunid = cur.getString(1);
                userqun.qunnickname = cur.getString(2);
                userqun.qunnicknamesw = cur.getString(3);
                userqun.messagesw = cur.getString(4);
                userqun.zhidingsw = cur.getString(5);
                userqun.jiamisw = cur.getString(6);
                userqun.miyao = cur.getString(7);
                userqun.beizhu = cur.getString(8);

                qun_num = 0;
                // Only the first wsqun row for the group id is used; if there is none, qun_num
                // stays 0.
                Cursor cur2 = myApp.database.query("wsqun",
                        null,
                        "qunid=?",
                        new String[]{userqun.qunid},
                        null,
                        null,
                        null,
                        null);
                Qun mQun;
                //获取群数据
                if (cur2.moveToNext()) {
                    qun_num = qun_num + 1;
                    mQun = new Qun();
                    mQun.qunid = cur2.getString(0);
                    mQun.qunname = cur2.getString(1);
                    mQun.qunzhu = cur2.getString(2);
                    mQun.qungonggao = cur2.getString(3);
                    mQun.jinyansw = cur2.getString(4);
                    mQun.jiamisw = cur2.getString(5);
                    mQun.builddate = cur2.getString(6);
                    // Group icons are not loaded here, so qunheadicon starts null.
                    mQun.qunheadicon = null;


                    userqun.qun = mQun;
                }
                cur2.close();

                qunmember_num = 0;
                // Collects every member row for the group; each row adds one to qunmember_num.
                Cursor cur3 = myApp.database.query("wsqunmember",
                        null,
                        "qunid=?",
                        new String[]{userqun.qunid},
                        null,
                        null,
                        null,
                        null);
                QunMember mQunMember;
                //逐条获取群成员数据
                while (cur3.moveToNext()) {
                    qunmember_num = qunmember_num + 1;
                    mQunMember = new QunMember();
                    mQunMember.qunid = cur3.getString(0);
                    mQunMember.userid = cur3.getString(1);
                    mQunMember.membertype = cur3.getString(2);

                    userqun.qunmembers.add(mQunMember);
                }
                cur3.close();

                // A group with no wsqun row or no members is dropped and not counted; for example,
                // three rows with one memberless group leave two entries and userqun_num of 2.
                if (qun_num == 0 | qunmember_num == 0) {
                    //错误数据
                    userqun_num = userqun_num - 1;
                } else {
                    // Kept entries start unchecked.
                    userqun.selected = "0";
                    mqunliaoList.add(userqun);
                }
            }
        } catch (SQLException e) {
        }
        if (cur != null) {
            cur.close();
        }

        // Shows the empty placeholder when no valid group remains; otherwise shows the list.
        if (userqun_num == 0) {
            this.nouserqun.setVisibility(View.VISIBLE);
            this.userqun.setVisibility(View.GONE);
        } else {
            this.nouserqun.setVisibility(View.GONE);
            this.userqun.setVisibility(View.VISIBLE);
        }
    }

    //广播接收器,收到群变更广播时刷新列表
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Refreshes the list on any "UserQunChanged" local broadcast; the message extra is only
        // logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserQunChanged();
        }
    };

    //广播接收器,收到广播时关闭当前页面
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        // Closes the screen on any "FinishActivity" local broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            finish();
        }
    };

    @Override
    protected void onDestroy() {

        // Unregisters both receivers with the same manager they were registered on, so no
        // broadcast reaches the finished screen.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);

        super.onDestroy();

        Log.w("内存释放onDestroy", "qunliaoActivity");
        // Recycles any group icon bitmaps still attached to list entries, then drops the list and
        // requests a garbage collection.
        for (UserQun userqun : mqunliaoList) {
            if (userqun.qun.qunheadicon != null) {
                userqun.qun.qunheadicon.recycle();
                userqun.qun.qunheadicon = null;
            }
        }
        mqunliaoList.clear();
        mqunliaoList = null;
        System.gc();
    }

    //===================群
    public Bitmap get_wsqun_qunheadicon(String objid) {
        // Loads a group icon by decoding the column 7 blob of the wsqun rows matching objid. Empty
        // blobs are skipped, and decode exceptions are ignored. If several rows match, the last
        // decodable one wins, and null is returned when none decodes.
        Bitmap userheadicon = null;
        Cursor stmt = null;

        try {
            stmt = myApp.database.query("wsqun",
                    null,
                    "qunid=?",
                    new String[]{objid},
                    null,
                    null,
                    null,
                    null);
            while (stmt.moveToNext()) {
                try {
                    int n = stmt.getBlob(7).length;
                    byte[] data = stmt.getBlob(7);
                    if (n != 0) {
                        if (data != null) {
                            userheadicon = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (SQLException e) {
        }

        if (stmt != null) {
            stmt.close();
        }
        return userheadicon;
    }

}
