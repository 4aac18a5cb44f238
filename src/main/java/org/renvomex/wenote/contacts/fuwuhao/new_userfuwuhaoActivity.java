/*
 * Runs one screen that creates a record when the is_new_userfuwuhao extra is "YES", and otherwise
 * shows and edits the one in myApp.userfuwuhao. For an existing record, onCreate copies its fields
 * into userfuwuhao_copy and loads member views into contactsview, contactsview_bak and
 * contactsview_kefuqun. Later checks compare the live data with these snapshots to decide whether
 * the right title button shows and which updates to post. Each server call posts form fields,
 * shows a KProgressHUD, disables the title bar and acts on the reply's returnstatus. onResume
 * redraws the member grid and rebuilds the settings list, whose row positions gotothesubactivity
 * maps back to screens.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvera.lightguideviewlib.HighLight;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.utils.VehicleEditText;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.PrivacyDialogEx;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;

import android.Manifest;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import com.ixvera.lightguideviewlib.position.OnLeftPosCallback;
import com.ixvera.lightguideviewlib.position.OnRightPosCallback;
import com.ixvera.lightguideviewlib.shape.CircleLightShape;
import com.ixvera.lightguideviewlib.shape.RectLightShape;
import java.io.File;
import java.util.Locale;
import lib.demo.spinner.MaterialSpinner;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.UserMsgLogID;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.contacts.ComplaintActivity;
import org.renvomex.wenote.contacts.Contact;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.qunliao.QunMember;
import org.renvomex.wenote.meinfo.headicon.ClipPictureFuWuHaoActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;
import org.renvomex.wenote.meinfo.headicon.SpaceImageFuWuHaoActivity;

/**
 * Screen for creating or editing a service account.
 *
 * Builds the service category choices from the character switches in myApp.bak and finds where the
 * current fwh_category sits among them.
 *
 * Screen for one user service account: it creates a new one when is_new_userfuwuhao is set, and
 * otherwise shows and edits the one held in myApp.userfuwuhao.
 *
 * Shows the member grid for myApp.userfuwuhao, with add, delete and group buttons that appear
 * according to ownership and whether the account is new.
 *
 * Settings screen for the public account held in myApp.userfuwuhao. The rows shown and which ones
 * are editable depend on whether the current user owns the account.
 */
public class new_userfuwuhaoActivity  extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher,
        JFActionSheetMenu.OnActionSheetItemClickListener, EasyPermissions.PermissionCallbacks{

    /**
     * Callback that runs once every permission passed to checkPermission is held, either at once
     * or later through onPermissionsAllGranted.
     */
    public interface CheckPermListener {
        // 权限检查通过后的回调
        void superPermission();
    }

    // 权限检查回调
    private CheckPermListener mListener;

    /**
     * Stores the listener first so that onPermissionsAllGranted can run it later. If every
     * permission in mPerms is already held, the listener runs now. Otherwise EasyPermissions asks
     * for them with the resString rationale and request code 123. Only the most recent listener is
     * kept, so a later grant runs whatever the last call stored.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    /**
     * Passes the system result on to EasyPermissions with this activity as the PermissionCallbacks
     * object, so the callback methods below receive the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Does nothing; the stored listener is run only from onPermissionsAllGranted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Runs the listener stored by checkPermission. For update_headicon, this is the step that
     * opens the image chooser.
     */
    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null)
            mListener.superPermission();
    }

    /**
     * Hands the denied permissions to EasyPermissions.checkDeniedPermissionsNeverAskAgain with the
     * perm_tip message and the setting and cancel labels. The stored listener is not run, so the
     * pending action, such as opening the chooser, does not happen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    /**
     * Row descriptions for the settings ListView, rebuilt by display_setting_data on each call.
     * Each map holds a TagID, a LayoutID and pairs of view-id and value keys, and the list is
     * handed to fuwuhao_SettingAdapter.
     */
    ArrayList<HashMap<String, Object>> settinglistItem;

    /**
     * Progress overlay of the most recent request. Each request creates a new one, and its handler
     * dismisses whichever overlay is stored here when the reply arrives.
     */
    private KProgressHUD hud;

    /**
     * Set to this activity in onCreate; toasts and dialogs built inside the HTTP handlers and
     * listeners use it as their context.
     */
    public Context mcontext;

    /**
     * Application object cast from getApplication in onCreate. It holds myApp.userfuwuhao, UserID,
     * the database and the main activity that the reply handlers call into.
     */
    public App myApp;

    /**
     * Settings list; setListViewHeight sets its height so that every row fits.
     */
    private ListView m_fuwuhao_setting_ListView=null;

	/** 删除按钮的引用 */
	public Drawable mClearDrawable;//右边删除图标，setClearIconVisible控制该图标hide和display。  

	/**
	 * Set once in onCreate from the intent extra. It picks between the create and edit paths in
	 * the save, change-check, grid and setup code.
	 */
	public boolean is_new_userfuwuhao = false;

    /**
     * Preference flag kept as a string: "1" after clickKnown, otherwise "0" from
     * read_helpguid_known. "0" makes onCreate show the help guide for new records.
     */
    public String helpguid_known;

    /**
     * Scroll container holding the member grid, looked up in onCreate.
     */
    public ScrollView members_view;

    /**
     * Grid of member views plus the add, delete and group cells. loaddata empties and refills it,
     * and onDestroy empties it and sets it to null.
     */
    public TableLayout members_table;

    /**
     * The name field currently in use. update_userfuwuhao_name points it at either
     * userfuwuhao_name_text or userfuwuhao_name_vehicle, so every read of the name goes through
     * this reference.
     */
    public EditText userfuwuhao_name;

    /**
     * Looked up with the same view id as userfuwuhao_name, so at first both refer to one EditText.
     * Hiding this one in onCreate also hides the name field until update_userfuwuhao_name shows it
     * again.
     */
    public EditText userfuwuhao_name_text;

    /**
     * Alternative name input, chosen by update_userfuwuhao_name only when all three of its plate
     * conditions hold. Its keyboard container is the mLinearLayout_newfwh layout.
     */
    public VehicleEditText userfuwuhao_name_vehicle;

    /**
     * Preference flag for the zhuti guide: "1" after clickKnown_zhuti, otherwise "0". "0" makes
     * onCreate show the guide to owners of existing records.
     */
    public String zhutiguid_known;

    /**
     * Owner user id of the group whose qunid is fuwuhao.kefuqunid, read from column 2 of wsqun by
     * read_kefuqun_member. It is "" when no row matches, and update_userqun_member sends it as
     * qunzhu_userid.
     */
    public String kefuqun_qunzhu;

    /**
     * Header block shown only for existing records; tapping it starts updateheadiconpress.
     */
    public LinearLayout nonewfuwuhao;

    /**
     * Block shown only while creating a new record.
     */
    public LinearLayout newfuwuhao;

    /**
     * Current member views in grid order. loaddata draws them, onClick removes entries, and
     * save_userfuwuhao, save_userqun and update_fuwuhaokefu send their user ids.
     */
    public ArrayList<biaoqianView> contactsview;

    /**
     * Members as read from the database by read_userfuwuhao_kefu. update_fuwuhaokefu compares
     * contactsview with this list by user id to find additions and removals.
     */
    public ArrayList<biaoqianView> contactsview_bak;

    /**
     * Members of the group named by kefuqunid, read by read_kefuqun_member. update_userqun_member
     * compares contactsview against this list.
     */
    public ArrayList<biaoqianView> contactsview_kefuqun;

    /**
     * Tracks member-list edits. A new record starts true because add_fuwuhaoowner_data adds the
     * user, and removing a member in onClick also sets it. Together with a non-empty name, it
     * makes the right title button show.
     */
    public boolean contactsview_changed;

    /**
     * Mirrors the name field's focus and is set by onFocusChange. onTextChanged changes the clear
     * icon only while this is true.
     */
    public boolean hasFoucs;

	/**
	 * For a new record it starts true and the two checkboxes flip it. For an existing record it is
	 * true only when fuwuhao.dwname is exactly "WS_GEREN_FUWUHAO", the marker that
	 * save_userfuwuhao sends when this flag is true.
	 */
	public boolean is_geren_fuwuhao = false;

    /**
     * Title bar. Each request disables its left image and hides its right text, and each request
     * handler restores both.
     */
    private CustomTitleBar titlebar;

    /**
     * Heading of the member grid; loaddata writes the member count in brackets after the label.
     */
    public TextView fuwuhaomember;

    public TextView m_wshao;

    /**
     * Help link, which opens FuwuhaoHelpActivity; it is also the view the first-run guide
     * highlights.
     */
    public TextView fuwuhaohelp;

    /**
     * Category passed in the intent, or "" when missing. get_keyword looks for the first spinner
     * label that contains it.
     */
    public String fwh_category;

    /**
     * Shown and wired only for owners; its state is written to fuwuhao.huifulv as "1" or "0".
     */
    public SwitchView fwhSwitch;

    /**
     * Shown only for existing records; it checks the record with the server before opening the
     * chat.
     */
    public Button enter_fuwuhao_Button;

    /**
     * One of the two type checkboxes for new records; its image shows is_geren_fuwuhao.
     */
    public ImageView geren_Button;

    /**
     * The other type checkbox; its image is always the opposite of geren_Button.
     */
    public ImageView qiye_Button;

    /**
     * Shown only to owners of an existing geren record; it opens the tag "1" confirmation menu.
     */
    public Button update_fuwuhao_Button;

    /**
     * For existing records it reads as delete for owners and as unfollow for others, and opens
     * menu tag "2" or "3".
     */
    public Button delete_fuwuhao_Button;

    /**
     * Picture of the record; a tap opens the enlarged view in add_fuwuhaologoview.
     */
    public ImageView m_headiconsmall;

    /**
     * Name label, filled by set_fuwuhaoname; a tap starts the picture change.
     */
    public TextView m_fuwuhaoname;

	
    /**
     * Field-by-field snapshot of myApp.userfuwuhao taken in onCreate for existing records. The
     * fields are plain assignments, so the Bitmap fields hold the same objects, and
     * is_fuwuhao_attribute_Changed detects a new picture by comparing references.
     */
    public UserFuWuHao userfuwuhao_copy;

    /**
     * Category label picked in the spinner for new records. save_userfuwuhao puts it in front of
     * the typed name, and update_userfuwuhao_name tests it against six labels.
     */
    public String fwkind;

    private HighLight mHighLight;  //引导视图

    private JFActionSheetMenu menu = null;//菜单view

	/**
	 * Closes this screen on any local "FinishActivity" broadcast, including the ones this activity
	 * sends after a delete or an unfollow. It is registered at the end of onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);          
            finish();
        }
    };

    /**
     * Handles a local "UserFuwuhaoChanged" broadcast by calling UserFuwuhaoChanged, which does
     * nothing for new records.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserFuwuhaoChanged();
        }
    };

    /**
     * Shows the dialog that follows a successful creation. Its message has two tappable key
     * phrases, each opening FuwuhaoHelpActivity with url_type 1. Both buttons dismiss the dialog,
     * broadcast CreateFuWuHaoSuccessed with the ids from the server reply and close the screen, so
     * the broadcast is sent whichever button is pressed.
     */
    private void show_fwh_created_success(final String userid, final String fuwuhaoid) {
        final PrivacyDialogEx dialog = new PrivacyDialogEx(this);
        TextView tv_privacy_tips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = (TextView) dialog.findViewById(R.id.btn_enter);

        // The dialog is shown before its text and width are set. The views found above belong to
        // it, so the later setText and window attributes still apply.
        dialog.show();
		
        String str = getResources().getString(R.string.fwh_created_success);

        String key1 = getResources().getString(R.string.privacy_tips_key1ex);
        String key2 = getResources().getString(R.string.privacy_tips_key2ex);
        // The message must contain both key strings, because their indexOf positions are used
        // directly as span starts. Each span covers the key's length, so a key of length 4 found
        // at position 10 is styled over positions 10 to 13.
        int start_xieyi = str.indexOf(key1);
        int end_xieyi = str.indexOf(key2);
        SpannableString spannedString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(span, start_xieyi, start_xieyi + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(span2, end_xieyi, end_xieyi + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true argument means the size is in dp, so the 18 scales with screen density.
        AbsoluteSizeSpan spanAbsolute = new AbsoluteSizeSpan(18, true);
        spannedString.setSpan(spanAbsolute, start_xieyi, start_xieyi + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan spanAbsolute2 = new AbsoluteSizeSpan(18, true);
        spannedString.setSpan(spanAbsolute2, end_xieyi, end_xieyi + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A second ClickableSpan object is needed for the second phrase. Setting one span object
        // again on a Spannable moves it instead of adding a copy.
        ClickableSpan span_xy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.w("帮助", "帮助");
                Intent intent = new Intent();

                int url_tag = 1;
                intent.putExtra("url_type", url_tag);

                intent.setClass( new_userfuwuhaoActivity.this, FuwuhaoHelpActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the default link underline; the blue color comes from the
                // ForegroundColorSpan above.
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(span_xy, start_xieyi, start_xieyi + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan span_ys = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.w("帮助", "帮助");
                Intent intent = new Intent();

                int url_tag = 1;
                intent.putExtra("url_type", url_tag);

                intent.setClass( new_userfuwuhaoActivity.this, FuwuhaoHelpActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(span_ys, end_xieyi, end_xieyi + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight removes the colored box a TextView draws behind a pressed link.
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannedString);
        //调整dialog背景大小
        Display d = getWindowManager().getDefaultDisplay();  	//为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The width becomes 80% of the display width in pixels; for example, 1080 px gives 864.
        // The height stays as the dialog window had it.
        p.width =(int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);     //设置生效

        // Both buttons end the same way. Neither dismissing the dialog nor closing the screen
        // happens before the broadcast is queued.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("暂不使用", "暂不使用");
                sendCreateFuWuHaoSuccessed(userid, fuwuhaoid);
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("同意协议", "同意协议");
                sendCreateFuWuHaoSuccessed(userid, fuwuhaoid);
                finish();
            }
        });
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered locally for
     * "CreateFuWuHaoSuccessed" in this process get the two string extras.
     */
    public void sendCreateFuWuHaoSuccessed(String userid, String fuwuhaoid) {
        Intent intent = new Intent("CreateFuWuHaoSuccessed");
        intent.putExtra("userid", userid);
        intent.putExtra("fuwuhaoid", fuwuhaoid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Removes every ASCII space, carriage return and line feed, and keeps tabs and other
     * whitespace; for example, " a b\r\n" becomes "ab". Callers use it to treat text made only of
     * these characters as empty, and they check for null first because replace on null throws.
     */
    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", "");
        str = str.replace("\r", "");
        str = str.replace("\n", "");
        return str;
    }

    /**
     * Sends the system back key through the same unsaved-change check as the title bar's left
     * button, instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        backButtonpress();
    }

    /**
     * Clears the name field's focus, then asks whether to save when changes are pending. It uses
     * the same test as checkifenablerightbutton; with no changes it simply closes.
     */
    public void backButtonpress() {
        userfuwuhao_name.clearFocus();
        boolean value1 = is_fuwuhao_attribute_Changed();
        boolean value2 = is_userfuwuhao_attribute_Changed();
        // & binds tighter than |, and neither short-circuits, so this is (name not empty &
        // contactsview_changed) | value1 | value2. For a new record, the user is already a member,
        // so one typed character makes it true. For an existing record, any changed attribute
        // makes it true even with an empty name.
        if ((userfuwuhao_name.getText().toString().length() > 0) & contactsview_changed | (value1 | value2)) {
            String mnotice;
            if (is_new_userfuwuhao) {
                mnotice = getString(R.string.userfwhsavenotice);
            } else {
                mnotice = getString(R.string.userfwhsavesettingnotice);
            }
            // Saving follows the same path as the right title button. Not saving closes the screen
            // without sending anything.
            Dialog dialog = new AlertDialog.Builder( new_userfuwuhaoActivity.this)
                    .setTitle(getString(R.string.notice))
                    .setMessage(mnotice)
                    .setPositiveButton(getString(R.string.userqunsave), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l", "按下sure键");
                            rightbuttonpress();
                        }
                    })
                    .setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l", "按下cancel键");
                            finish();
                        }
                    })
                    .create();
            // Outside taps do not dismiss this prompt, so the user answers with one of its
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Hides the keyboard, then creates the record if it is new or sends the pending changes if it
     * exists.
     */
    public void rightbuttonpress() {
        //关闭键盘

        InputMethodManager imm = (InputMethodManager) userfuwuhao_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the name field's window token to close the soft keyboard before the progress
        // overlay appears.
        imm.hideSoftInputFromWindow(userfuwuhao_name.getWindowToken(), 0);
        Log.w("rightbuttonpress", "");
        // Creation posts everything at once, while an existing record is updated only in the parts
        // that changed.
        if (is_new_userfuwuhao) {
            save_userfuwuhao();
        } else {
            update_userfuwuhao();
        }
    }

    /**
     * Opens FuwuhaoHelpActivity with the integer extra url_type 1, the same target as the tappable
     * phrases in the creation dialog.
     */
    public void helpbuttonpress() {

        Log.w("帮助", "帮助");
        Intent intent = new Intent();

        int url_tag = 1;
        intent.putExtra("url_type", url_tag);

        intent.setClass(new_userfuwuhaoActivity.this, FuwuhaoHelpActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the record id with empty dwname, dwcode, kaihuname, kaihubank and bankaccount, and "0"
     * for renzheng and shenqingstatus. On "YES" it calls check_wsuserfuwuhao_new_info on the main
     * activity and closes. On "FUWUHAO_NO_EXIST" it deletes the record locally by the id in the
     * reply and closes. Any other status only shows a toast.
     */
    public void update_fuwuhao_type() {
        // Disabling the left image and hiding the right text keeps the user from leaving or saving
        // again while the request runs; each handler below restores both.
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible( false);
        // The overlay is cancellable, but nothing here cancels the request, so its handler still
        // runs when the reply arrives.
        hud = KProgressHUD.create(new_userfuwuhaoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api-host.example/wenotes/updatefwhtype.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("dwname", "");
        postparams.put("dwcode", "");
        postparams.put("kaihuname", "");
        postparams.put("kaihubank", "");
        postparams.put("bankaccount", "");
        postparams.put("renzheng", "0");
        postparams.put("shenqingstatus", "0");
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //隐藏风火轮
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                // This overload runs only for a reply parsed as a JSON object. A success status
                // other than 200 still ends in the error toast.
                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            // Calls the main activity's reload with both flags false before
                            // closing. The screen closes only in this branch and the
                            // missing-record branch.
                            myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
                            finish();
                        } else if (returnstatus.equals("FUWUHAO_NO_EXIST")){
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                        } else{
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
            // Both failure overloads do the same cleanup, so whether or not the error body parsed
            // as JSON, the title bar is restored and a toast is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

            // Handles a failure whose body was not a JSON object; the cleanup is the same as
            // above.
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Posts the user id, owner and record id so the server removes this user's link to the record.
     * On "YES" or "FUWUHAO_NO_EXIST" it clears local data, closes and broadcasts FinishActivity
     * and PopToRootView. Other replies change nothing and show savesettingfailed.
     */
    public void noguanzhu_fwh() {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible( false);
        hud = KProgressHUD.create(new_userfuwuhaoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api-host.example/wenotes/noguanzhufwh.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("fuwuhaoowner", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //隐藏风火轮
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            // The YES branch uses delete_noguanzhufwh_info and the missing-record
                            // branch uses delete_fuwuhao_all_info, both with the id the server
                            // returns.
                            myApp.mainActivity.delete_noguanzhufwh_info(fuwuhaoid);
                            // finish only schedules closing, so the two broadcasts that follow are
                            // still sent.
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        } else if (returnstatus.equals("FUWUHAO_NO_EXIST")){
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        } else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Posts viplevel, owner and record id. "YES" and "FUWUHAO_NO_EXIST" both clear local data and
     * close with the two broadcasts. "CANNOT_DEL_FUWUHAO" shows one of three notices and keeps the
     * screen open. Anything else shows a toast.
     */
    public void delete_fuwuhao()
    {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url= "https://server.example/wenotes/deletefuwuhao.php";
        RequestParams postparams = new RequestParams();
        postparams.put("viplevel", myApp.viplevel);
        postparams.put("fuwuhaoowner", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES"))
                        {
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        }
                        else if (returnstatus.equals("FUWUHAO_NO_EXIST"))
                        {
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        }
                        else if (returnstatus.equals("CANNOT_DEL_FUWUHAO"))
                        {
                            // Reading fuwuhaoid throws JSONException when the key is missing,
                            // which sends the reply to the failure toast; the value itself is not
                            // kept.
                            response.getString("fuwuhaoid");
                            String value3 = response.getString("value3");
                            String alreadytime = response.getString("alreadytime");
                            String renzheng = response.getString("renzheng");
                            // value3 and alreadytime must be decimal integer strings for parseInt.
                            // alreadytime is divided by 86400 (3600*24) with integer division
                            // before the subtraction. For example, value3 "30" and alreadytime
                            // "200000" give 200000/86400 = 2, so MM = 28.
                            int MM = Integer.parseInt(value3) - Integer.parseInt(alreadytime)/(3600*24);
                            // renzheng "1" picks the fixed cannotdeletefuwuhao notice. Otherwise
                            // viplevel "0" picks cannotdeletefuwuhao1 and any other level picks
                            // cannotdeletefuwuhao2. In both, every "NN" is replaced by value3 and
                            // every "MM" by the computed number.
                            if (renzheng.equals("1"))
                            {
                                String title  = getString(R.string.notice);
                                String msg    = getString(R.string.cannotdeletefuwuhao);
                                displaymsg(title, msg);
                            }
                            else{
                                if(myApp.viplevel.equals("0"))
                                {
                                    String title  = getString(R.string.notice);
                                    String msg    = getString(R.string.cannotdeletefuwuhao1);
                                    msg = msg.replace("NN",value3);
                                    msg = msg.replace("MM",MM+"");
                                    displaymsg(title, msg);
                                }
                                else{
                                    String title  = getString(R.string.notice);
                                    String msg    = getString(R.string.cannotdeletefuwuhao2);
                                    msg = msg.replace("NN",value3);
                                    msg = msg.replace("MM",MM+"");
                                    displaymsg(title, msg);
                                }

                            }


                        }
                        else{
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();

            }
        };


        client.post(url, postparams, jsonHttpResponseHandler);


    }

    public void send_OpenUserChatMsgWindow() {

        Intent intent = new Intent("OpenUserChatMsgWindow");
        intent.putExtra("message", "This is my message OpenUserChatMsgWindow!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Reaches every receiver registered locally for "FinishActivity", including this activity's
     * own FinishActivity receiver while it is still registered.
     */
    public void send_FinishActivity() {

        Intent intent = new Intent("FinishActivity");
        intent.putExtra("message", "This is my message FinishActivity!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Local broadcast under the action "PopToRootView", with a fixed message extra.
     */
    public void send_PopToRootView() {

        Intent intent = new Intent("PopToRootView");
        intent.putExtra("message", "This is my message FinishActivity!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Starts up to three independent requests in this order: member changes, user-level switches
     * and note, then record attributes. Each checks its own change test and returns without
     * posting when its data is unchanged, so an edit in one area posts once. The requests run
     * concurrently, and each successful reply closes the screen.
     */
    public void update_userfuwuhao()
    {
        update_fuwuhaokefu();
        update_userfuwuhao_attribute();
        update_fuwuhao_attribute();
    }

    /**
     * Posts the user-level fields messagesw, zhidingsw, locationsw and beizhu from
     * myApp.userfuwuhao, along with dbdir1. It posts only when is_userfuwuhao_attribute_Changed
     * finds one of them different from the snapshot.
     */
    public void update_userfuwuhao_attribute()
    {
        if(is_userfuwuhao_attribute_Changed())
        {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url= "https://server.example/wenotes/updateuserfwhattribute.php";
            RequestParams postparams = new RequestParams();
            postparams.put("dbdir1", myApp.dbdir1);
            postparams.put("userid", myApp.UserID);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
            // The switch values are sent as the strings stored on the record, without conversion.
            postparams.put("messagesw", myApp.userfuwuhao.messagesw);
            postparams.put("zhidingsw", myApp.userfuwuhao.zhidingsw);
            postparams.put("locationsw", myApp.userfuwuhao.locationsw);
            postparams.put("beizhu", myApp.userfuwuhao.beizhu);
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);

                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES"))
                            {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                finish();
                            }
                            else if (returnstatus.equals("FUWUHAO_NO_EXIST"))
                            {
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                                finish();
                            }
                            else{
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();

                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();

                }
            };


            client.post(url, postparams, jsonHttpResponseHandler);

        }

    }

    /**
     * Posts the record-level fields fuwuhaogonggao, gongneng, shangbiao, dianhua, keyword,
     * huifulv, latitude, longitude and currentcity. It posts only when
     * is_fuwuhao_attribute_Changed reports a difference.
     */
    public void update_fuwuhao_attribute()
    {
        if(is_fuwuhao_attribute_Changed())
        {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url= "https://server.example/wenotes/updatefwhattribute.php";
            RequestParams postparams = new RequestParams();
            postparams.put("userid", myApp.UserID);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
            postparams.put("fuwuhaogonggao", myApp.userfuwuhao.fuwuhao.fuwuhaogonggao);
            postparams.put("gongneng", myApp.userfuwuhao.fuwuhao.gongneng);
            postparams.put("shangbiao", myApp.userfuwuhao.fuwuhao.shangbiao);
            postparams.put("dianhua", myApp.userfuwuhao.fuwuhao.dianhua);
            postparams.put("keyword", myApp.userfuwuhao.fuwuhao.keyword);
            postparams.put("huifulv", myApp.userfuwuhao.fuwuhao.huifulv);
            postparams.put("latitude", myApp.userfuwuhao.fuwuhao.latitude);
            postparams.put("longitude", myApp.userfuwuhao.fuwuhao.longitude);
            postparams.put("currentcity", myApp.userfuwuhao.fuwuhao.currentcity);
            // Compares references, not pixels: any Bitmap object other than the one snapshotted in
            // onCreate counts as new. Both pictures are then encoded with
            // fuwuhao_submitActivity.jpeg_base64, with 50 as its second argument.
            if (userfuwuhao_copy.fuwuhao.headicon != myApp.userfuwuhao.fuwuhao.headicon) {
                // A new clipped head picture goes with the attributes, with the 45 × 45 one of the lists.
                postparams.put("headicon", fuwuhao_submitActivity.jpeg_base64(myApp.userfuwuhao.fuwuhao.headicon, 50));
                postparams.put("headiconsmall", fuwuhao_submitActivity.jpeg_base64(myApp.userfuwuhao.fuwuhao.headiconsmall, 50));
            }
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();

                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES"))
                            {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                finish();
                            }
                            else if (returnstatus.equals("FUWUHAO_NO_EXIST"))
                            {
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                                finish();
                            }
                            else{
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    hud.dismiss();

                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();

                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();

                }
            };


            client.post(url, postparams, jsonHttpResponseHandler);

        }
    }

    /**
     * Posts a request to create the group for this record. The group is named by the record name
     * followed by the fuwuhaokefu string, with the owner as userid and every current member id as
     * ids0, ids1 and so on. "YES" calls the main activity's group reload and closes. "qunnummax"
     * and "qunmembermax" show a notice built from tuijian_viplevel.
     */
    public void save_userqun()
    {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url= "https://server.example/wenotes/saveuserqun.php";
        RequestParams postparams = new RequestParams();
        // num is sent as a decimal string and matches the number of idsN keys that follow; both
        // are taken from contactsview at this moment.
        String num          = ""+contactsview.size();
        String userqun_name = myApp.userfuwuhao.fuwuhao.fuwuhaoname+getString(R.string.fuwuhaokefu);
        postparams.put("userid", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("userqun_name", userqun_name);
        postparams.put("num", num);

        // Keys are numbered from 0 in contactsview order, so three members give ids0, ids1 and
        // ids2 with num "3".
        for(int i=0 ; i< contactsview.size();i++)
        {
            biaoqianView view = contactsview.get(i);
            String str        = "ids"+i;
            postparams.put(str, view.contact.userid);
        }
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES"))
                        {
                            myApp.mainActivity.check_wsuserqun_new_info(true,false);
                            finish();
                        }
                        else if (returnstatus.equals("qunnummax"))
                        {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            String warning;
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);

                            // A tuijian_viplevel of "0" uses the _sys notice, which has no level.
                            // Any other value replaces every "jibie" in the template.
                            if(tuijian_viplevel.equals("0"))
                            {
                                warning = getString(R.string.userqunupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }
                            else{
                                warning = getString(R.string.userqunupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }
                        }
                        else if (returnstatus.equals("qunmembermax"))
                        {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            String warning;
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0"))
                            {
                                warning = getString(R.string.userqunmemberupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }
                            else {
                                warning = getString(R.string.userqunmemberupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }

                        }
                        else{
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                hud.dismiss();

                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();

                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();

            }
        };


        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Compares contactsview with contactsview_bak by user id and posts the differences; nothing is
     * sent when both hold the same ids in any order. For example, current A, B, D against saved A,
     * B, C gives idsadd0 = D and idsdel0 = C, with both counts "1". Each direction is a nested
     * scan, so n current and m saved members take about n times m string compares.
     */
    public void update_fuwuhaokefu() {
        ArrayList<String> userids_add = new ArrayList<String>();
        ArrayList<String> userids_del = new ArrayList<String>();
        // users present now but not in the saved list are additions
        int num;
        // num counts matches for this id in the saved list. The break stops at the first match, so
        // num is only 0 or 1.
        for(biaoqianView mview:contactsview) {
            String muserid = mview.contact.userid;
            num = 0;
            for(biaoqianView mview_bak:contactsview_bak) {
                String mmmuserid = mview_bak.contact.userid;
                if(muserid.equals(mmmuserid)) {
                    num = num+1;
                    break;
                }
            }
            if(num==0) {
                userids_add.add(muserid);
            }
        }
        // The count is turned into a string for the request first, and the emptiness test below
        // compares that string with "0".
        String userids_add_num = ""+userids_add.size();

        boolean is_fuwuhaokefu_add_changed;
        if(userids_add_num.equals("0")) {
            is_fuwuhaokefu_add_changed = false;
        }else {
            is_fuwuhaokefu_add_changed = true;
        }

        // users in the saved list but no longer present are removals
        for(biaoqianView mview_bak:contactsview_bak) {
            String muserid = mview_bak.contact.userid;
            num = 0;
            for(biaoqianView mview:contactsview) {
                String mmmuserid = mview.contact.userid;
                if(muserid.equals(mmmuserid)) {
                    num = num+1;
                    break;
                }
            }
            if(num==0) {
                userids_del.add(muserid);
            }
        }
        String userids_del_num = ""+userids_del.size();

        boolean is_fuwuhaokefu_del_changed;
        if(userids_del_num.equals("0")) {
            is_fuwuhaokefu_del_changed = false;
        }else {
            is_fuwuhaokefu_del_changed = true;
        }

        final boolean is_changed;
        // Non-short-circuit OR of two flags already computed; the result is the same as with ||.
        is_changed = (is_fuwuhaokefu_add_changed | is_fuwuhaokefu_del_changed);


        if (is_changed) {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://api.example/wenotes/updatefuwuhaokefu.php";
            RequestParams postparams = new RequestParams();
            postparams.put("fuwuhaoowner", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);

            // Each count is sent next to indexed keys numbered from 0 up to count minus 1.
            postparams.put("userids_add_num", userids_add_num);
            for (int i = 0; i < userids_add.size(); i++) {
                String kuserid = userids_add.get(i);
                postparams.put("idsadd" + i, kuserid);
            }

            postparams.put("userids_del_num", userids_del_num);
            for (int i = 0; i < userids_del.size(); i++) {
                String kuserid = userids_del.get(i);
                postparams.put("idsdel" + i, kuserid);
            }

            postparams.put("appversion", "1.0.1");

            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);

                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES")) {

                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);

                                finish();

                            } else if (returnstatus.equals("FUWUHAO_NO_EXIST")) {
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);

                                finish();
                            } else if (returnstatus.equals("fuwuhaokefumax")) {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                String tuijian_viplevel = response.getString("tuijian_viplevel");
                                Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f", tuijian_viplevel);
                                if (tuijian_viplevel.equals("0")) {
                                    String warning = getString(R.string.userfwhkefuupdatevip_sys);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg_finish(title, msg);
                                } else {
                                    String warning = getString(R.string.userfwhkefuupdatevip).replace("jibie", tuijian_viplevel);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg_finish(title, msg);
                                }
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);

        }
    }

    /**
     * With is_tuiqun false, compares contactsview against contactsview_kefuqun by user id in both
     * directions. With is_tuiqun true, it adds nobody and removes only myApp.UserID. "YES" reloads
     * groups and closes, "QUN_NO_EXIST" deletes the group locally and closes, and "qunmembermax"
     * reloads and shows a notice that leaves the screen open.
     */
    public void update_userqun_member(boolean is_tuiqun) {
        ArrayList<String> userids_add = new ArrayList<String>();
        ArrayList<String> userids_del = new ArrayList<String>();
        // users present now but not yet in the support group are additions
        int num;
        // Additions are collected only when not leaving; a leave request never adds members.
        if(!is_tuiqun) {
            for (biaoqianView mview : contactsview) {
                String muserid = mview.contact.userid;
                num = 0;
                for (biaoqianView mview_bak : contactsview_kefuqun) {
                    String mmmuserid = mview_bak.contact.userid;
                    if (muserid.equals(mmmuserid)) {
                        num = num + 1;
                        break;
                    }
                }
                if (num == 0) {
                    userids_add.add(muserid);
                }
            }
        }
        String userids_add_num = ""+userids_add.size();

        boolean is_userqun_memberadd_changed;
        if(userids_add_num.equals("0")) {
            is_userqun_memberadd_changed = false;
        }else {
            is_userqun_memberadd_changed = true;
        }

        if(is_tuiqun) {
            // leaving the group removes only the current user
            userids_del.add(myApp.UserID);
        }else {
            // A user in the group but no longer among the current members is sent for removal.
            for (biaoqianView mview_bak : contactsview_kefuqun) {
                String muserid = mview_bak.contact.userid;
                num = 0;
                for (biaoqianView mview : contactsview) {
                    String mmmuserid = mview.contact.userid;
                    if (muserid.equals(mmmuserid)) {
                        num = num + 1;
                        break;
                    }
                }
                if (num == 0) {
                    userids_del.add(muserid);
                }
            }
        }
        String userids_del_num = ""+userids_del.size();

        boolean is_userqun_memberdel_changed;
        if(userids_del_num.equals("0")) {
            is_userqun_memberdel_changed = false;
        }else {
            is_userqun_memberdel_changed = true;
        }

        final boolean is_changed;
        is_changed = (is_userqun_memberadd_changed | is_userqun_memberdel_changed);


        if (is_changed) {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://api.example/wenotes/updateuserqunmember.php";
            RequestParams postparams = new RequestParams();
            postparams.put("userid", myApp.UserID);
            postparams.put("qunzhu_userid", kefuqun_qunzhu);

            // The key is wsuserqunqunid and its value is the record's kefuqunid, which
            // check_fuwuhao_qun may just have replaced with the server's value.
            postparams.put("wsuserqunqunid", myApp.userfuwuhao.fuwuhao.kefuqunid);

            postparams.put("userids_add_num", userids_add_num);
            for (int i = 0; i < userids_add.size(); i++) {
                String kuserid = userids_add.get(i);
                postparams.put("idsadd" + i, kuserid);
            }

            postparams.put("userids_del_num", userids_del_num);
            for (int i = 0; i < userids_del.size(); i++) {
                String kuserid = userids_del.get(i);
                postparams.put("idsdel" + i, kuserid);
            }

            postparams.put("appversion", "1.0.1");

            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);

                    if (statusCode == 200) {
                        try {
                            String loginstatus = response.getString("returnstatus");
                            if (loginstatus.equals("YES")) {

                                myApp.mainActivity.check_wsuserqun_new_info(true,false);

                                finish();

                            } else if(loginstatus.equals("QUN_NO_EXIST")) {
                                String wsuserqunqunid = response.getString("wsuserqunqunid");
                                myApp.mainActivity.delete_qun_all_info(wsuserqunqunid);

                                finish();
                            }else if(loginstatus.equals("qunmembermax")) {
                                myApp.mainActivity.check_wsuserqun_new_info(true,false);
                                String tuijian_viplevel = response.getString("tuijian_viplevel");
                                Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f",tuijian_viplevel);
                                if(tuijian_viplevel.equals("0")) {
                                    String warning = getString(R.string.userqunmemberupdatevip_sys);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg(title, msg);
                                }else {
                                    String warning = getString(R.string.userqunmemberupdatevip).replace("jibie",tuijian_viplevel);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg(title, msg);
                                }
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);

        }
    }

    /**
     * Dialog whose single button closes the screen. Unlike displaymsg_finish, it does not turn off
     * closing by an outside tap.
     */
    public void displaymsgexit(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }})
                .create();
        dialog.show();
    }

    /**
     * Creates the record on the server. It posts the user id, then "WS_GEREN_FUWUHAO" or "" as
     * userfuwuhao_dwname according to is_geren_fuwuhao, the combined name, and the member ids.
     * "YES" reloads and shows the creation dialog with the returned ids. The other known statuses
     * show notices and keep the screen open.
     */
    public void save_userfuwuhao() {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.example/wenotes/saveuserfuwuhao.php";
        RequestParams postparams = new RequestParams();

        String num = ""+contactsview.size();

        postparams.put("userid", myApp.UserID);
        if(is_geren_fuwuhao) {
            postparams.put("userfuwuhao_dwname", "WS_GEREN_FUWUHAO");
        }else {
            postparams.put("userfuwuhao_dwname", "");
        }

        // The name is fwkind, one space and the typed text: fwkind "A" and typed "B c" give "A B
        // c". The space is added even when the field is empty.
        postparams.put("userfuwuhao_name", fwkind+" "+userfuwuhao_name.getText().toString());
        postparams.put("num", num);
        // ids0 onwards follow contactsview order, which begins with the current user added by
        // add_fuwuhaoowner_data.
        for (int i = 0;i<contactsview.size();i++){
            biaoqianView view = contactsview.get(i);
            postparams.put("ids"+i, view.contact.userid);
        }
        postparams.put("appversion", "1.0.1");

        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String loginstatus = response.getString("returnstatus");
                        if (loginstatus.equals("YES")) {
                            myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                            String userid = response.getString("userid");
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            show_fwh_created_success(userid,fuwuhaoid);
                        } else if(loginstatus.equals("fuwuhaoname")) {
                            // The server's fuwuhaoname replaces every "name" in the userfwhname
                            // template before the notice shows.
                            String fuwuhaoname = response.getString("fuwuhaoname");
                            String warning = getString(R.string.userfwhname).replace("name",fuwuhaoname);
                            String title = getString(R.string.notice);
                            String msg =warning;
                            displaymsg(title, msg);
                        }else if(loginstatus.equals("fuwuhaonummax")) {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")) {
                                String warning = getString(R.string.userfwhupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }else {
                                String warning = getString(R.string.userfwhupdatevip).replace("jibie",tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }
                        }else if(loginstatus.equals("fuwuhaokefumax")) {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")) {
                                String warning = getString(R.string.userfwhkefuupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }else {
                                String warning = getString(R.string.userfwhkefuupdatevip).replace("jibie",tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }
                        } else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);

    }

    /**
     * Plain notice: its button only closes the dialog, and the screen stays open.
     */
    public void displaymsg(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .create();
        dialog.show();
    }

	//显示信息加确定按钮，确定后关闭页面
		public void displaymsg_finish(String title,String message)
		{
			 Dialog dialog = new AlertDialog.Builder(this)
	
				 .setTitle(title)
		         .setMessage(message)
		         .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
		        	 @Override
		        	 public void onClick(DialogInterface dialog, int which) {
		        		 new_userfuwuhaoActivity.this.finish();
		        	 }
		         })
		         .create();
			 // Outside taps are turned off, so the dialog closes only through its button, which
			 // also closes the screen.
			 dialog.setCanceledOnTouchOutside(false);
		     dialog.show();	
		}

	/**
	 * Writes the given group settings to the wsuserqun row for the current user and this qunid,
	 * using bound arguments so quotes in the values need no escaping. A missing row changes
	 * nothing, and an SQLException is swallowed, so the caller gets no signal either way.
	 */
	public void update_local_userqun_attribute(String qunid, String qunnickname,String qunnicknamesw,
			String messagesw, String zhidingsw, String jiamisw, String miyao) {

		String sql = "update wsuserqun set qunnickname=?,qunnicknamesw=?,messagesw=?,zhidingsw=?,jiamisw=?,miyao=?"
				+ " WHERE userid=? and qunid=?";

		Object[] args = { qunnickname, qunnicknamesw, messagesw, zhidingsw,
				jiamisw, miyao, myApp.UserID, qunid };
		try {

			myApp.database.execSQL(sql, args);

		} catch (SQLException e) {
		}
	}

	
	   // 根据 myApp.bak 中各位的开关（"1" 为开启）生成服务号类别列表
	   public ArrayList<String> initmFwhKinds(){
			// Reads four blocks of single-character flags from myApp.bak, each guarded by its own
			// length test, then appends labels in a fixed order that differs from the position
			// order. For example, an 81-character bak with "1" only at positions 16 and 33 yields
			// the fwh_lahuo label, then fwh_shunfengche.
			ArrayList<String> FwhKindslist = new ArrayList<String>();
			
			String fw_sw="";

			// This one flag, at position 7, adds four labels at separate places in the list:
			// fwh_caipiao, fwh_yaodian, fwh_zhensuo and fwh_yayi.
			boolean teshu_enabled=false;
			// A null bak, or one too short for a block's last position, leaves that block's flags
			// off without reading it. Only the exact character "1" turns a flag on; any other
			// character at that position leaves it off.
			if (myApp.bak!=null){
				if (myApp.bak.length()>7){
					fw_sw=myApp.bak.substring(7,8);
					if (fw_sw.equalsIgnoreCase("1")){
						teshu_enabled=true;
					}
				}	
			}	

			// Position 5 needs a bak of at least 6 characters; this test is independent of the one
			// above.
			boolean spa_enabled=false;
			if (myApp.bak!=null){
				if (myApp.bak.length()>5){
					fw_sw=myApp.bak.substring(5,6);
					if (fw_sw.equalsIgnoreCase("1")){
						spa_enabled=true;
					}
				}	
			}	
			
			
			boolean dache_enabled=false;
			boolean shunfengche_enabled=false;
			boolean taxi_enabled=false;
			boolean zhuanche_enabled=false;
			boolean baoche_enabled=false;
			boolean zuche_enabled=false;
			boolean jiayou_enabled=false;
			
			
			boolean fanyi_enabled=false;			
			boolean sheji_enabled=false;
			boolean daiban_enabled=false;			
			boolean xinlizixun_enabled=false;
			boolean linzhongguanhuai_enabled=false;
			boolean tuwen_enabled=false;
			boolean yanjing_enabled=false;
			boolean jiaxiao_enabled=false;
			boolean chongwumeiyourongjizhen_enabled=false;
			boolean zhaopin_enabled=false;
			
			
			// Each substring(i, i+1) reads the single character at position i. The last read is
			// substring(80, 81).
			if (myApp.bak!=null){
				// More than 31 characters are needed because position 31 is the last one this
				// block reads. Positions 15 through 31 feed 17 flags, so a bak of 40 characters
				// sets these but none of the next block.
				if (myApp.bak.length()>31){
					fw_sw=myApp.bak.substring(15,16);
					if (fw_sw.equalsIgnoreCase("1")){
						dache_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(16,17);
					if (fw_sw.equalsIgnoreCase("1")){
						shunfengche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(17,18);
					if (fw_sw.equalsIgnoreCase("1")){
						taxi_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(18,19);
					if (fw_sw.equalsIgnoreCase("1")){
						zhuanche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(19,20);
					if (fw_sw.equalsIgnoreCase("1")){
						baoche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(20,21);
					if (fw_sw.equalsIgnoreCase("1")){
						zuche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(21,22);
					if (fw_sw.equalsIgnoreCase("1")){
						jiayou_enabled=true;
					}
					
					
					
					
					fw_sw=myApp.bak.substring(22,23);
					if (fw_sw.equalsIgnoreCase("1")){
						fanyi_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(23,24);
					if (fw_sw.equalsIgnoreCase("1")){
						sheji_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(24,25);
					if (fw_sw.equalsIgnoreCase("1")){
						daiban_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(25,26);
					if (fw_sw.equalsIgnoreCase("1")){
						xinlizixun_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(26,27);
					if (fw_sw.equalsIgnoreCase("1")){
						linzhongguanhuai_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(27,28);
					if (fw_sw.equalsIgnoreCase("1")){
						tuwen_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(28,29);
					if (fw_sw.equalsIgnoreCase("1")){
						yanjing_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(29,30);
					if (fw_sw.equalsIgnoreCase("1")){
						jiaxiao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(30,31);
					if (fw_sw.equalsIgnoreCase("1")){
						chongwumeiyourongjizhen_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(31,32);
					if (fw_sw.equalsIgnoreCase("1")){
						zhaopin_enabled=true;
					}										
					
				}	
			}			
			
			

			
			boolean lahuo_enabled=false;
			boolean daijia_enabled=false;
			boolean paotui_enabled=false;			
			
			boolean jiazheng_enabled=false;
			boolean hugong_enabled=false;
			boolean ershoufang_enabled=false;
			boolean jiajiao_enabled=false;						
			boolean zufang_enabled=false;
			boolean butai_enabled=false;
			boolean xiuche_enabled=false;
			boolean ershouche_enabled=false;
			boolean canyin_enabled=false;
			boolean yanjiu_enabled=false;
			boolean zhusu_enabled=false;
			boolean diangong_enabled=false;
			boolean shuigong_enabled=false;			
			boolean nigong_enabled=false;
			boolean wagong_enabled=false;
			boolean fangshui_enabled=false;
			boolean chuzu_enabled=false;
			boolean qiuzu_enabled=false;
			boolean wujin_enabled=false;
			boolean feipinhuishou_enabled=false;
			boolean yuesao_enabled=false;
			boolean jiadianweixiu_enabled=false;
			boolean xiuxie_enabled=false;
			
			boolean xiubiao_enabled=false;
			boolean shoujiweixiu_enabled=false;
			boolean shoujitiemo_enabled=false;			
			boolean xiudiandongche_enabled=false;
			boolean daoyou_enabled=false;
			boolean hunqing_enabled=false;
			boolean xiaoshigong_enabled=false;
			boolean zhongdiangong_enabled=false;
			boolean caboli_enabled=false;
			boolean qichedahuo_enabled=false;
			boolean jinjisongyou_enabled=false;
			
			boolean tongxiashuidao_enabled=false;
			boolean guandaoshutong_enabled=false;
			boolean kaisuohuansuo_enabled=false; //开锁换锁
			boolean dingzhiyifu_enabled=false; //定制衣服			
			boolean fuzhuangpifa_enabled=false; //服装批发
			boolean shounashi_enabled=false; //收纳室
			boolean sichu_enabled=false; //厨卫归纳
			boolean kongtiaoyiji_enabled=false; //空调移机
			boolean banjia_enabled=false; //搬家
			boolean jiashipeilian_enabled=false; //驾驶陪练
			boolean gangqinpeilian_enabled=false; //钢琴陪练
			
			
			if (myApp.bak!=null){
				// At least 81 characters are needed; positions 33 through 80 feed 48 flags.
				if (myApp.bak.length()>80){						
					fw_sw=myApp.bak.substring(33,34);
					if (fw_sw.equalsIgnoreCase("1")){
						lahuo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(34,35);
					if (fw_sw.equalsIgnoreCase("1")){
						daijia_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(35,36);
					if (fw_sw.equalsIgnoreCase("1")){
						paotui_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(36,37);
					if (fw_sw.equalsIgnoreCase("1")){
						jiazheng_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(37,38);
					if (fw_sw.equalsIgnoreCase("1")){
						hugong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(38,39);
					if (fw_sw.equalsIgnoreCase("1")){
						ershoufang_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(39,40);
					if (fw_sw.equalsIgnoreCase("1")){
						jiajiao_enabled=true;
					}     									
					
					fw_sw=myApp.bak.substring(40,41);
					if (fw_sw.equalsIgnoreCase("1")){
						zufang_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(41,42);
					if (fw_sw.equalsIgnoreCase("1")){
						butai_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(42,43);
					if (fw_sw.equalsIgnoreCase("1")){
						xiuche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(43,44);
					if (fw_sw.equalsIgnoreCase("1")){
						ershouche_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(44,45);
					if (fw_sw.equalsIgnoreCase("1")){
						canyin_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(45,46);
					if (fw_sw.equalsIgnoreCase("1")){
						yanjiu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(46,47);
					if (fw_sw.equalsIgnoreCase("1")){
						zhusu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(47,48);
					if (fw_sw.equalsIgnoreCase("1")){
						diangong_enabled=true;
					}
					
					
					
					fw_sw=myApp.bak.substring(48,49);
					if (fw_sw.equalsIgnoreCase("1")){
						shuigong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(49,50);
					if (fw_sw.equalsIgnoreCase("1")){
						nigong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(50,51);
					if (fw_sw.equalsIgnoreCase("1")){
						wagong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(51,52);
					if (fw_sw.equalsIgnoreCase("1")){
						fangshui_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(52,53);
					if (fw_sw.equalsIgnoreCase("1")){
						chuzu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(53,54);
					if (fw_sw.equalsIgnoreCase("1")){
						qiuzu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(54,55);
					if (fw_sw.equalsIgnoreCase("1")){
						wujin_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(55,56);
					if (fw_sw.equalsIgnoreCase("1")){
						feipinhuishou_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(56,57);
					if (fw_sw.equalsIgnoreCase("1")){
						yuesao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(57,58);
					if (fw_sw.equalsIgnoreCase("1")){
						jiadianweixiu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(58,59);
					if (fw_sw.equalsIgnoreCase("1")){
						xiuxie_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(59,60);
					if (fw_sw.equalsIgnoreCase("1")){
						xiubiao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(60,61);
					if (fw_sw.equalsIgnoreCase("1")){
						shoujiweixiu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(61,62);
					if (fw_sw.equalsIgnoreCase("1")){
						shoujitiemo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(62,63);
					if (fw_sw.equalsIgnoreCase("1")){
						xiudiandongche_enabled=true;
					}
					
					
					fw_sw=myApp.bak.substring(63,64);
					if (fw_sw.equalsIgnoreCase("1")){
						daoyou_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(64,65);
					if (fw_sw.equalsIgnoreCase("1")){
						hunqing_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(65,66);
					if (fw_sw.equalsIgnoreCase("1")){
						xiaoshigong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(66,67);
					if (fw_sw.equalsIgnoreCase("1")){
						zhongdiangong_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(67,68);
					if (fw_sw.equalsIgnoreCase("1")){
						caboli_enabled=true;
					}
					
					
					fw_sw=myApp.bak.substring(68,69);
					if (fw_sw.equalsIgnoreCase("1")){
						qichedahuo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(69,70);
					if (fw_sw.equalsIgnoreCase("1")){
						jinjisongyou_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(70,71);
					if (fw_sw.equalsIgnoreCase("1")){
						tongxiashuidao_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(71,72);
					if (fw_sw.equalsIgnoreCase("1")){
						guandaoshutong_enabled=true;
					}				
									
					fw_sw=myApp.bak.substring(72,73);
					if (fw_sw.equalsIgnoreCase("1")){
						kaisuohuansuo_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(73,74);
					if (fw_sw.equalsIgnoreCase("1")){
						dingzhiyifu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(74,75);
					if (fw_sw.equalsIgnoreCase("1")){
						fuzhuangpifa_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(75,76);
					if (fw_sw.equalsIgnoreCase("1")){
						shounashi_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(76,77);
					if (fw_sw.equalsIgnoreCase("1")){
						sichu_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(77,78);
					if (fw_sw.equalsIgnoreCase("1")){
						kongtiaoyiji_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(78,79);
					if (fw_sw.equalsIgnoreCase("1")){
						banjia_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(79,80);
					if (fw_sw.equalsIgnoreCase("1")){
						jiashipeilian_enabled=true;
					}
					
					fw_sw=myApp.bak.substring(80,81);
					if (fw_sw.equalsIgnoreCase("1")){
						gangqinpeilian_enabled=true;
					}				
					
				}	
			}	
			
			  // The label order is fixed here, not by bak positions. The spinner shows this order,
			  // and get_keyword's index refers to it.
			  if(lahuo_enabled){FwhKindslist.add(getString(R.string.fwh_lahuo));}
			  if(daijia_enabled){FwhKindslist.add(getString(R.string.fwh_daijia));}
			  if(paotui_enabled){FwhKindslist.add(getString(R.string.fwh_paotui));}

			  if(dache_enabled){FwhKindslist.add(getString(R.string.fwh_dache));}
			  if(shunfengche_enabled){FwhKindslist.add(getString(R.string.fwh_shunfengche));} 
			  if(jiazheng_enabled){FwhKindslist.add(getString(R.string.fwh_jiazheng));}
			  if(hugong_enabled){FwhKindslist.add(getString(R.string.fwh_hugong));}
			  if(taxi_enabled){FwhKindslist.add(getString(R.string.fwh_taxi));}
			  if(ershoufang_enabled){FwhKindslist.add(getString(R.string.fwh_ershoufang));}
			  if(spa_enabled){FwhKindslist.add(getString(R.string.fwh_spa));}
			  if(jiajiao_enabled){FwhKindslist.add(getString(R.string.fwh_jiajiao));}
			  if(zufang_enabled){FwhKindslist.add(getString(R.string.fwh_zufang));}
			  if(jiayou_enabled){FwhKindslist.add(getString(R.string.fwh_jiayou));}
			  
			  if(butai_enabled){FwhKindslist.add(getString(R.string.fwh_butai));}
			  if(xiuche_enabled){FwhKindslist.add(getString(R.string.fwh_xiuche));}
			  if(zhaopin_enabled){FwhKindslist.add(getString(R.string.fwh_zhaopin));}
			  if(ershouche_enabled){FwhKindslist.add(getString(R.string.fwh_ershouche));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_caipiao));}
			  
			  
			  
			  
			  if(canyin_enabled){FwhKindslist.add(getString(R.string.fwh_canyin));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_yaodian));}
			  
			  if(yanjiu_enabled){FwhKindslist.add(getString(R.string.fwh_yanjiu));}
			  if(zhusu_enabled){FwhKindslist.add(getString(R.string.fwh_zhusu));}
			  if(diangong_enabled){FwhKindslist.add(getString(R.string.fwh_diangong));}
			  if(shuigong_enabled){FwhKindslist.add(getString(R.string.fwh_shuigong));}
			  if(nigong_enabled){FwhKindslist.add(getString(R.string.fwh_nigong));}
			  if(wagong_enabled){FwhKindslist.add(getString(R.string.fwh_wagong));}
			  if(fangshui_enabled){FwhKindslist.add(getString(R.string.fwh_fangshui));}
			  if(chuzu_enabled){FwhKindslist.add(getString(R.string.fwh_chuzu));}
			  if(qiuzu_enabled){FwhKindslist.add(getString(R.string.fwh_qiuzu));}
			  if(wujin_enabled){FwhKindslist.add(getString(R.string.fwh_wujin));}
			  if(feipinhuishou_enabled){FwhKindslist.add(getString(R.string.fwh_feipinhuishou));}
			  if(tuwen_enabled){FwhKindslist.add(getString(R.string.fwh_tuwen));}
			  if(yanjing_enabled){FwhKindslist.add(getString(R.string.fwh_yanjing));}
			  
			  if(yuesao_enabled){FwhKindslist.add(getString(R.string.fwh_yuesao));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_zhensuo));}
			  if(jiaxiao_enabled){FwhKindslist.add(getString(R.string.fwh_jiaxiao));}
			  if(jiadianweixiu_enabled){FwhKindslist.add(getString(R.string.fwh_jiadianweixiu));}
			  if(xiuxie_enabled){FwhKindslist.add(getString(R.string.fwh_xiuxie));}
			  if(xiubiao_enabled){FwhKindslist.add(getString(R.string.fwh_xiubiao));}
			  if(zhuanche_enabled){FwhKindslist.add(getString(R.string.fwh_zhuanche));}
			  if(baoche_enabled){FwhKindslist.add(getString(R.string.fwh_baoche));}
			  if(zuche_enabled){FwhKindslist.add(getString(R.string.fwh_zuche));}
			  if(shoujiweixiu_enabled){FwhKindslist.add(getString(R.string.fwh_shoujiweixiu));}
			  if(shoujitiemo_enabled){FwhKindslist.add(getString(R.string.fwh_shoujitiemo));}
			  if(teshu_enabled){FwhKindslist.add(getString(R.string.fwh_yayi));}
			  if(xiudiandongche_enabled){FwhKindslist.add(getString(R.string.fwh_xiudiandongche));}
			  if(fanyi_enabled){FwhKindslist.add(getString(R.string.fwh_fanyi));}
			  if(sheji_enabled){FwhKindslist.add(getString(R.string.fwh_sheji));}
			  if(daoyou_enabled){FwhKindslist.add(getString(R.string.fwh_daoyou));}
			  if(hunqing_enabled){FwhKindslist.add(getString(R.string.fwh_hunqing));}
			  if(daiban_enabled){FwhKindslist.add(getString(R.string.fwh_daiban));}
			  if(xiaoshigong_enabled){FwhKindslist.add(getString(R.string.fwh_xiaoshigong));}
			  if(zhongdiangong_enabled){FwhKindslist.add(getString(R.string.fwh_zhongdiangong));}
			  if(caboli_enabled){FwhKindslist.add(getString(R.string.fwh_caboli));}
			  if(qichedahuo_enabled){FwhKindslist.add(getString(R.string.fwh_qichedahuo));}
			  if(jinjisongyou_enabled){FwhKindslist.add(getString(R.string.fwh_jinjisongyou));}
			  if(xinlizixun_enabled){FwhKindslist.add(getString(R.string.fwh_xinlizixun));}
			  if(linzhongguanhuai_enabled){FwhKindslist.add(getString(R.string.fwh_linzhongguanhuai));}
			  // This single flag adds two labels, fwh_chongwumeirong and then fwh_chongwujizhen.
			  if(chongwumeiyourongjizhen_enabled){FwhKindslist.add(getString(R.string.fwh_chongwumeirong));FwhKindslist.add(getString(R.string.fwh_chongwujizhen));}
			  if(tongxiashuidao_enabled){FwhKindslist.add(getString(R.string.fwh_tongxiashuidao));}
			  if(guandaoshutong_enabled){FwhKindslist.add(getString(R.string.fwh_guandaoshutong));}
			  if(kaisuohuansuo_enabled){FwhKindslist.add(getString(R.string.fwh_kaisuohuasuo));}
			  if(dingzhiyifu_enabled){FwhKindslist.add(getString(R.string.fwh_dingzhiyifu));}
			  if(fuzhuangpifa_enabled){FwhKindslist.add(getString(R.string.fwh_fuzhuangpifa));}
			  if(shounashi_enabled){FwhKindslist.add(getString(R.string.fwh_shounashi));}
			  if(sichu_enabled){FwhKindslist.add(getString(R.string.fwh_sichu));}
			  if(kongtiaoyiji_enabled){FwhKindslist.add(getString(R.string.fwh_kongtiaoyiji));}
			  if(banjia_enabled){FwhKindslist.add(getString(R.string.fwh_banjia));}
			  
			  if(jiashipeilian_enabled){FwhKindslist.add(getString(R.string.fwh_jiashipeilian));}
			  if(gangqinpeilian_enabled){FwhKindslist.add(getString(R.string.fwh_gangqinpeilian));}
			  // With no flag on, the list still gets one entry, fwh_more, so callers can read
			  // index 0 without a size check.
			  if(FwhKindslist.size()==0){
				  FwhKindslist.add(getString(R.string.fwh_more));
			  }
			  return FwhKindslist;

		}

	
	
	    // 返回当前类别在类别列表中的位置，找不到时为 0
	    public int  get_keyword() {
	    	
	    	// Rebuilds the whole label list on each call, so its indexes match a list built by
	    	// initmFwhKinds at the same time.
	    	ArrayList<String> FwhKindslist=initmFwhKinds();
	  		String[] typeArrays = FwhKindslist.toArray(new String[FwhKindslist.size()]);
	  		for (int i=0;i<typeArrays.length;i++){
	  			// Uses contains, not equals, and returns the first hit. With fwh_category "",
	  			// every label matches and the result is 0. A category that appears inside two
	  			// labels picks the earlier one, and no match also gives 0.
	  			if (typeArrays[i].contains(fwh_category)){
	  				return i;
	  			}
	  		}
	  		return 0;
	    }

    /**
     * Sets up in order: flags and snapshots, then views, then the setup for new or existing
     * records, then guides, and the broadcast receivers last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_userfuwuhao);

        Intent intent = getIntent();
        // The caller must pass the is_new_userfuwuhao extra, since equals is called on it
        // directly. Only the exact string "YES" starts a new record.
        if (intent.getStringExtra("is_new_userfuwuhao").equals("YES"))
        {
            is_new_userfuwuhao = true;
        }
        else
        {
            is_new_userfuwuhao = false;
        }
        // A missing category becomes "", so get_keyword's contains test is never given null.
        fwh_category = intent.getStringExtra("fwh_category");
        if (fwh_category==null)
        {
            fwh_category = "";
        }

        // Starts false; add_fuwuhaoowner_data later sets it for new records.
        contactsview_changed = false;

        mcontext = this;
        contactsview = new ArrayList<biaoqianView>();
        contactsview_bak = new ArrayList<biaoqianView>();
        contactsview_kefuqun = new ArrayList<biaoqianView>();

        // myApp must be set before the snapshot below, which reads myApp.userfuwuhao; the snapshot
        // is skipped for new records.
        myApp = (App) getApplication();
        // The copy gets a fresh FuWuHao even for new records, so userfuwuhao_copy.fuwuhao is never
        // null.
        userfuwuhao_copy = new UserFuWuHao();
        userfuwuhao_copy.fuwuhao = new FuWuHao();
        // Each field is a plain assignment. Strings cannot change in place, so equals in the
        // change checks sees any replacement, while the headicon Bitmap is compared by reference.
        if (!is_new_userfuwuhao) {
            userfuwuhao_copy.userid = myApp.userfuwuhao.userid;
            userfuwuhao_copy.fuwuhaoid = myApp.userfuwuhao.fuwuhaoid;
            userfuwuhao_copy.messagesw = myApp.userfuwuhao.messagesw;
            userfuwuhao_copy.zhidingsw = myApp.userfuwuhao.zhidingsw;
            userfuwuhao_copy.locationsw = myApp.userfuwuhao.locationsw;
            userfuwuhao_copy.kefuid = myApp.userfuwuhao.kefuid;
            userfuwuhao_copy.isfwhinfoupdate = myApp.userfuwuhao.isfwhinfoupdate;
            userfuwuhao_copy.beizhu = myApp.userfuwuhao.beizhu;
            userfuwuhao_copy.builddate = myApp.userfuwuhao.builddate;

            userfuwuhao_copy.fuwuhao.fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
            userfuwuhao_copy.fuwuhao.fuwuhaoname = myApp.userfuwuhao.fuwuhao.fuwuhaoname;
            userfuwuhao_copy.fuwuhao.fuwuhaoowner = myApp.userfuwuhao.fuwuhao.fuwuhaoowner;
            userfuwuhao_copy.fuwuhao.fuwuhaogonggao = myApp.userfuwuhao.fuwuhao.fuwuhaogonggao;
            userfuwuhao_copy.fuwuhao.headicon = myApp.userfuwuhao.fuwuhao.headicon;
            userfuwuhao_copy.fuwuhao.headiconsmall = myApp.userfuwuhao.fuwuhao.headiconsmall;
            userfuwuhao_copy.fuwuhao.creditlevel = myApp.userfuwuhao.fuwuhao.creditlevel;
            userfuwuhao_copy.fuwuhao.wshao = myApp.userfuwuhao.fuwuhao.wshao;
            userfuwuhao_copy.fuwuhao.builddate = myApp.userfuwuhao.fuwuhao.builddate;
            userfuwuhao_copy.fuwuhao.gongneng = myApp.userfuwuhao.fuwuhao.gongneng;
            userfuwuhao_copy.fuwuhao.renzheng = myApp.userfuwuhao.fuwuhao.renzheng;
            userfuwuhao_copy.fuwuhao.zhuti = myApp.userfuwuhao.fuwuhao.zhuti;
            userfuwuhao_copy.fuwuhao.shangbiao = myApp.userfuwuhao.fuwuhao.shangbiao;
            userfuwuhao_copy.fuwuhao.dianhua = myApp.userfuwuhao.fuwuhao.dianhua;
            userfuwuhao_copy.fuwuhao.keyword = myApp.userfuwuhao.fuwuhao.keyword;
            userfuwuhao_copy.fuwuhao.renzhengdate = myApp.userfuwuhao.fuwuhao.renzhengdate;
            userfuwuhao_copy.fuwuhao.wuxiaoliyou = myApp.userfuwuhao.fuwuhao.wuxiaoliyou;

            userfuwuhao_copy.fuwuhao.dwname = myApp.userfuwuhao.fuwuhao.dwname;
            userfuwuhao_copy.fuwuhao.dwcode = myApp.userfuwuhao.fuwuhao.dwcode;
            userfuwuhao_copy.fuwuhao.dwzhececode = myApp.userfuwuhao.fuwuhao.dwzhececode;
            userfuwuhao_copy.fuwuhao.dwfaren = myApp.userfuwuhao.fuwuhao.dwfaren;
            userfuwuhao_copy.fuwuhao.jingyingfanwei = myApp.userfuwuhao.fuwuhao.jingyingfanwei;
            userfuwuhao_copy.fuwuhao.kaihuname = myApp.userfuwuhao.fuwuhao.kaihuname;
            userfuwuhao_copy.fuwuhao.kaihubank = myApp.userfuwuhao.fuwuhao.kaihubank;
            userfuwuhao_copy.fuwuhao.bankaccount = myApp.userfuwuhao.fuwuhao.bankaccount;
            userfuwuhao_copy.fuwuhao.dwzhuguan = myApp.userfuwuhao.fuwuhao.dwzhuguan;
            userfuwuhao_copy.fuwuhao.dwtelephone = myApp.userfuwuhao.fuwuhao.dwtelephone;
            userfuwuhao_copy.fuwuhao.dwemail = myApp.userfuwuhao.fuwuhao.dwemail;

            userfuwuhao_copy.fuwuhao.zhuguanid1 = myApp.userfuwuhao.fuwuhao.zhuguanid1;
            userfuwuhao_copy.fuwuhao.zhuguanid2 = myApp.userfuwuhao.fuwuhao.zhuguanid2;
            userfuwuhao_copy.fuwuhao.dwcodepic = myApp.userfuwuhao.fuwuhao.dwcodepic;
            userfuwuhao_copy.fuwuhao.zhizhaopic = myApp.userfuwuhao.fuwuhao.zhizhaopic;
            userfuwuhao_copy.fuwuhao.beizhu = myApp.userfuwuhao.fuwuhao.beizhu;
            userfuwuhao_copy.fuwuhao.shenqingstatus = myApp.userfuwuhao.fuwuhao.shenqingstatus;
            userfuwuhao_copy.fuwuhao.membernum = myApp.userfuwuhao.fuwuhao.membernum;
            userfuwuhao_copy.fuwuhao.kefunum = myApp.userfuwuhao.fuwuhao.kefunum;
            userfuwuhao_copy.fuwuhao.jieshoumsgnum = myApp.userfuwuhao.fuwuhao.jieshoumsgnum;
            userfuwuhao_copy.fuwuhao.huifumsgnum = myApp.userfuwuhao.fuwuhao.huifumsgnum;
            userfuwuhao_copy.fuwuhao.huifulv = myApp.userfuwuhao.fuwuhao.huifulv;
            userfuwuhao_copy.fuwuhao.homepage = myApp.userfuwuhao.fuwuhao.homepage;
            userfuwuhao_copy.fuwuhao.menu1 = myApp.userfuwuhao.fuwuhao.menu1;
            userfuwuhao_copy.fuwuhao.menu10 = myApp.userfuwuhao.fuwuhao.menu10;
            userfuwuhao_copy.fuwuhao.menu11 = myApp.userfuwuhao.fuwuhao.menu11;
            userfuwuhao_copy.fuwuhao.menu12 = myApp.userfuwuhao.fuwuhao.menu12;
            userfuwuhao_copy.fuwuhao.menu13 = myApp.userfuwuhao.fuwuhao.menu13;
            userfuwuhao_copy.fuwuhao.menu14 = myApp.userfuwuhao.fuwuhao.menu14;
            userfuwuhao_copy.fuwuhao.menu15 = myApp.userfuwuhao.fuwuhao.menu15;
            userfuwuhao_copy.fuwuhao.menu16 = myApp.userfuwuhao.fuwuhao.menu16;
            userfuwuhao_copy.fuwuhao.menu17 = myApp.userfuwuhao.fuwuhao.menu17;
            userfuwuhao_copy.fuwuhao.menu18 = myApp.userfuwuhao.fuwuhao.menu18;
            userfuwuhao_copy.fuwuhao.menu19 = myApp.userfuwuhao.fuwuhao.menu19;
            userfuwuhao_copy.fuwuhao.menu2 = myApp.userfuwuhao.fuwuhao.menu2;
            userfuwuhao_copy.fuwuhao.menu20 = myApp.userfuwuhao.fuwuhao.menu20;
            userfuwuhao_copy.fuwuhao.menu21 = myApp.userfuwuhao.fuwuhao.menu21;
            userfuwuhao_copy.fuwuhao.menu22 = myApp.userfuwuhao.fuwuhao.menu22;
            userfuwuhao_copy.fuwuhao.menu23 = myApp.userfuwuhao.fuwuhao.menu23;
            userfuwuhao_copy.fuwuhao.menu24 = myApp.userfuwuhao.fuwuhao.menu24;
            userfuwuhao_copy.fuwuhao.menu25 = myApp.userfuwuhao.fuwuhao.menu25;
            userfuwuhao_copy.fuwuhao.menu26 = myApp.userfuwuhao.fuwuhao.menu26;
            userfuwuhao_copy.fuwuhao.menu27 = myApp.userfuwuhao.fuwuhao.menu27;
            userfuwuhao_copy.fuwuhao.menu28 = myApp.userfuwuhao.fuwuhao.menu28;
            userfuwuhao_copy.fuwuhao.menu29 = myApp.userfuwuhao.fuwuhao.menu29;
            userfuwuhao_copy.fuwuhao.menu3 = myApp.userfuwuhao.fuwuhao.menu3;
            userfuwuhao_copy.fuwuhao.menu30 = myApp.userfuwuhao.fuwuhao.menu30;
            userfuwuhao_copy.fuwuhao.menu31 = myApp.userfuwuhao.fuwuhao.menu31;
            userfuwuhao_copy.fuwuhao.menu32 = myApp.userfuwuhao.fuwuhao.menu32;
            userfuwuhao_copy.fuwuhao.menu33 = myApp.userfuwuhao.fuwuhao.menu33;
            userfuwuhao_copy.fuwuhao.menu34 = myApp.userfuwuhao.fuwuhao.menu34;
            userfuwuhao_copy.fuwuhao.menu35 = myApp.userfuwuhao.fuwuhao.menu35;
            userfuwuhao_copy.fuwuhao.menu36 = myApp.userfuwuhao.fuwuhao.menu36;
            userfuwuhao_copy.fuwuhao.menu37 = myApp.userfuwuhao.fuwuhao.menu37;
            userfuwuhao_copy.fuwuhao.menu38 = myApp.userfuwuhao.fuwuhao.menu38;
            userfuwuhao_copy.fuwuhao.menu39 = myApp.userfuwuhao.fuwuhao.menu39;
            userfuwuhao_copy.fuwuhao.longitude = myApp.userfuwuhao.fuwuhao.longitude;
            userfuwuhao_copy.fuwuhao.latitude = myApp.userfuwuhao.fuwuhao.latitude;
            userfuwuhao_copy.fuwuhao.currentcity = myApp.userfuwuhao.fuwuhao.currentcity;
            userfuwuhao_copy.fuwuhao.renzhengdw = myApp.userfuwuhao.fuwuhao.renzhengdw;
            userfuwuhao_copy.fuwuhao.renzhengren = myApp.userfuwuhao.fuwuhao.renzhengren;
            userfuwuhao_copy.fuwuhao.tongyixieyi = myApp.userfuwuhao.fuwuhao.tongyixieyi;
            userfuwuhao_copy.fuwuhao.kefuqunid = myApp.userfuwuhao.fuwuhao.kefuqunid;
        }

        // Registers this instance on the application object. The member views built later receive
        // it as their activity, and onDestroy clears it.
        myApp.mnew_userfuwuhaoActivity = this;
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        // The left button runs the unsaved-change check and the right button saves, the same paths
        // as the back key and the save prompt.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener()
            {
                backButtonpress();
            }

            @Override
            public void onRightClickListener()
            {
                Log.w("哈哈","你点击了标题栏右按钮！");
                rightbuttonpress();
            }
        });
        // The right text stays hidden until checkifenablerightbutton finds something to save.
        titlebar.setRightTextVisible(false);

        // 页面其他View的一些操作
        if (is_new_userfuwuhao) {
            // New records start as the geren type, with geren checked and qiye unchecked to match.
            is_geren_fuwuhao = true;
            titlebar.setTitleText(getString(R.string.newfuwuhaobutton));

            qiye_Button = (ImageView) findViewById(R.id.qiye_Button);
            qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.checkbox_off));
            // The two checkboxes act as one toggle. Tapping either one flips is_geren_fuwuhao,
            // picks the name field again and redraws both images, so tapping the already checked
            // box also switches the type.
            qiye_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("qiye_Button", "qiye_Button");
                    is_geren_fuwuhao = !is_geren_fuwuhao;
                    update_userfuwuhao_name();
                    if (is_geren_fuwuhao) {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                    } else {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                    }
                }
            });

            geren_Button = (ImageView) findViewById(R.id.geren_Button);
            geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.checkbox_on));
            geren_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("qiye_Button", "qiye_Button");
                    is_geren_fuwuhao = !is_geren_fuwuhao;
                    update_userfuwuhao_name();
                    if (is_geren_fuwuhao) {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                    } else {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                    }
                }
            });

        }
        else {
            // An existing record takes its type from the stored dwname marker, so dwname must not
            // be null here.
            if (myApp.userfuwuhao.fuwuhao.dwname.equals("WS_GEREN_FUWUHAO"))
            {
                is_geren_fuwuhao = true;
            }
            else
            {
                is_geren_fuwuhao = false;
            }
            titlebar.setTitleText(getString(R.string.fuwuhao));
        }
        members_view = (ScrollView) findViewById(R.id.members_view);
        members_table = (TableLayout) findViewById(R.id.members_table);
        m_fuwuhao_setting_ListView = (ListView) findViewById(R.id.fuwuhao_setting);
        settinglistItem = new ArrayList<HashMap<String, Object>>();

        // The clicked position, not the TagID, is passed on. gotothesubactivity turns it back into
        // a row using the same conditions that display_setting_data uses to leave rows out.
        m_fuwuhao_setting_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                gotothesubactivity(arg2);
            }
        });
        fuwuhaohelp = (TextView) findViewById(R.id.fuwuhaohelp);
        fuwuhaohelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpbuttonpress();
            }
        });
        userfuwuhao_name = (EditText) findViewById(R.id.userfuwuhao_name);
        // Same view id as userfuwuhao_name, so both are one EditText until update_userfuwuhao_name
        // reassigns userfuwuhao_name.
        userfuwuhao_name_text = (EditText) findViewById(R.id.userfuwuhao_name);
        // Hiding this also hides userfuwuhao_name. For new records, update_userfuwuhao_name below
        // makes the chosen field visible again.
        userfuwuhao_name_text.setVisibility(View.GONE);
        userfuwuhao_name_vehicle = (VehicleEditText) findViewById(R.id.userfuwuhao_name_vehicle);
        // The plate input draws its own keyboard inside mLinearLayout_newfwh and starts hidden.
        userfuwuhao_name_vehicle.setKeyboardContainerLayout((LinearLayout) findViewById(R.id.mLinearLayout_newfwh));
        userfuwuhao_name_vehicle.setVisibility(View.GONE);

        fuwuhaomember = (TextView) findViewById(R.id.fuwuhaomember);
        newfuwuhao = (LinearLayout) findViewById(R.id.newfuwuhao);
        nonewfuwuhao = (LinearLayout) findViewById(R.id.nonewfuwuhao);
        m_headiconsmall = (ImageView) findViewById(R.id.headiconsmall);
        m_fuwuhaoname = (TextView) findViewById(R.id.fuwuhaoname);
        m_wshao = (TextView) findViewById(R.id.wshao);
        fwhSwitch = (SwitchView) findViewById(R.id.fwhSwitch);




        // For new records, the spinner items come from initmFwhKinds and the starting choice from
        // get_keyword. fwkind is set from that item before the first update_userfuwuhao_name call,
        // which reads it.
        if (is_new_userfuwuhao) {

            MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.spinner);
            ArrayList<String> FwhKindslist = initmFwhKinds();
            String[] types = FwhKindslist.toArray(new String[FwhKindslist.size()]);
            spinner.setItems(types);
            int iindex = get_keyword();
            spinner.setSelectedIndex(iindex);
            // iindex is always valid here, because initmFwhKinds never returns an empty list and
            // get_keyword returns either a found index or 0.
            fwkind = spinner.getItems().get(iindex).toString();

            spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    fwkind = item;
                    update_userfuwuhao_name();
                }
            });
            // When the spinner reports no selection, fwkind is read again from the current index,
            // so it still matches what is shown.
            spinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override public void onNothingSelected(MaterialSpinner spinner) {
                    int index = spinner.getSelectedIndex();
                    fwkind = spinner.getItems().get(index).toString();
                    update_userfuwuhao_name();
                }
            });
            update_userfuwuhao_name();

        }
        // The switch shows only when the current user owns myApp.userfuwuhao. huifulv "1" shows it
        // on, and any other value shows it off.
        if (is_fuwuhaoowner()) {
            fwhSwitch.setVisibility(View.VISIBLE);

            if (!myApp.userfuwuhao.fuwuhao.huifulv.equals("1")) {
                fwhSwitch.setOpened(false);
            } else {
                fwhSwitch.setOpened(true);
            }
            // Turning the switch on takes effect at once; turning it off asks first. Cancelling
            // turns it back on and restores huifulv "1". Each path then rechecks the right button
            // and redraws the name prefix through set_fuwuhaoname.
            fwhSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    view.toggleSwitch(true);
                    myApp.userfuwuhao.fuwuhao.huifulv = "1";
                    checkifenablerightbutton();
                    set_fuwuhaoname();

                }

                @Override
                public void toggleToOff(SwitchView view) {
                    // The final copy lets the dialog callbacks reach the switch.
                    final SwitchView mview = view;
                    Dialog dialog = new AlertDialog.Builder(mcontext)
                            .setTitle(getString(R.string.notice))
                            .setMessage(getString(R.string.fwh_disable_help))
                            .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.w("确认", "按下sure键");
                                    mview.toggleSwitch(false);
                                    myApp.userfuwuhao.fuwuhao.huifulv = "0";
                                    checkifenablerightbutton();
                                    set_fuwuhaoname();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.w("取消", "按下cancel键");
                                    // Cancel sets the switch and huifulv back to their on state,
                                    // so the data and the display agree.
                                    mview.toggleSwitch(true);
                                    myApp.userfuwuhao.fuwuhao.huifulv = "1";
                                    checkifenablerightbutton();
                                    set_fuwuhaoname();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

        }


        // Taps on the header, the name and the wshao all start the same picture change, which
        // updateheadiconpress allows only for the owner.
        nonewfuwuhao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("上传头像", "headicon");
                updateheadiconpress();
            }
        });
        m_fuwuhaoname.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("上传头像", "headicon");
                updateheadiconpress();
            }
        });
        m_wshao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("上传头像", "headicon");
                updateheadiconpress();
            }
        });
        // EasyImage is set to save picked pictures in a "WeNotes" folder under the app's external
        // files directory and to copy existing pictures to a public location. Any exception from
        // this setup is ignored.
        try {
            EasyImage.configuration(this)
                    .setImagesFolderName("WeNotes")
                    .saveInAppExternalFilesDir()
                    .setCopyExistingPicturesToPublicLocation(true);
        } catch (Exception e1) {
        }

        // Existing records load, in order, the group members, the current members with their saved
        // copy, then the picture and name header. New records start with the current user as their
        // only member.
        if (!is_new_userfuwuhao) {
            newfuwuhao.setVisibility(View.GONE);
            nonewfuwuhao.setVisibility(View.VISIBLE);
            userfuwuhao_name.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
            read_kefuqun_member();
            read_userfuwuhao_kefu();
            add_fuwuhaologoview();
        }
        else
        {
            newfuwuhao.setVisibility(View.VISIBLE);
            nonewfuwuhao.setVisibility(View.GONE);
            add_fuwuhaoowner_data();
        }


        // Focus is cleared and hasFoucs starts false to match, so the clear icon starts hidden.
        userfuwuhao_name.clearFocus();

        hasFoucs = false;
        userfuwuhao_name.setOnFocusChangeListener(this);
        userfuwuhao_name.addTextChangedListener(this);
        // Puts the cursor at the end of the loaded name.
        userfuwuhao_name.setSelection(userfuwuhao_name.getText().length());
        userfuwuhao_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按在右侧清除图标区域时清空输入
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right drawable, which is present only
                    // while setClearIconVisible shows it. A press whose x is past width minus
                    // total right padding lands on it: with width 600 and padding 80, any x above
                    // 520 clears the text.
                    if (userfuwuhao_name.getCompoundDrawables()[2] != null) {

                        boolean touchable = event.getX() > (userfuwuhao_name.getWidth()
                                - userfuwuhao_name.getTotalPaddingRight());

                        if (touchable) {
                            userfuwuhao_name.setText("");
                        }
                    }
                }


                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                return false;
            }
        });
        userfuwuhao_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done action and the Enter key both hide the keyboard and recheck the right
                // button. The event is null for IME actions, hence the null check before reading
                // its key code.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    checkifenablerightbutton();

                    handled = true;
                }
                return handled;
            }
        });
        userfuwuhao_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The clear icon is set to 50 by 50 pixels, because setCompoundDrawables draws a drawable
        // at the bounds set on it.
        mClearDrawable = this.getResources().getDrawable(R.drawable.delete_selector);
        mClearDrawable.setBounds(0, 0, 50,50);
        setClearIconVisible(userfuwuhao_name.getText().length() > 0);


        // 页面其他View的一些操作
        enter_fuwuhao_Button = (Button) findViewById(R.id.enter_fuwuhao_Button);
        // Only existing records get the enter button; new records have no server id to check yet.
        if (is_new_userfuwuhao) {
            enter_fuwuhao_Button.setVisibility(View.GONE);
        }
        else
        {
            enter_fuwuhao_Button.setVisibility(View.VISIBLE);
            enter_fuwuhao_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("进入服务号按钮被点击了","enter_fuwuhao_Button");
                    Log.w("进入服务号","进入服务号");
                    check_fwh();
                }
            });
        }

        // 页面其他View的一些操作
        update_fuwuhao_Button = (Button) findViewById(R.id.update_fuwuhao_Button);
        if (is_new_userfuwuhao) {
            update_fuwuhao_Button.setVisibility(View.GONE);
        }
        else {
            // The & evaluates both sides. Only the owner of a geren record sees the upgrade
            // button, whose menu tag "1" leads to update_fuwuhao_type.
            if (is_geren_fuwuhao & is_fuwuhaoowner()) {
                update_fuwuhao_Button.setVisibility(View.VISIBLE);
                update_fuwuhao_Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.w("升级服务号按钮被点击了", "update_fuwuhao_Button");
                        Log.w("升级服务号", "升级服务号");
                        showMenu(8,false,"1");
                    }
                });
            }
            else
            {
                update_fuwuhao_Button.setVisibility(View.GONE);
            }
        }



        // 页面其他View的一些操作
        delete_fuwuhao_Button = (Button) findViewById(R.id.delete_fuwuhao_Button);
        if (is_new_userfuwuhao) {
            delete_fuwuhao_Button.setVisibility(View.GONE);
        }
        else {
            // Owners see the delete label and others the unfollow label. Menu tag "2" or "3" picks
            // which request runs after confirmation.
            if (is_fuwuhaoowner()) {
                delete_fuwuhao_Button.setText(getString(R.string.fuwuhaodelete));
            }
            else
            {
                delete_fuwuhao_Button.setText(getString(R.string.fuwuhaonoguanzhu));
            }
            delete_fuwuhao_Button.setVisibility(View.VISIBLE);
            delete_fuwuhao_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("删除服务号按钮被点击了", "delete_fuwuhao_Button");
                    if (is_fuwuhaoowner())
                    {
                        showMenu(8,false,"2");
                    }
                    else
                    {
                        showMenu(8,false,"3");
                    }

                }
            });
        }

        // First-run guides: new records get the help guide and owners of existing records get the
        // zhuti guide, each only while its stored flag is "0".
        if (is_new_userfuwuhao) {
            read_helpguid_known();
            if (helpguid_known.equals("0")) {
                showGuideView();
            }
        }
        else
        {
            if (is_fuwuhaoowner())
            {
                read_zhutiguid_known();
                if (zhutiguid_known.equals("0")) {
                    showGuideView_zhuti();
                }
            }

        }


        // Both receivers use LocalBroadcastManager, so only broadcasts sent through it in this
        // process arrive; onDestroy unregisters them.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,new IntentFilter("UserFuwuhaoChanged"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));

    }

	/**
	 * Chooses between the plain and plate name inputs, then sets up the chosen one. The plate
	 * input is used only when fwkind equals one of six labels, position 88 of myApp.bak is "1",
	 * and is_geren_fuwuhao holds. The listeners and the clear icon belong to each view, so they
	 * are attached again to whichever view is now userfuwuhao_name.
	 */
	private void update_userfuwuhao_name()
	{
		//检测是否是物流，大车，顺风车，出租车，专车，包车
		boolean is_ableenablevehicleedittext = false;
		// Bitwise | on booleans evaluates all six equals calls; the result is the same as with ||.
		if(fwkind.equals(getString(R.string.fwh_lahuo))|
		   fwkind.equals(getString(R.string.fwh_dache))|
		   fwkind.equals(getString(R.string.fwh_shunfengche))|
		   fwkind.equals(getString(R.string.fwh_taxi))|
		   fwkind.equals(getString(R.string.fwh_zhuanche))|
		   fwkind.equals(getString(R.string.fwh_baoche)))
		{
			is_ableenablevehicleedittext = true;
		}
		
		boolean vehiclesysableflag = false;
		//检测是否开启了车牌识别
		if ((myApp.bak!=null)&&(myApp.bak.length()>88))
		{
			// Reads the single character at index 88 of myApp.bak; "1" turns plate recognition on.
			// A bak shorter than 89 characters leaves it off.
			if ((myApp.bak.substring(88, 89).equals("1"))) {
				vehiclesysableflag = true;
			}
		}
				
		//如果开启了车牌识别，并且个人服务号，则使用
		if (is_ableenablevehicleedittext&(vehiclesysableflag)&is_geren_fuwuhao) {
			// 使用 车牌号识别
			userfuwuhao_name_text.setVisibility(EditText.GONE);
			// The plate field becomes the active one; text typed earlier in the plain field stays
			// in that field and is not carried over.
			userfuwuhao_name_vehicle.setVisibility(EditText.VISIBLE);
			// From here on, every read of the name, including save_userfuwuhao and the change
			// checks, goes to the plate field.
			userfuwuhao_name = userfuwuhao_name_vehicle;
		}
		else
		{
			userfuwuhao_name_text.setVisibility(EditText.VISIBLE);
			userfuwuhao_name_vehicle.setVisibility(EditText.GONE);
			userfuwuhao_name = userfuwuhao_name_text;
		}
		// hide_SoftInputMethod is called on the plate field whichever field is chosen.
		userfuwuhao_name_vehicle.hide_SoftInputMethod();
		userfuwuhao_name.clearFocus();
		hasFoucs = false;
		
		userfuwuhao_name.setOnFocusChangeListener(this);
		userfuwuhao_name.addTextChangedListener(this);
		userfuwuhao_name.setSelection(userfuwuhao_name.getText().length());
		
		userfuwuhao_name.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            if (userfuwuhao_name.getCompoundDrawables()[2] != null) {
		                // 点击右侧删除图标区域时清空输入
		                boolean touchable = event.getX() > (userfuwuhao_name.getWidth()
		                        - userfuwuhao_name.getTotalPaddingRight());
		                if (touchable) {
		                	userfuwuhao_name.setText("");
		                }
		            }
		        }
		        return false;
			}
		});
		userfuwuhao_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 6 is the value of EditorInfo.IME_ACTION_DONE, the constant that the listener in
				// onCreate names.
				if (actionId == 6|| (event != null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//点击完成后隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					checkifenablerightbutton();
					return true;
				}
				return false;
			}
		});
		userfuwuhao_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		mClearDrawable.setBounds(0, 0, 50, 50);
		setClearIconVisible(userfuwuhao_name.getText().length()>0);
		// Rechecked because the field now in use may hold different text.
		checkifenablerightbutton();		
	}

	/**
	 * Stores the flag under the key "helpguid_known" through SharedPrefsUtil; read_helpguid_known
	 * reads the same key.
	 */
	public void save_helpguid_known()
	{
	    SharedPrefsUtil.putValue(this, "helpguid_known", helpguid_known);
	}

	/**
	 * A missing key comes back null and is treated as "0", so the guide shows on first use.
	 */
	public void read_helpguid_known()
	{
		helpguid_known = SharedPrefsUtil.getValue(this, "helpguid_known", null);
		if (helpguid_known==null) {
			helpguid_known = "0";
		}
	}

	/**
	 * Builds a HighLight overlay anchored on mLinearLayout_newfwh that marks fuwuhaohelp with a
	 * rectangle placed by OnLeftPosCallback(1). The only difference between the two branches is
	 * the layout: the Chinese one or the English one.
	 */
	private void showGuideView() 
	{
		mHighLight = new HighLight(this);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// The language code of the current locale is tested, so a "zh" locale gets the Chinese
		// mask layout.
		if (language.endsWith("zh")) 
		{
			mHighLight.autoRemove(true)
			.intercept(true)			
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()
			.addHighLight(fuwuhaohelp, R.layout.mask_help_guide_layout, new OnLeftPosCallback(1), new RectLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		else
		{
			mHighLight.autoRemove(true)
			.intercept(true)
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()
			.addHighLight(fuwuhaohelp, R.layout.mask_help_guideen_layout, new OnLeftPosCallback(1), new RectLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		mHighLight.show();

	}

	
	/**
	 * Saves "1" before removing the overlay, so later openings read "1" and skip the guide.
	 */
	public void clickKnown(View v){//点击知道了  
		helpguid_known = "1";
		save_helpguid_known();
		mHighLight.remove();
    }

	public void save_zhutiguid_known()
	{
	    SharedPrefsUtil.putValue(this, "zhutiguid_known", zhutiguid_known);
	}

	public void read_zhutiguid_known()
	{
		zhutiguid_known = SharedPrefsUtil.getValue(this, "zhutiguid_known", null);
		if (zhutiguid_known==null) {
			zhutiguid_known = "0";
		}
	}

	/**
	 * Same pattern as showGuideView, for the zhutiguide view with a circle shape placed by
	 * OnRightPosCallback(100); clickKnown_zhuti stores its flag.
	 */
	private void showGuideView_zhuti() 
	{
		mHighLight = new HighLight(this);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) 
		{
			mHighLight.autoRemove(true)
			.intercept(true)			
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()			
			.addHighLight(findViewById(R.id.zhutiguide), R.layout.mask_zhuti_guide_layout, new OnRightPosCallback(100), new CircleLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		else
		{
			mHighLight.autoRemove(true)
			.intercept(true)
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()		
			.addHighLight(findViewById(R.id.zhutiguide), R.layout.mask_zhuti_guideen_layout, new OnRightPosCallback(100), new CircleLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		mHighLight.show();

	}

	public void clickKnown_zhuti(View v){//点击知道了  
		zhutiguid_known = "1";
		save_zhutiguid_known();
		mHighLight.remove();
    }

	/**
	 * Owners see the plain name when huifulv is "1"; otherwise the name gets the userfuwuhaogdwno
	 * text in brackets in front, so text "T" and name "X" give "(T)X". Non-owners always see the
	 * plain name.
	 */
	@SuppressWarnings("deprecation")
	private void set_fuwuhaoname()
	{
		if (is_fuwuhaoowner()) {
			if (myApp.userfuwuhao.fuwuhao.huifulv.equals("1")) {
				m_fuwuhaoname.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
			}
			else {
				String _fuwuhaoname = "(" + getString(R.string.userfuwuhaogdwno) + ")";
				_fuwuhaoname = _fuwuhaoname + myApp.userfuwuhao.fuwuhao.fuwuhaoname;
				m_fuwuhaoname.setText(_fuwuhaoname);
			}
			
		}
		else {
			m_fuwuhaoname.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
		}
		
	}

	//服务号信息变更后刷新显示
	private void UserFuwuhaoChanged()
	{
		// New records have nothing stored to reload, so the broadcast is ignored for them.
		// Otherwise the header, the record fields from wsfuwuhao and the settings list are redone
		// in that order.
		if(!is_new_userfuwuhao)
		{
			Log.w("UserFuwuhaoChanged", "new_userfuwuhaoActivity");
			add_fuwuhaologoview();
			update_rz_info();
			display_setting_data();
		}
		
	}

	/**
	 * Asks the server whether the record still exists before opening its chat. Only the left image
	 * is disabled here. "YES" goes to enterfwh, "FUWUHAO_NO_EXIST" deletes the local data and
	 * closes, and anything else shows a toast.
	 */
	public void check_fwh()
	{		
		titlebar.mLeftImageView.setEnabled(false);		
		hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
		hud.show();
		AsyncHttpClient client=new AsyncHttpClient();
		String url = "https://api.example/wenotes/checkfwh.php";
	    RequestParams postparams = new RequestParams();   		    
	    postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
	    postparams.put("appversion", "1.0.1");
		
		
		Log.w("url", url);	    
	    JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler()
	    {
	    	@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            super.onSuccess(statusCode, headers, response);
	            hud.dismiss();
	            titlebar.mLeftImageView.setEnabled(true);
	            // Any status other than 200 gives the network toast and does not open the chat.
	            if (statusCode == 200){
	                try {
						String returnstatus = response.getString("returnstatus");						
	    				if (returnstatus.equals("YES"))
	    				{
	    					enterfwh();
	    				}
	    				else if(returnstatus.equals("FUWUHAO_NO_EXIST"))
	    				{
	    					String fuwuhaoid = response.getString("fuwuhaoid");
	    					myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
	    					finish();
	    				}
	    				else
	    				{
	    					Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	    				}
					} catch (JSONException e) {
						Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
					} 	                
	            }else
	            {
	            	Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	            }
	        }  
	        @Override    
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable,  
		            JSONObject errorResponse) 
		    {
	        	hud.dismiss();
	        	titlebar.mLeftImageView.setEnabled(true);
	        	Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
		    }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
	        {
	        	hud.dismiss();
	        	titlebar.mLeftImageView.setEnabled(true);
	        	Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	        }	    	
	    };  
	    client.post(url, postparams, jsonHttpResponseHandler);   
	}

	/**
	 * Calls the main activity's reload, then prepares the chat entry and opens ChatActivity.
	 */
	public void enterfwh()
	{
		Log.w("成功进入服务号", "成功进入服务号");
		myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
		sendmessage();
	}

	/**
	 * Loads the wsusermsglog row for the user, chat type and object id into a UserMsgLog, by
	 * column positions 0 to 22. If several rows match, the loop keeps the last one. If none match,
	 * or the query throws SQLException, the result is null.
	 */
	public UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid)
	{
		UserMsgLog usermsglog = null;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);			
			while (cur.moveToNext()){
			    usermsglog = new UserMsgLog();
				usermsglog.userid = cur.getString(0);
				usermsglog.chattype = cur.getString(1);
				usermsglog.objname = cur.getString(2);
				usermsglog.objid = cur.getString(3);	
				try {
					// A null blob makes length throw inside this try, so the picture simply stays
					// null; an empty blob is skipped by the length test.
					int len = cur.getBlob(4).length; 
					byte[] photo = cur.getBlob(4);
					if((len != 0) && photo!=null){
						Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
						usermsglog.headiconsmall = bitmap;
					}
				} catch (Exception e) {
				}					
				usermsglog.newnum = cur.getString(5);
				usermsglog.senderid = cur.getString(6);
				usermsglog.sendname = cur.getString(7);
				usermsglog.msg = cur.getString(8);
				usermsglog.builddate = cur.getString(9);
				usermsglog.messagesw = cur.getString(10);	
				usermsglog.zhidingsw = cur.getString(11);	
				usermsglog.msgid = cur.getString(12);
				usermsglog.bak1 = cur.getString(13);	
				usermsglog.bak2 = cur.getString(14);	
				usermsglog.bak3 = cur.getString(15);
				
				try {
					int len = cur.getBlob(16).length; 
					byte[] photo = cur.getBlob(16);
					if((len != 0) && photo!=null){
						Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
						usermsglog.backgroundpic = bitmap;
					}
				} catch (Exception e) {
				}		
				
				usermsglog.msgset = cur.getString(17);
				usermsglog.jiamisw = cur.getString(18);
				usermsglog.miyao = cur.getString(19);
				usermsglog.bak4 = cur.getString(20);	
				usermsglog.bak5 = cur.getString(21);	
				usermsglog.bak6 = cur.getString(22);		
			}
		} catch (SQLException se) {
			
		}
		if(cur!=null)
		{
			cur.close();
		}
		return usermsglog;
	}

	
	//检测msglog是否已经在数据库里面了
	private boolean is_UserMsgLogID_exist(UserMsgLogID usermsglogid)
	{
		// Counts the matching rows by stepping through them, and any count above 0 means true. A
		// failed query leaves the count at 0 and so reports false.
		boolean returnbool = true;
		int count = 0;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);			
			while (cur.moveToNext()){
				count = count + 1;
			}
		} catch (SQLException se) {
			
		}
		if(cur!=null)
		{
			cur.close();
		}
		
		if (count==0) {
			returnbool = false;
		}
		return returnbool;
	}

	/**
	 * Prepares myApp.usermsglog for chat type "3" with this record's id. It reuses the stored
	 * entry, or creates and saves a new one with zero counts, "0" switches and the current time.
	 * Then it opens ChatActivity with myApp.usermsglog set.
	 */
	private void sendmessage()
	{	
		//不存在时插入表 wsusermsglog 
		
		myApp.usermsglog = null;
		UserMsgLogID usermsglogid = new UserMsgLogID();
		usermsglogid.userid =  myApp.UserID;
		usermsglogid.chattype =  "3";
		usermsglogid.objid =  myApp.userfuwuhao.fuwuhao.fuwuhaoid;
		
		// When the entry exists it is read back; otherwise a new one is built and saved, so a
		// second visit finds the saved entry.
		if(is_UserMsgLogID_exist(usermsglogid))
		{
			//如果已经存在，则直接从数据库中获取usermsglog			
			myApp.usermsglog = getUserMsgLog(usermsglogid);			
		}
		else
		{
			myApp.usermsglog = new UserMsgLog();
			myApp.usermsglog.userid =  myApp.UserID;
			myApp.usermsglog.chattype = "3";
			myApp.usermsglog.objname =  myApp.userfuwuhao.fuwuhao.fuwuhaoname;
			myApp.usermsglog.objid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
			myApp.usermsglog.newnum = "0";
			myApp.usermsglog.msg = "";
			// builddate is System.currentTimeMillis written as a decimal string.
			myApp.usermsglog.builddate = "" + System.currentTimeMillis();
			myApp.usermsglog.messagesw = "0";
			myApp.usermsglog.zhidingsw = "0";			
			myApp.mainActivity.save_usermsglog(myApp.usermsglog,false);
		}
		//跳转到ChatActivity
		Intent intent = new Intent();		
		//为Intent设置参数
		intent.putExtra("userdata", "");
		intent.setClass(this, ChatActivity.class);
		myApp.is_search_text = false;
		startActivity(intent);  
	}

	
	/**
	 * Reloads myApp.userfuwuhao.fuwuhao from the first wsfuwuhao row that matches, by column
	 * position. Columns 4 and 28 to 31 are not read, so those fields keep their previous values.
	 * No row leaves everything unchanged, and a null myApp.userfuwuhao returns at once.
	 */
	public void update_rz_info() {
		if(myApp.userfuwuhao == null) return;
	      Cursor cur_fwh = null;
	      try { 
		        // The query uses myApp.userfuwuhao.fuwuhaoid, the id on the user-level record;
		        // column 0 of the row then overwrites fuwuhao.fuwuhaoid.
		        cur_fwh = myApp.database.query("wsfuwuhao",null, "fuwuhaoid=?", new String[] {myApp.userfuwuhao.fuwuhaoid}, null, null, null, null); 
		         if (cur_fwh.moveToNext()) { 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaoid = cur_fwh.getString(0); 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaoname = cur_fwh.getString(1); 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaoowner = cur_fwh.getString(2); 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaogonggao = cur_fwh.getString(3); 
		             try {
		            	  // An empty or unreadable picture in column 5 keeps the current
		            	  // headiconsmall instead of clearing it.
		            	  int bomLength = cur_fwh.getBlob(5).length;
						   byte[] mBom = cur_fwh.getBlob(5);
						   if(bomLength == 0 || mBom == null) {
						    
						   } else {
							   Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
							   myApp.userfuwuhao.fuwuhao.headiconsmall = b1;
						   }
						  } catch (Exception e) {
							  
						  }
		          	 myApp.userfuwuhao.fuwuhao.creditlevel = cur_fwh.getString(6); 
		          	 myApp.userfuwuhao.fuwuhao.wshao = cur_fwh.getString(7); 
		          	 myApp.userfuwuhao.fuwuhao.builddate = cur_fwh.getString(8); 
		          	 myApp.userfuwuhao.fuwuhao.gongneng = cur_fwh.getString(9); 
		          	 myApp.userfuwuhao.fuwuhao.renzheng = cur_fwh.getString(10); 
		          	 myApp.userfuwuhao.fuwuhao.zhuti = cur_fwh.getString(11); 
		          	 myApp.userfuwuhao.fuwuhao.shangbiao = cur_fwh.getString(12); 
		          	 myApp.userfuwuhao.fuwuhao.dianhua = cur_fwh.getString(13); 
		          	 myApp.userfuwuhao.fuwuhao.keyword = cur_fwh.getString(14); 
		          	 myApp.userfuwuhao.fuwuhao.renzhengdate = cur_fwh.getString(15); 
		          	 myApp.userfuwuhao.fuwuhao.wuxiaoliyou = cur_fwh.getString(16); 
		          	 myApp.userfuwuhao.fuwuhao.dwname = cur_fwh.getString(17); 
		          	 myApp.userfuwuhao.fuwuhao.dwcode = cur_fwh.getString(18); 
		          	 myApp.userfuwuhao.fuwuhao.dwzhececode = cur_fwh.getString(19); 
		          	 myApp.userfuwuhao.fuwuhao.dwfaren = cur_fwh.getString(20); 
		          	 myApp.userfuwuhao.fuwuhao.jingyingfanwei = cur_fwh.getString(21); 
		          	 myApp.userfuwuhao.fuwuhao.kaihuname = cur_fwh.getString(22); 
		          	 myApp.userfuwuhao.fuwuhao.kaihubank = cur_fwh.getString(23); 
		          	 myApp.userfuwuhao.fuwuhao.bankaccount = cur_fwh.getString(24); 
		          	 myApp.userfuwuhao.fuwuhao.dwzhuguan = cur_fwh.getString(25); 
		          	 myApp.userfuwuhao.fuwuhao.dwtelephone = cur_fwh.getString(26); 
		          	 myApp.userfuwuhao.fuwuhao.dwemail = cur_fwh.getString(27); 
		          	 myApp.userfuwuhao.fuwuhao.beizhu = cur_fwh.getString(32);
		    	     myApp.userfuwuhao.fuwuhao.shenqingstatus = cur_fwh.getString(33);
		    	     myApp.userfuwuhao.fuwuhao.membernum = cur_fwh.getString(34);
		       	     myApp.userfuwuhao.fuwuhao.kefunum = cur_fwh.getString(35);
		    	     myApp.userfuwuhao.fuwuhao.jieshoumsgnum = cur_fwh.getString(36);
		       	     myApp.userfuwuhao.fuwuhao.huifumsgnum = cur_fwh.getString(37);
		             myApp.userfuwuhao.fuwuhao.huifulv = cur_fwh.getString(38);
		             myApp.userfuwuhao.fuwuhao.homepage = cur_fwh.getString(39);
		             myApp.userfuwuhao.fuwuhao.menu1 = cur_fwh.getString(40);
		             myApp.userfuwuhao.fuwuhao.menu10 = cur_fwh.getString(41);
		             myApp.userfuwuhao.fuwuhao.menu11 = cur_fwh.getString(42);
		             myApp.userfuwuhao.fuwuhao.menu12 = cur_fwh.getString(43);
		             myApp.userfuwuhao.fuwuhao.menu13 = cur_fwh.getString(44);
		             myApp.userfuwuhao.fuwuhao.menu14 = cur_fwh.getString(45);
		             myApp.userfuwuhao.fuwuhao.menu15 = cur_fwh.getString(46);
		             myApp.userfuwuhao.fuwuhao.menu16 = cur_fwh.getString(47);
		             myApp.userfuwuhao.fuwuhao.menu17 = cur_fwh.getString(48);
		             myApp.userfuwuhao.fuwuhao.menu18 = cur_fwh.getString(49);
		             myApp.userfuwuhao.fuwuhao.menu19 = cur_fwh.getString(50);
		             myApp.userfuwuhao.fuwuhao.menu2 = cur_fwh.getString(51);
		             myApp.userfuwuhao.fuwuhao.menu20 = cur_fwh.getString(52);
		             myApp.userfuwuhao.fuwuhao.menu21 = cur_fwh.getString(53);
		             myApp.userfuwuhao.fuwuhao.menu22 = cur_fwh.getString(54);
		             myApp.userfuwuhao.fuwuhao.menu23 = cur_fwh.getString(55);
		             myApp.userfuwuhao.fuwuhao.menu24 = cur_fwh.getString(56);
		             myApp.userfuwuhao.fuwuhao.menu25 = cur_fwh.getString(57);
		             myApp.userfuwuhao.fuwuhao.menu26 = cur_fwh.getString(58);
		             myApp.userfuwuhao.fuwuhao.menu27 = cur_fwh.getString(59);
		             myApp.userfuwuhao.fuwuhao.menu28 = cur_fwh.getString(60);
		             myApp.userfuwuhao.fuwuhao.menu29 = cur_fwh.getString(61);
		             myApp.userfuwuhao.fuwuhao.menu3 = cur_fwh.getString(62);
		             myApp.userfuwuhao.fuwuhao.menu30 = cur_fwh.getString(63);
		             myApp.userfuwuhao.fuwuhao.menu31 = cur_fwh.getString(64);
		             myApp.userfuwuhao.fuwuhao.menu32 = cur_fwh.getString(65);
		             myApp.userfuwuhao.fuwuhao.menu33 = cur_fwh.getString(66);
		             myApp.userfuwuhao.fuwuhao.menu34 = cur_fwh.getString(67);
		             myApp.userfuwuhao.fuwuhao.menu35 = cur_fwh.getString(68);
		             myApp.userfuwuhao.fuwuhao.menu36 = cur_fwh.getString(69);
		             myApp.userfuwuhao.fuwuhao.menu37 = cur_fwh.getString(70);
		             myApp.userfuwuhao.fuwuhao.menu38 = cur_fwh.getString(71);
		             myApp.userfuwuhao.fuwuhao.menu39 = cur_fwh.getString(72);
		             myApp.userfuwuhao.fuwuhao.longitude = cur_fwh.getString(73);
		             myApp.userfuwuhao.fuwuhao.latitude = cur_fwh.getString(74);
		             myApp.userfuwuhao.fuwuhao.currentcity = cur_fwh.getString(75);
		             myApp.userfuwuhao.fuwuhao.renzhengdw = cur_fwh.getString(76);
		             myApp.userfuwuhao.fuwuhao.renzhengren = cur_fwh.getString(77);
		             myApp.userfuwuhao.fuwuhao.tongyixieyi = cur_fwh.getString(78);
		             myApp.userfuwuhao.fuwuhao.kefuqunid = cur_fwh.getString(79);
		       } 	 
      } catch (SQLException e) { 
    	  
      } 
      if(cur_fwh != null) {
    	  cur_fwh.close();
      }
	}

	
	/**
	 * Only the owner may change the picture. A name containing "Please rename" sends the user to
	 * fuwuhao_renameActivity instead; otherwise the picture flow starts. A null or blank name
	 * skips the search and goes straight to the picture flow.
	 */
	public void updateheadiconpress(){
		if(is_fuwuhaoowner()) {
			boolean  is_empty =  myApp.userfuwuhao.fuwuhao.fuwuhaoname == null || removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.fuwuhaoname).length() == 0; 
			boolean is_include_please_rename = false;
			 if(!is_empty) {
				 // indexOf is case-sensitive, so only the exact text "Please rename" matches.
				 int j = myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf("Please rename");
			     if(j == -1)  {
			    	//不包含
			    	 Log.w("不包含", "a");
			     } else {
			    	 //包含
			    	 Log.w("包含", "a");
			    	 is_include_please_rename = true;
			     }
			 }
			 if(is_include_please_rename) {
				 Log.w("服务号重新命名", "a");
				 Intent intent = new Intent();  
			     intent.putExtra("userdata", "");  
			     intent.setClass(this, fuwuhao_renameActivity.class); 
		         startActivity(intent);
			 } else {
				 update_headicon();
			 }
		 }
		
	}

	/**
	 * Opens EasyImage's source chooser titled Pick_source. The picked file comes back through
	 * onActivityResult.
	 */
	public void update_hrzpic() {
		EasyImage.openChooser(new_userfuwuhaoActivity.this, getString(R.string.Pick_source), true);
	}

	/**
	 * Camera and both storage permissions must all be held before the chooser opens. If any is
	 * missing, EasyPermissions asks for them, and onPermissionsAllGranted opens the chooser later.
	 */
	public void update_headicon() {
		 checkPermission(
    			  new CheckPermListener() {
    				    @Override
    				    public void superPermission() {
    				    	update_hrzpic();
    				    }
    			  },R.string.perm_camera,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
    	);
		 
	}

	 
	/**
	 * Returns the decoded column-5 picture of the wsfuwuhao row with this id. It returns null when
	 * there is no row, when the blob is empty or null, or when the query fails. With several rows,
	 * the last one wins.
	 */
	public Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid){
		Cursor stmt=null;
		Bitmap result = null;
		try { 
			stmt = myApp.database.query("wsfuwuhao",null, "fuwuhaoid=?", new String[] {fuwuhaoid}, null, null, null, null); 
			while (stmt.moveToNext()) { 
				 try {
			            	 int bomLength = stmt.getBlob(5).length;
							 byte[] mBom = stmt.getBlob(5);
							 if(bomLength == 0 || mBom == null) {
						    
							  } else {
							  	 Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
								 result = b1;
							  }
				  } catch (Exception e) {
					  
			  }
			} 
		} catch (SQLException e) { 
			
		} 
        if(stmt!=null) stmt.close();
        return result;
	}

	/**
	 * A tap on the picture passes its on-screen x, y, width and height as extras to
	 * SpaceImageFuWuHaoActivity. overridePendingTransition(0, 0) turns off the window animation.
	 */
	public void add_fuwuhaologoview(){
		m_headiconsmall.setOnClickListener(new View.OnClickListener() {


		          @Override
		          public void onClick(View v) {
		        	   Log.w("头像被点击了", "headicon");
		               int[] location = new int[2] ;
		               Intent intent = new Intent(mcontext, SpaceImageFuWuHaoActivity.class);
		               v.getLocationOnScreen(location);
		               intent.putExtra("locationX", location[0]);
		               intent.putExtra("locationY", location[1]);
		               intent.putExtra("width", v.getWidth());
		               intent.putExtra("height", v.getHeight());
		               startActivity(intent);
		               overridePendingTransition(0, 0);
		           }
		});

		// A missing stored picture falls back to default_fuwuhao.
		if(myApp.userfuwuhao != null) {
			  Bitmap mBom = this.get_wsfuwuhao_headiconsmall(myApp.userfuwuhao.fuwuhao.fuwuhaoid);
			  if(mBom == null) {
				  this.m_headiconsmall.setImageResource(R.drawable.default_fuwuhao);
	             }else {
	            	 this.m_headiconsmall.setImageBitmap(mBom);
	             }
	          this.set_fuwuhaoname();
	          // The id is shown after ": "; string concatenation turns a null wshao into "null".
	          this.m_wshao.setText(": " + myApp.userfuwuhao.fuwuhao.wshao);
	      }
	}

	
	
	/**
	 * Builds an action sheet whose title and single item are chosen by tag: "1" for upgrade, "2"
	 * for delete and "3" for unfollow. The tag is stored on the menu, so onItemClick and
	 * onCanceClick can tell which confirmation answered. A tap outside cancels it.
	 */
	public void showMenu(int themeId,boolean isCuston,String tag) {
			menu = null;
			menu = new JFActionSheetMenu(this, themeId);
			menu.setUseCustonStyle(isCuston);
			menu.setTitleBg(R.drawable.as_other_bt_bg);
			menu.setItemBg(R.drawable.btn_style_one_normal);
			menu.setCancelBg(R.drawable.as_cancel_bt_bg);
			
			// Items are red by default. The isCuston branch sets the same color again, and tag "1"
			// later turns them blue.
			menu.setItemsTextClolor(Color.RED);
			
			if (isCuston) {
				menu.setItemsTextClolor(Color.RED);
			}
			
			menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);
			
			// Any themeId from 0 up gets a title; the callers in this class pass 8.
			if (themeId >= 0) {
					if(tag.equals("1")){
						menu.setItemsTextClolor(Color.BLUE);
						menu.setTitleButtonTextAndColor(getString(R.string.fuwuhaotypeupdatehint), Color.GRAY);
					}
					if(tag.equals("2")){
						menu.setTitleButtonTextAndColor(getString(R.string.fuwuhaodeletehelp), Color.GRAY);
					}
					if(tag.equals("3")){
						menu.setTitleButtonTextAndColor(getString(R.string.fuwuhaonoguanzhuhelp), Color.GRAY);
					}
					
			}

			if(tag.equals("1")){
				 menu.addItems(getString(R.string.fuwuhaotypeupdate));
			}
			if(tag.equals("2")){
				menu.addItems(getString(R.string.fuwuhaodelete));
			}
			if(tag.equals("3")){
				menu.addItems(getString(R.string.fuwuhaonoguanzhu));
			}
			
			menu.setItemClickListener(this);

			menu.setCancelableOnTouchMenuOutside(true);
			// The tag travels with the menu object, so onItemClick can choose the request without
			// any other field.
			menu.tag=tag;
			menu.showMenu();
	}

	/**
	 * Each sheet has one item, so the position is not needed; the stored tag chooses the request.
	 */
	@Override
	public void onItemClick(JFActionSheetMenu menu, View v,int itemPosition) {
		if(menu.tag.equals("1")){
			   Log.w("升级服务号确定", " ");
			   update_fuwuhao_type();
		}
		if(menu.tag.equals("2")){
			   Log.w("删除服务号确定", " ");
			   delete_fuwuhao();
		}
		if(menu.tag.equals("3")){
				Log.w("不再关注服务号确定", " ");
				noguanzhu_fwh();
		}
	}

	/**
	 * Cancelling only logs, and nothing is sent.
	 */
	@Override
	public void onCanceClick(JFActionSheetMenu menu, View v) {
		if(menu.tag.equals("1")){
			 Log.w("升级服务号取消", " ");
		}
		if(menu.tag.equals("2")){
			 Log.w("删除服务号取消", " ");
		}
		if(menu.tag.equals("3")){
			 Log.w("不再关注服务号取消", " ");
		}
	}

	
	/**
	 * Adds the current user from wsuser as the first member view of a new record, with the delete
	 * mark hidden, and sets contactsview_changed. Pictures come from columns 5 and 7 and decode
	 * only when non-empty, and text fields come from fixed positions. A failed query adds nobody.
	 */
	public void add_fuwuhaoowner_data(){
		  	Cursor cur_wsuser = null;
	        try { 
	       	 /** 取得查询Cursor对象 */
	    		cur_wsuser = myApp.database.query("wsuser",null, "userid=?", new String[] {myApp.UserID}, null, null, null, null);
	     		while (cur_wsuser.moveToNext()) { 
	    			String userid = cur_wsuser.getString(0);
	    			String wsusertongbuid = cur_wsuser.getString(1);
	    		
	    			String customvoiceid = cur_wsuser.getString(2);
	    		  	byte[] customvoice = null;	
	       			String headiconid = cur_wsuser.getString(4);

	       			Bitmap headicon = null; 
	       			String builddate = cur_wsuser.getString(6);
	      
	       			Bitmap headiconsmall = null; 
	       			 try {
	       				 	int bomLength = cur_wsuser.getBlob(7).length;
							byte[] mBom = cur_wsuser.getBlob(7);
							  if(bomLength == 0 || mBom == null) {
								    
								  } else {
								  	 Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
									 headiconsmall = b1;
								  }
							  
								  
							  } catch (Exception e) {
								  
						  }
	       			 try {
	        				int bomLength = cur_wsuser.getBlob(5).length;
							byte[] mBom = cur_wsuser.getBlob(5);
						    if(bomLength == 0 || mBom == null) {
							    
						    } else {
						  	   Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
							   headicon = b1;
						    } 
							  
							  
							  } catch (Exception e) {
								  
						  }
	       			String creditlevel = cur_wsuser.getString(8);
	       			String wshao = cur_wsuser.getString(9);
	       			String currentcity = cur_wsuser.getString(10);
	       			String nickname = cur_wsuser.getString(11);
	     			// A null or empty nickname is shown as user_not_set.
	     			if(nickname == null || nickname.equals("")) {
	     				nickname = getString(R.string.user_not_set);
	     			}
	     			String xingbie = cur_wsuser.getString(12);
	     			
	       			  /***账户类型：*/
	            	  String userlevel = cur_wsuser.getString(13);
	            	  String areacode = cur_wsuser.getString(14);
	            	  String mobilephone = cur_wsuser.getString(15);   
	            	  String sortKey = "";
    	              SortModel sortModel = new SortModel(userid, wsusertongbuid, customvoiceid,customvoice,headiconid,headicon,builddate,headiconsmall,creditlevel,wshao,currentcity,
    	              nickname,xingbie,userlevel,areacode,mobilephone, sortKey);

	              String sortLetters = "";
	              sortModel.sortLetters = sortLetters;
	              sortModel.sortToken = null;
	              sortModel.lianxirentype = "";
	              sortModel.beizhu = "";
	              // The view is built with myApp.mnew_userfuwuhaoActivity, so this must run after
	              // onCreate stores this activity there.
	              biaoqianView bqv = new biaoqianView(myApp.mnew_userfuwuhaoActivity,null,sortModel);
	              bqv.set_delimageview_visible(false);
	              contactsview.add(bqv);
                  contactsview_changed = true;
	     		}
	     		 
	     		 if(cur_wsuser != null) {
		    			cur_wsuser.close(); 
		    		}
	        	}	catch (SQLException e) { 
	    		
	        	}
	        

	        
		}

    /**
     * Makes three passes. It reads the group's owner id from wsqun column 2 into kefuqun_qunzhu,
     * then the member rows from wsqunmember, then each member's wsuser row as a view in
     * contactsview_kefuqun. A kefuqunid with no group leaves kefuqun_qunzhu as "" and the list
     * empty.
     */
    public void read_kefuqun_member(){
        int qun_num = 0;

        kefuqun_qunzhu = "";
        try {
            String query = "qunid=?";
            Cursor cur = myApp.database.query("wsqun", null, query, new String[]{
                    myApp.userfuwuhao.fuwuhao.kefuqunid}, null, null, null, null);

            // Only the first matching group row is used.
            if (cur.moveToNext()) {
                qun_num++;
                kefuqun_qunzhu = cur.getString(2);
            }

            if (cur != null) {
                cur.close();
            }
        } catch (SQLException e) {


        }

        QunMember qunmember = null;
        ArrayList<QunMember> qunmembers = new ArrayList<QunMember>();
        int qunmember_num = 0;

        try {
            String query = "qunid=?";
            Cursor cur = myApp.database.query("wsqunmember", null, query, new String[]{
                    myApp.userfuwuhao.fuwuhao.kefuqunid}, null, null, null, null);

            while (cur.moveToNext()) {
                qunmember_num++;
                qunmember = new QunMember();
                qunmember.qunid = cur.getString(0);
                qunmember.userid = cur.getString(1);
                qunmember.membertype = cur.getString(2);

                qunmembers.add(qunmember);

            }

            if (cur != null) {
                cur.close();
            }
        } catch (SQLException e) {


        }


        // One wsuser query per member; a member with no user row produces no view.
        for (int i = 0; i < qunmembers.size(); i++) {

            try {
                String query = "userid=?";
                Cursor cur = myApp.database.query("wsuser", null, query, new String[]{
                        qunmembers.get(i).userid}, null, null, null, null);

                while (cur.moveToNext()) {
                    String userid = cur.getString(0);
                    String wsusertongbuid = cur.getString(1);
                    String customvoiceid = cur.getString(2);
                    byte[] customvoice = null;
                    String headiconid = cur.getString(4);

                    Bitmap headicon = null;
                    String builddate = cur.getString(6);

                    Bitmap headiconsmall = null;
                    try {
                        int photo_size = cur.getBlob(7).length;
                        byte[] photo = cur.getBlob(7);

                        if (photo_size != 0 && photo != null) {
                            headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    try {
                        int photo_size = cur.getBlob(5).length;
                        byte[] photo = cur.getBlob(5);
                        if (photo_size != 0 && photo != null) {
                            headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    String creditlevel = cur.getString(8);
                    String wshao = cur.getString(9);
                    String currentcity = cur.getString(10);
                    String nickname = cur.getString(11);

                    if (nickname == null || nickname.equals("")){
                        nickname = getString(R.string.user_not_set);
                    }
                    String xingbie = cur.getString(12);
                    String userlevel = cur.getString(13);
                    String areacode = cur.getString(14);
                    String mobilephone = cur.getString(15);
                    String sortKey = "";
                    SortModel sortModel = new SortModel(userid,
                            wsusertongbuid,
                            customvoiceid,
                            customvoice,
                            headiconid,
                            headicon,
                            builddate,
                            headiconsmall,
                            creditlevel,
                            wshao,
                            currentcity,
                            nickname,
                            xingbie,
                            userlevel,
                            areacode,
                            mobilephone,
                            sortKey);
                    String sortLetters = "";
                    sortModel.sortLetters = sortLetters;
                    sortModel.sortToken = null;
                    sortModel.lianxirentype = "";
                    sortModel.beizhu = "";
                    biaoqianView biaoqianview = new biaoqianView(myApp.mnew_userfuwuhaoActivity, null, sortModel);
                    biaoqianview.set_delimageview_visible(false);
                    contactsview_kefuqun.add(biaoqianview);
                }

                if (cur != null) {
                    cur.close();
                }
            } catch (SQLException e) {


            }
        }

    }

    /**
     * Turns each entry of myApp.userfuwuhao.fuwuhaokefus into a member view, found by user id in
     * wsuser. The same view object goes into both contactsview and contactsview_bak, so the two
     * lists start equal and update_fuwuhaokefu sends nothing until contactsview changes.
     */
    public void read_userfuwuhao_kefu(){
        String userid;
        String wsusertongbuid;
        String customvoiceid;
        byte[] customvoice;
        String headiconid;
        Bitmap headicon;
        String builddate;
        Bitmap headiconsmall;
        String creditlevel;
        String wshao;
        String currentcity;
        String nickname;
        String xingbie;
        String userlevel;
        String areacode;
        String mobilephone;
        String sortKey;


        // An empty list asks the main activity to download the data and closes this screen.
        if (myApp.userfuwuhao.fuwuhaokefus.size() == 0){

            myApp.mainActivity.download_new_fwh_kefu_user_info();
            finish();
        }
        for (int i = 0; i < myApp.userfuwuhao.fuwuhaokefus.size(); i++) {

            try {
                String query = "userid=?";
                Cursor cur = myApp.database.query("wsuser", null, query, new String[]{
                        myApp.userfuwuhao.fuwuhaokefus.get(i).userid}, null, null, null, null);


                while (cur.moveToNext()) {
                    userid = cur.getString(0);
                    wsusertongbuid = cur.getString(1);
                    customvoiceid = cur.getString(2);
                    customvoice = null;
                    headiconid = cur.getString(4);

                    headicon = null;
                    builddate = cur.getString(6);

                    headiconsmall = null;
                    try {
                        int photo_size = cur.getBlob(7).length;
                        byte[] photo = cur.getBlob(7);

                        if (photo_size != 0 && photo != null) {
                            headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    try {
                        int photo_size = cur.getBlob(5).length;
                        byte[] photo = cur.getBlob(5);
                        if (photo_size != 0 && photo != null) {
                            headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    creditlevel = cur.getString(8);
                    wshao = cur.getString(9);
                    currentcity = cur.getString(10);
                    nickname = cur.getString(11);

                    if (nickname == null || nickname.equals("")){
                        nickname = getString(R.string.user_not_set);
                    }
                    xingbie = cur.getString(12);
                    userlevel = cur.getString(13);
                    areacode = cur.getString(14);
                    mobilephone = cur.getString(15);
                    sortKey = "";
                    SortModel sortModel = new SortModel(userid,
                            wsusertongbuid,
                            customvoiceid,
                            customvoice,
                            headiconid,
                            headicon,
                            builddate,
                            headiconsmall,
                            creditlevel,
                            wshao,
                            currentcity,
                            nickname,
                            xingbie,
                            userlevel,
                            areacode,
                            mobilephone,
                            sortKey);
                    String sortLetters = "";
                    sortModel.sortLetters = sortLetters;
                    sortModel.sortToken = null;
                    sortModel.lianxirentype = "";
                    sortModel.beizhu = "";
                    biaoqianView biaoqianview = new biaoqianView(myApp.mnew_userfuwuhaoActivity, null, sortModel);
                    biaoqianview.set_delimageview_visible(false);
                    contactsview.add(biaoqianview);
                    // Sharing one object between both lists works with the diff, which compares
                    // user ids. Removing a view from contactsview leaves it in contactsview_bak.
                    contactsview_bak.add(biaoqianview);

                }

                if (cur != null) {
                    cur.close();
                }
            } catch (SQLException e) {


            }

        }
    }

    /**
     * Runs after onCreate and again each time the screen returns to the front. The grid and, for
     * existing records, the settings list are redrawn from the current data after a sub-screen
     * closes.
     */
    @Override
    protected void onResume() {


        super.onResume();

        Log.w("onResume", "onResume called.");

        loaddata();

        if(!is_new_userfuwuhao) {
            display_setting_data();
        }

    }

    /**
     * Rebuilds the grid from contactsview with four cells per row: members first, then add, delete
     * and group cells. The member count in the heading and the right button are updated first.
     */
    public void loaddata() {
        checkifenablerightbutton();

        members_table.removeAllViews();

        int num = contactsview.size();
        fuwuhaomember.setText(getString(R.string.userfuwuhaokefu) + "(" + num + ")");

        // MAX_X is cells per row. M below is the integer ceiling of (num + 3) / 4: num = 5 gives
        // 8/4 = 2 rows, and num = 6 gives 9/4 = 2 plus 1 for the remainder, so 3 rows. Cells after
        // num + 2 stay empty.
        int MAX_X = 4;

        boolean is_display_delimage;
        boolean is_display_qunimage;

        // members plus the add, delete and group buttons, rounded up to whole rows
        int M = (num + 2 + 1) / MAX_X + (((num + 2 + 1) % MAX_X) != 0 ? 1 : 0);;

        int i = 0;


        // Button cells are 60 dp square, converted to pixels with DisplayUtils.dip2px for this
        // screen's density.
        int imagewidthdp = 60;
        int imagewidthpx = DisplayUtils.dip2px(this, imagewidthdp);
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(imagewidthpx, imagewidthpx);
        for (int x = 0; x < M; x++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setPadding(0, 0, 0, 0);
            for (int y = 0; y < MAX_X; y++) {
                if (i < num) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setPadding(0, 0, 0, 0);
                    biaoqianView biaoqianview = contactsview.get(i);

                    // A view can have only one parent, and each member view still sits in its
                    // wrapper from the previous loaddata. Clearing that wrapper frees the view;
                    // otherwise addView would throw IllegalStateException.
                    ViewGroup parentView = (ViewGroup) biaoqianview.getParent();
                    if (parentView != null) {
                        parentView.removeAllViews();
                    }

                    // This activity is each member view's click listener, and onClick casts the
                    // clicked view to biaoqianView.
                    biaoqianview.setOnClickListener(this);
                    linearLayout.addView(biaoqianview);
                    tableRow.addView(linearLayout);
                }else if (i == num) {
                    if (is_new_userfuwuhao){
                        is_display_delimage = true;
                    }else{
                        // For existing records, only the owner gets the add and delete cells.
                        is_display_delimage = myApp.userfuwuhao.fuwuhao.fuwuhaoowner.equals(myApp.UserID);
                    }
                    if (is_display_delimage) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView addimageview = new ImageView(this);
                        addimageview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Log.w("添加新成员按钮被点击了", "添加新成员");

                                // Delete marks are hidden before leaving, so a half-finished
                                // delete selection is not left on screen.
                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    view.set_delimageview_visible(false);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("userdata","");
                                intent.setClass(mcontext, addfuwuhaokefuActivity.class);
                                startActivity(intent);
                            }
                        });
                        addimageview.setImageResource(R.drawable.addperson);
                        addimageview.setMaxWidth(100);
                        addimageview.setLayoutParams(ps);
                        linearLayout.addView(addimageview);
                        tableRow.addView(linearLayout);
                    }

                } else if (i == num + 1) {
                    if (is_new_userfuwuhao){
                        is_display_delimage = true;
                    }else{
                        is_display_delimage = myApp.userfuwuhao.fuwuhao.fuwuhaoowner.equals(myApp.UserID);
                    }
                    if (is_display_delimage) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView delimageview = new ImageView(this);
                        delimageview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.w("删除成员按钮被点击了", "删除成员");

                                // Toggles each member's delete mark, reading its state with
                                // isShown. The current user is skipped for a new record and the
                                // owner for an existing one, so neither can be removed through the
                                // grid.
                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    if (is_new_userfuwuhao) {
                                        if (!view.contact.userid.equals(myApp.UserID)) {
                                            boolean visible = view.delimageview.isShown();
                                            view.set_delimageview_visible(!visible);
                                        }
                                    }else{
                                        if (!view.contact.userid.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner)) {
                                            boolean visible = view.delimageview.isShown();
                                            view.set_delimageview_visible(!visible);
                                        }
                                    }
                                }
                            }
                        });
                        delimageview.setImageResource(R.drawable.deleteperson);
                        delimageview.setMaxWidth(100);
                        delimageview.setLayoutParams(ps);
                        linearLayout.addView(delimageview);
                        tableRow.addView(linearLayout);
                    }
                } else if (i == num + 2) {
                    // The group cell shows only for owners of existing records.
                    if (is_new_userfuwuhao){
                        is_display_qunimage = false;
                    }else{
                        is_display_qunimage = myApp.userfuwuhao.fuwuhao.fuwuhaoowner.equals(myApp.UserID);
                    }
                    if (is_display_qunimage) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView qunimageview = new ImageView(this);
                        qunimageview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.w("创建服务号群成员按钮被点击了", "创建服务号群成员");


                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    view.set_delimageview_visible(false);
                                }
                                qunpress();
                            }
                        });
                        qunimageview.setImageResource(R.drawable.qun);
                        qunimageview.setMaxWidth(100);
                        qunimageview.setLayoutParams(ps);
                        linearLayout.addView(qunimageview);
                        tableRow.addView(linearLayout);
                    }
                }
                i++;
            }
            members_table.addView(tableRow);
        }

    }

    public void qunpress() {
        String fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
        check_fuwuhao_qun(fuwuhaoid);

    }

    /**
     * Asks the server whether a group already exists for this record. If it does, the returned
     * kefuqunid replaces the in-memory value and is written to wsfuwuhao, and the user is asked
     * whether to sync members through update_userqun_member(false). If not, the user is asked
     * whether to create it through save_userqun.
     */
    public void check_fuwuhao_qun(String fuwuhaoid) {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);

        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.example/wenotes/checkfuwuhaoqun.php";

        RequestParams postparams = new RequestParams();
        postparams.put("fuwuhaoid", fuwuhaoid);

        postparams.put("appversion", "1.0.1");

        Log.w("url", url);

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {

                        // A missing kefuqunid_already_exist key throws JSONException and ends in
                        // the network toast.
                        String kefuqunid_already_exist = response.getString("kefuqunid_already_exist");

                        if (kefuqunid_already_exist.equals("YES")) {


                            myApp.userfuwuhao.fuwuhao.kefuqunid = response.getString("kefuqunid");

                            // Bound arguments keep the ids out of the SQL text. A failed update is
                            // ignored, so only the in-memory value changes.
                            String query = "update wsfuwuhao set kefuqunid=? WHERE fuwuhaoid=?";

                            Object[] args = new Object[]{
                                    myApp.userfuwuhao.fuwuhao.kefuqunid,
                                    myApp.userfuwuhao.fuwuhao.fuwuhaoid
                            };

                            try {
                                myApp.database.execSQL(query, args);
                            }catch (SQLException e){}

                            Dialog dialog = new AlertDialog.Builder(mcontext)
                                    .setTitle(getString(R.string.notice))
                                    .setMessage(getString(R.string.updatefwhkefuqunnotice))
                                    .setPositiveButton(getString(R.string.updatefwhkefuqunyes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("确认 update 服务号客服群成员", "按下sure键");
                                            update_userqun_member(false);

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.updatefwhkefuqunno), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("l", "按下cancel键");
                                        }
                                    })

                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {


                            Dialog dialog = new AlertDialog.Builder(mcontext)
                                    .setTitle(getString(R.string.notice))
                                    .setMessage(getString(R.string.createfwhkefuqunnotice))
                                    .setPositiveButton(getString(R.string.createfwhkefuqunyes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("确认 创建服务号客服群", "按下sure键");
                                            save_userqun();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.createfwhkefuqunno), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("l", "按下cancel键");
                                        }
                                    })

                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }


                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable t) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

            }
        };

        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * True when the current user owns the record. equals is called on UserID, so a null owner
     * gives false.
     */
    public boolean is_qunzhu(){
        return myApp.UserID.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
    }

    /**
     * For non-owners, hides the given switch and shows the onlyqunzhugaijinyan notice with
     * "VIPqunzhu" replaced by the owner's nickname from wsuser column 11, or by "" when no row
     * exists. Owners see nothing.
     */
    public void onlyqunzhugaijinyan(SwitchView v){
        if (!is_qunzhu()){

            v.setVisibility(View.GONE);

            String qunzhu_nickname = "";
            Cursor cur = null;

            try {
                String query = "userid=?";

                cur = myApp.database.query("wsuser", null, query, new String[]{myApp.userfuwuhao.fuwuhao.fuwuhaoowner}, null, null, null, null);

                if (cur.getCount() != 0){
                    cur.moveToFirst();
                    qunzhu_nickname = cur.getString(11);

                }

            } catch (SQLException e) {

            }

            if(cur != null){
                cur.close();
            }

            String warning = getString(R.string.onlyqunzhugaijinyan);


            String title = getString(R.string.notice);
            String msg = warning.replace("VIPqunzhu", qunzhu_nickname);

            displaymsg(title, msg);
        }

    }

	

	/**
	 * Same as onlyqunzhugaijinyan, with the onlyqunzhugaijiami notice.
	 */
	public void onlyqunzhugaijiami(SwitchView myswitch) {
		if (!is_qunzhu()) {
			myswitch.setVisibility(android.view.View.GONE);
			String qunzhuname = "";
			Cursor cursor = null;
			try {
				cursor = myApp.database.query("wsuser", null, "userid=?",new String[] { myApp.userfuwuhao.fuwuhao.fuwuhaoowner }, null, null, null, null);
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					qunzhuname = cursor.getString(11);
				}
			} catch (SQLException e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			
			
			String message = getString(R.string.onlyqunzhugaijiami)
					.replace("VIPqunzhu", qunzhuname);
			displaymsg(getString(R.string.notice),
					message);
		
		}
	}

	/**
	 * Maps a settings list position to a screen. Positions equal TagIDs up to the first optional
	 * row; after it, the missing rows are subtracted. fwhrow_shangbiao is 1 when the shangbiao row
	 * is hidden, fwhrow is 2 for non-owners, who lack rows 9 and 10, and gfwhrow is 1 for
	 * non-owners, who lack row 15. For example, with the shangbiao row shown, a non-owner's kefu
	 * row (TagID 16) is at 16 - 1 - 2 - 0 = 13.
	 */
	public void gotothesubactivity(int tag) {

		Log.w("gotothesubactivity", tag + "");

		// can_edit needs ownership and shenqingstatus "0" or "6". & and | evaluate every operand,
		// so shenqingstatus must be non-null even for non-owners.
		boolean can_edit = is_fuwuhaoowner()
				& (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0") | myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6"));
		Intent intent;
		// Row 1 finds the owner among the member views and stores it in myApp.sm_temp before
		// opening DetailinfoActivity. If the owner is not in contactsview, sm_temp keeps its
		// previous value.
		if (tag == 1) {
			int j = 0;
			int m = contactsview.size();

			while (j < m) {
				if (contactsview.get(j).contact.userid.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner)) {
					myApp.sm_temp = contactsview.get(j).contact;
					break;
				}

				j++;
			}

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, DetailinfoActivity.class);
			startActivity(intent);

		}

		// Row 2 opens the id screen only for owners, and only while wshao is still blank.
		if (tag == 2) {

			if (!is_fuwuhaoowner())
				return;

			if (myApp.userfuwuhao.fuwuhao.wshao == null || removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.wshao).length() == 0) {

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_wenotes_idActivity.class);
				startActivity(intent);
			}
		}

		if (tag == 3) {
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_erweimaActivity.class);
			startActivity(intent);

		}
		if (tag == 4) {

			if (!is_fuwuhaoowner())
				return;

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_gonggaoActivity.class);
			startActivity(intent);

		}

		if (tag == 5) {

			if (!is_fuwuhaoowner())
				return;
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_gongnengActivity.class);
			startActivity(intent);
		}

		// Row 6 sends owners to the renzheng screen. Non-owners of a non-geren record whose
		// renzheng is "1" get the zhuti screen, with myApp.fuwuhao set to this record; everyone
		// else gets nothing.
		if (tag == 6) {
			if (is_fuwuhaoowner()) {
				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_renzhengActivity.class);
				startActivity(intent);
			} else {
				if (!is_geren_fuwuhao) {
					if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1")) {
						myApp.fuwuhao = myApp.userfuwuhao.fuwuhao;

						intent = new Intent();
						intent.putExtra("url_type", 1);
						intent.setClass(this, fuwuhao_zhuti_Activity.class);
						startActivity(intent);
					}
				}
			}
		}

		int fwhrow_shangbiao;
		if (is_display_shangbiao())
			fwhrow_shangbiao = 0;
		else
			fwhrow_shangbiao = 1;

		// The shangbiao row exists only when is_display_shangbiao is true, and it opens only while
		// can_edit holds.
		if (is_display_shangbiao() && tag == (7 - fwhrow_shangbiao) && can_edit) {
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_shangbiaoActivity.class);
			startActivity(intent);
		}

		// With the shangbiao row hidden, the dianhua row moves up one position, from 8 to 7.
		if (tag == (8 - fwhrow_shangbiao)) {

			if (!is_fuwuhaoowner())
				return;

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_dianhuaActivity.class);
			startActivity(intent);

		}

		int fwhrow;

		if (!is_fuwuhaoowner())
			fwhrow = 2;
		else
			fwhrow = 0;
		
		// Rows 9 and 10 exist only for owners; for them fwhrow is 0 and the inner ownership checks
		// always pass.
		if(is_fuwuhaoowner())
		{
			if (tag == (9 - fwhrow - fwhrow_shangbiao)) {

				if (!is_fuwuhaoowner())
					return;

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_keywordActivity.class);
				startActivity(intent);
			}

			if (tag == (10 - fwhrow - fwhrow_shangbiao)) {

				if (!is_fuwuhaoowner())
					return;

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_menuActivity.class);
				startActivity(intent);
			}

		}
		
		int gfwhrow;

		if (!is_fuwuhaoowner())
			gfwhrow = 1;
		else
			gfwhrow = 0;
		
		// The fixed-location row (TagID 15) exists only for owners, whose offsets gfwhrow and
		// fwhrow are both 0.
		if (is_fuwuhaoowner() && tag == (15 - gfwhrow-fwhrow - fwhrow_shangbiao)) {
			Log.w("固定位置", "固定位置");
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fwhfixedLocationActivity.class);
			startActivity(intent);
		}

		// The kefu row opens details only when myApp.userfuwuhao.kefuid matches one of the member
		// views; the match is also stored in myApp.sm_temp.
		if (tag == (16 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

			Contact kefu = null;
			for(biaoqianView contactview : contactsview)
			{
				if(contactview.contact.userid.equals(myApp.userfuwuhao.kefuid))
				{
					kefu = contactview.contact;
					myApp.sm_temp = contactview.contact;
					break;
				}
			}
			

			if (kefu != null) {

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, DetailinfoActivity.class);
				startActivity(intent);

			}

		}

		if (tag == (17 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_beizhuActivity.class);
			startActivity(intent);

		}

		// The last row opens help for owners and the complaint screen for others, which passes
		// chattype "3" with this record's name and id.
		if(is_fuwuhaoowner())
		{
			if (tag == (19 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

				Log.w("帮助", "帮助");
				intent = new Intent();
				intent.putExtra("url_type", 1);
				intent.setClass(this, FuwuhaoHelpActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			if (tag == (19 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

				Log.w("投诉", "投诉服务号");
				intent = new Intent();
				intent.putExtra("chattype","3");
				intent.putExtra("objname", myApp.userfuwuhao.fuwuhao.fuwuhaoname);
				intent.putExtra("objid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
				intent.setClass(this, ComplaintActivity.class);
				startActivity(intent);
			}
		}

	}

    
	/**
	 * Builds the settings list shown for a public account, filling each row with its titles,
	 * values and arrows before handing the list to the adapter.
	 */
	public void display_setting_data()
	{
		// Nothing is built when myApp.userfuwuhao is null, so the list keeps what it showed
		// before.
		if(myApp.userfuwuhao!=null)
		{
			// set_fuwuhaoname is wrapped so that a failure there does not stop the list from being
			// rebuilt.
			try
			{
				set_fuwuhaoname();
			}
			catch(Exception e)
			{

			}
			// Clearing first makes every call rebuild all rows. TagIDs stay fixed, while list
			// positions shift with the optional rows 7, 9, 10 and 15.
			settinglistItem.clear();
			//只有公众号的所有者且申请状态为 0 或 6 时可以编辑
			boolean editenabled = is_fuwuhaoowner();
			// editenabled decides only whether the shangbiao row gets an arrow.
			editenabled &=(myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0")|myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6"));

			HashMap<String, Object> map0 = new HashMap<String, Object>();
			map0.put("TagID", "0");
			map0.put("LayoutID", R.layout.setting_divider_item_qun);
			map0.put("maintitle_View_ID", R.id.maintitle);
			map0.put("maintitle_View_value", getString(R.string.fuwuhaosetting));
			settinglistItem.add(map0);

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("TagID", "1");
			map1.put("LayoutID", R.layout.setting_value_item_qun);
			map1.put("maintitle_View_ID", R.id.maintitle);
			map1.put("maintitle_View_value", getString(R.string.fuwuhaozhu));
			map1.put("subtitle_View_ID", R.id.subtitle);
			//读取 公众号的拥有者信息
			String fuwuhaozhu_nickname = "";
			Cursor cur = null;
			try {
				// Owner nickname comes from wsuser column 11; a null, blank or missing one shows
				// user_not_set.
				cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userfuwuhao.fuwuhao.fuwuhaoowner}, null, null, null, null);
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					fuwuhaozhu_nickname = cur.getString(11);
				}
			} catch (SQLException e) {

			}
			if (cur != null) {
				cur.close();
			}
			if ((fuwuhaozhu_nickname == null) || (removeSpaceAndNewline(fuwuhaozhu_nickname).length() == 0))
				map1.put("subtitle_View_value", getString(R.string.user_not_set));
			else
				map1.put("subtitle_View_value", fuwuhaozhu_nickname);
			map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map1.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map1);

			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("TagID", "2");
			map2.put("LayoutID", R.layout.meinfo_value_item);
			map2.put("maintitle_View_ID", R.id.maintitle);
			map2.put("maintitle_View_value", getString(R.string.user_wenotes_id));
			map2.put("subtitle_View_ID", R.id.subtitle);
			// The wshao row gets an arrow only while wshao is empty, matching gotothesubactivity,
			// which opens the id screen only then.
			if ((myApp.userfuwuhao.fuwuhao.wshao == null) || (myApp.userfuwuhao.fuwuhao.wshao.length() == 0)) {
				if (is_fuwuhaoowner())
					map2.put("subtitle_View_value", getString(R.string.fuwuhaowenotesidhelp) + getString(R.string.user_not_set));
				else
					map2.put("subtitle_View_value", getString(R.string.user_not_set));
				map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map2.put("ItemRightarrow_View_value", R.drawable.icon_right);
			} else
				map2.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.wshao);

			settinglistItem.add(map2);

			HashMap<String, Object> map3 = new HashMap<String, Object>();
			map3.put("TagID", "3");
			map3.put("LayoutID", R.layout.meinfo_erweima_item);
			map3.put("maintitle_View_ID", R.id.maintitle);
			map3.put("maintitle_View_value", getString(R.string.fuwuhaoerweima));
			map3.put("subtitle_View_ID", R.id.subItemIcon);
			map3.put("subtitle_View_value", R.drawable.icon_erweima);
			map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map3.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map3);

			HashMap<String, Object> map4 = new HashMap<String, Object>();
			map4.put("TagID", "4");
			map4.put("LayoutID", R.layout.fuwuhao_gonggao_item);
			map4.put("maintitle_View_ID", R.id.maintitle);
			map4.put("maintitle_View_value", getString(R.string.fuwuhaogonggao));
			map4.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.fuwuhao.fuwuhaogonggao == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.fuwuhaogonggao).length() == 0)) {
				if (is_fuwuhaoowner())
					map4.put("subtitle_View_value", getString(R.string.fuwuhaogonggaohelp) + getString(R.string.user_not_set));
				else
					map4.put("subtitle_View_value", getString(R.string.user_not_set));
			} else
				map4.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.fuwuhaogonggao);
			// The gonggao, gongneng and dianhua rows get arrows only for owners, the same rows
			// that gotothesubactivity opens only for them.
			if(is_fuwuhaoowner())
			{
				map4.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map4.put("ItemRightarrow_View_value", R.drawable.icon_right);
			}
			settinglistItem.add(map4);

			HashMap<String, Object> map5 = new HashMap<String, Object>();
			map5.put("TagID", "5");
			map5.put("LayoutID", R.layout.fuwuhao_gonggao_item);
			map5.put("maintitle_View_ID", R.id.maintitle);
			map5.put("maintitle_View_value", getString(R.string.fuwuhaogongneng));
			map5.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.fuwuhao.gongneng == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.gongneng).length() == 0)) {
				if (is_fuwuhaoowner())
					map5.put("subtitle_View_value", getString(R.string.fuwuhaogongnenghelp) + getString(R.string.user_not_set));
				else
					map5.put("subtitle_View_value", getString(R.string.user_not_set));
			} else
				map5.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.gongneng);
			if(is_fuwuhaoowner())
			{
				map5.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map5.put("ItemRightarrow_View_value", R.drawable.icon_right);
			}
			settinglistItem.add(map5);

			HashMap<String, Object> map6 = new HashMap<String, Object>();
			map6.put("TagID", "6");
			map6.put("LayoutID", R.layout.fuwuhao_zhuti_item);
			map6.put("maintitle_View_ID", R.id.maintitle);
			map6.put("maintitle_View_value", getString(R.string.fuwuhaozhuti));

			map6.put("renzhengimage_View_ID", R.id.renzhengimage);
			// renzheng "1" shows the renzheng image and any other value shows the warning image.
			// For the subtitle, "0" gives fuwuhaonorenzheng (with help text for owners), "1" gives
			// dwzhuguan for geren records or dwname otherwise, "2" gives fuwuhaorenzhengguoqi, and
			// other values give fuwuhaonorenzheng.
			if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1"))
				map6.put("renzhengimage_View_value", R.drawable.renzheng);
			else
				map6.put("renzhengimage_View_value", R.drawable.warning);

			map6.put("subtitle_View_ID", R.id.subtitle);
			if (myApp.userfuwuhao.fuwuhao.renzheng.equals("0")) {
				if (is_fuwuhaoowner())
					map6.put("subtitle_View_value", getString(R.string.fuwuhaozhutihelp) + getString(R.string.fuwuhaonorenzheng));
				else
					map6.put("subtitle_View_value", getString(R.string.fuwuhaonorenzheng));
			} else {
				if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1")) {
					if (is_geren_fuwuhao) {
						if ((myApp.userfuwuhao.fuwuhao.dwzhuguan == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwzhuguan).length() == 0))
							map6.put("subtitle_View_value", getString(R.string.user_not_set));
						else
							map6.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.dwzhuguan);
					} else {

						if ((myApp.userfuwuhao.fuwuhao.dwname == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwname).length() == 0))
							map6.put("subtitle_View_value", getString(R.string.user_not_set));
						else
							map6.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.dwname);
					}
				} else {
					if (myApp.userfuwuhao.fuwuhao.renzheng.equals("2"))
						map6.put("subtitle_View_value", getString(R.string.fuwuhaorenzhengguoqi));
					else
						map6.put("subtitle_View_value", getString(R.string.fuwuhaonorenzheng));
				}
			}
			map6.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map6.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map6);

			// Row 7 is added only when is_display_shangbiao holds; gotothesubactivity's
			// fwhrow_shangbiao offset accounts for it when it is missing.
			if (is_display_shangbiao()) {
				HashMap<String, Object> map7 = new HashMap<String, Object>();
				map7.put("TagID", "7");
				map7.put("LayoutID", R.layout.fuwuhao_shangbiao_item);
				map7.put("maintitle_View_ID", R.id.maintitle);
				map7.put("maintitle_View_value", getString(R.string.fuwuhaoshangbiao));
				map7.put("renzhengimage_View_ID", R.id.renzhengimage);
				if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1"))
					map7.put("renzhengimage_View_value", R.drawable.register);
				else
					map7.put("renzhengimage_View_value", R.drawable.warning);

				map7.put("subtitle_View_ID", R.id.subtitle);
				if ((myApp.userfuwuhao.fuwuhao.shangbiao == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.shangbiao).length() == 0)) {
					if (is_fuwuhaoowner())
						map7.put("subtitle_View_value", getString(R.string.fuwuhaoshangbiaohelp) + getString(R.string.user_not_set));
					else
						map7.put("subtitle_View_value", getString(R.string.user_not_set));
				} else
					map7.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.shangbiao);
				// & evaluates both sides. editenabled already includes ownership, so the result
				// equals editenabled.
				if (is_fuwuhaoowner() & editenabled) {
					map7.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map7.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}

				settinglistItem.add(map7);
			}

			HashMap<String, Object> map8 = new HashMap<String, Object>();
			map8.put("TagID", "8");
			map8.put("LayoutID", R.layout.meinfo_value_item);
			map8.put("maintitle_View_ID", R.id.maintitle);
			map8.put("maintitle_View_value", getString(R.string.fuwuhaodianhua));
			map8.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.fuwuhao.dianhua == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dianhua).length() == 0)) {
				if (is_fuwuhaoowner())
					map8.put("subtitle_View_value", getString(R.string.fuwuhaodianhuahelp) + getString(R.string.user_not_set));
				else
					map8.put("subtitle_View_value", getString(R.string.user_not_set));
			} else
				map8.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.dianhua);
			if(is_fuwuhaoowner())
			{
				map8.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map8.put("ItemRightarrow_View_value", R.drawable.icon_right);
			}
			settinglistItem.add(map8);

			if (is_fuwuhaoowner()) {
				HashMap<String, Object> map9 = new HashMap<String, Object>();
				map9.put("TagID", "9");
				map9.put("LayoutID", R.layout.fuwuhao_keword_item);
				map9.put("maintitle_View_ID", R.id.maintitle);
				map9.put("maintitle_View_value", getString(R.string.fuwuhaokeyword));
				map9.put("subtitle_View_ID", R.id.subtitle);
				if ((myApp.userfuwuhao.fuwuhao.keyword == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.keyword).length() == 0))
					map9.put("subtitle_View_value", getString(R.string.fuwuhaokeywordhelp) + getString(R.string.user_not_set));
				else
					map9.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.keyword);
				if (is_fuwuhaoowner()) {
					map9.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map9.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map9);

				HashMap<String, Object> map10 = new HashMap<String, Object>();
				map10.put("TagID", "10");
				map10.put("LayoutID", R.layout.meinfo_value_item);
				map10.put("maintitle_View_ID", R.id.maintitle);
				map10.put("maintitle_View_value", getString(R.string.fuwuhaomenu));
				map10.put("subtitle_View_ID", R.id.subtitle);
				map10.put("subtitle_View_value", getString(R.string.fuwuhaomenu_help));
				if(is_fuwuhaoowner())
				{
					map10.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map10.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map10);
			}

			HashMap<String, Object> map11 = new HashMap<String, Object>();
			map11.put("TagID", "11");
			map11.put("LayoutID", R.layout.setting_divider_item_qun);
			map11.put("maintitle_View_ID", R.id.maintitle);
			map11.put("maintitle_View_value", getString(R.string.userfuwuhaosetting));
			settinglistItem.add(map11);

			HashMap<String, Object> map12 = new HashMap<String, Object>();
			map12.put("TagID", "12");
			map12.put("LayoutID", R.layout.setting_switch_item_qun);
			map12.put("maintitle_View_ID", R.id.maintitle);
			map12.put("maintitle_View_value", getString(R.string.userqunmessagesw));
			map12.put("subtitle_View_ID", R.id.subtitle);
			map12.put("subtitle_View_value", " ");
			map12.put("ItemSwitch_View_ID", R.id.ItemSwitch);
			// Switch rows carry the raw messagesw, zhidingsw and locationsw strings as their
			// values.
			map12.put("ItemSwitch_View_value", myApp.userfuwuhao.messagesw);
			settinglistItem.add(map12);

			HashMap<String, Object> map13 = new HashMap<String, Object>();
			map13.put("TagID", "13");
			map13.put("LayoutID", R.layout.setting_switch_item_qun);
			map13.put("maintitle_View_ID", R.id.maintitle);
			map13.put("maintitle_View_value", getString(R.string.userqunzhidingsw));
			map13.put("subtitle_View_ID", R.id.subtitle);
			map13.put("subtitle_View_value", " ");
			map13.put("ItemSwitch_View_ID", R.id.ItemSwitch);
			map13.put("ItemSwitch_View_value", myApp.userfuwuhao.zhidingsw);
			settinglistItem.add(map13);

			HashMap<String, Object> map14 = new HashMap<String, Object>();
			map14.put("TagID", "14");
			map14.put("LayoutID", R.layout.setting_switch_item_qun);
			map14.put("maintitle_View_ID", R.id.maintitle);
			// Owners see the userfuwuhaotbp title on the location switch and others see
			// userfuwuhaolocationsw; both read locationsw.
			if (is_fuwuhaoowner())
				map14.put("maintitle_View_value", getString(R.string.userfuwuhaotbp));
			else
				map14.put("maintitle_View_value", getString(R.string.userfuwuhaolocationsw));

			map14.put("subtitle_View_ID", R.id.subtitle);
			map14.put("subtitle_View_value", " ");
			map14.put("ItemSwitch_View_ID", R.id.ItemSwitch);
			map14.put("ItemSwitch_View_value", myApp.userfuwuhao.locationsw);
			settinglistItem.add(map14);
			if (is_fuwuhaoowner()) {


				HashMap<String, Object> map15 = new HashMap<String, Object>();
				map15.put("TagID", "15");
				map15.put("LayoutID", R.layout.meinfo_value_item);
				map15.put("maintitle_View_ID", R.id.maintitle);
				map15.put("maintitle_View_value", getString(R.string.userfuwuhaogdw));
				map15.put("subtitle_View_ID", R.id.subtitle);
				// locationsw "1" shows userfuwuhaogdwno, and any other value shows
				// userfuwuhaogdwok.
				if (myApp.userfuwuhao.locationsw.equals("1"))
					map15.put("subtitle_View_value", getString(R.string.userfuwuhaogdwno));
				else
					map15.put("subtitle_View_value", getString(R.string.userfuwuhaogdwok));

				if(is_fuwuhaoowner())
				{
					map15.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map15.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map15);
			}

			HashMap<String, Object> map16 = new HashMap<String, Object>();
			map16.put("TagID", "16");
			map16.put("LayoutID", R.layout.fuwuhao_kefu_item);
			map16.put("maintitle_View_ID", R.id.maintitle);
			map16.put("maintitle_View_value", getString(R.string.userfuwuhaokefuid));
			map16.put("subtitle_View_ID", R.id.subtitle);
			String fuwuhaokefu_nickname = "";
			Cursor cur_kefu = null;
			Bitmap headiconsmall = null;
			try {
				// The kefu row reads the nickname from column 11 and the picture from column 7 of
				// kefuid's wsuser row. With no row, getBlob on an unpositioned cursor throws and
				// the catch leaves the picture null, so default_user30 is shown.
				cur_kefu = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userfuwuhao.kefuid}, null, null, null, null);
				if (cur_kefu.getCount() != 0) {
					cur_kefu.moveToFirst();
					fuwuhaokefu_nickname = cur_kefu.getString(11);

				}
				try {
					int length = cur_kefu.getBlob(7).length;
					byte[] photo = cur_kefu.getBlob(7);
					if ((length == 0) | (photo == null))
						headiconsmall = null;
					else
						headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				} catch (Exception e) {
					headiconsmall = null;
				}
			} catch (SQLException e) {

			}
			if (cur_kefu != null) {
				cur_kefu.close();
			}
			if ((fuwuhaokefu_nickname == null) || (fuwuhaokefu_nickname.length() == 0))
				map16.put("subtitle_View_value", "");
			else
				map16.put("subtitle_View_value", fuwuhaokefu_nickname);
			map16.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			// The same key holds either a drawable id Integer or a Bitmap, depending on whether a
			// picture was found.
			if (headiconsmall == null)
				map16.put("ItemRightarrow_View_value", R.drawable.default_user30);
			else
				map16.put("ItemRightarrow_View_value", headiconsmall);

			settinglistItem.add(map16);

			HashMap<String, Object> map17 = new HashMap<String, Object>();
			map17.put("TagID", "17");
			map17.put("LayoutID", R.layout.fuwuhao_gonggao_item);
			map17.put("maintitle_View_ID", R.id.maintitle);
			map17.put("maintitle_View_value", getString(R.string.userfuwuhaobeizhu));
			map17.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.beizhu == null) || (removeSpaceAndNewline(myApp.userfuwuhao.beizhu).length() == 0))
				map17.put("subtitle_View_value", getString(R.string.fuwuhaoshangbiaohelp) + getString(R.string.user_not_set));
			else
				map17.put("subtitle_View_value", myApp.userfuwuhao.beizhu);
			map17.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map17.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map17);

			// Both branches add the same divider (TagID 18). Row 19 is help for owners and
			// complaint for others, and only owners get its arrow.
			if (is_fuwuhaoowner()) {
				HashMap<String, Object> map18 = new HashMap<String, Object>();
				map18.put("TagID", "18");
				map18.put("LayoutID", R.layout.setting_divider_item_qun);
				map18.put("maintitle_View_ID", R.id.maintitle);
				map18.put("maintitle_View_value", "");
				settinglistItem.add(map18);

				HashMap<String, Object> map19 = new HashMap<String, Object>();
				map19.put("TagID", "19");
				map19.put("LayoutID", R.layout.meinfo_value_item);
				map19.put("maintitle_View_ID", R.id.maintitle);
				map19.put("maintitle_View_value", getString(R.string.fuwuhaohelp));
				map19.put("subtitle_View_ID", R.id.subtitle);
				map19.put("subtitle_View_value", "");
				if(is_fuwuhaoowner())
				{
					map19.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map19.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map19);
			} else {

				HashMap<String, Object> map18 = new HashMap<String, Object>();
				map18.put("TagID", "18");
				map18.put("LayoutID", R.layout.setting_divider_item_qun);
				map18.put("maintitle_View_ID", R.id.maintitle);
				map18.put("maintitle_View_value", "");
				settinglistItem.add(map18);

				HashMap<String, Object> map19 = new HashMap<String, Object>();
				map19.put("TagID", "19");
				map19.put("LayoutID", R.layout.meinfo_value_item);
				map19.put("maintitle_View_ID", R.id.maintitle);
				map19.put("maintitle_View_value", getString(R.string.complaint));
				map19.put("subtitle_View_ID", R.id.subtitle);
				map19.put("subtitle_View_value", "");
				if(is_fuwuhaoowner())
				{
			map19.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map19.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map19);
			}

			// The adapter gets a back reference to this activity. The list height is set before
			// setAdapter, so the list takes its full height at once.
			fuwuhao_SettingAdapter listItemAdapter = new fuwuhao_SettingAdapter(
					this,
					settinglistItem
			);
			listItemAdapter.m_new_userfuwuhaoActivity = this;

			setListViewHeight(m_fuwuhao_setting_ListView, listItemAdapter, settinglistItem.size());
			m_fuwuhao_setting_ListView.setAdapter(listItemAdapter);
		}
	}

    /**
     * False only when renzheng is "1" and shangbiao is null or blank. renzheng "1" with a
     * non-blank shangbiao shows the row, and renzheng "0" shows it even when blank. renzheng must
     * be non-null.
     */
    public boolean is_display_shangbiao() {
    	if ((myApp.userfuwuhao.fuwuhao.renzheng.equals("1"))&&((myApp.userfuwuhao.fuwuhao.shangbiao==null)||
    			(removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.shangbiao).length()==0))) {
    		return false;
    	}else {
    		return true;
    	}
    }

	/**
	 * False when myApp.userfuwuhao is null; || stops before the owner is read. Otherwise it
	 * compares the owner id with UserID.
	 */
	public boolean is_fuwuhaoowner(){
    	if ((myApp.userfuwuhao==null)||(!myApp.UserID.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner))) {
    		return false;
    	}else {
    		return true;
    	}
	}

	
	/**
	 * Measures every row at myApp.mMain_width exactly and at most myApp.mMain_hight high, adds the
	 * heights and the dividers between rows, and sets the total as the list height. The list then
	 * shows all rows without scrolling of its own.
	 */
	private void setListViewHeight(ListView listView,BaseAdapter adapter,final int record_num) { 
	  int totalHeight = 0;
	  for (int i = 0; i < record_num; i++) {
	   View listItem = adapter.getView(i, null, listView);
	   listItem.measure(View.MeasureSpec.makeMeasureSpec(myApp.mMain_width, View.MeasureSpec.EXACTLY),
	     View.MeasureSpec.makeMeasureSpec(myApp.mMain_hight, View.MeasureSpec.AT_MOST));
	   totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	  }

	  ViewGroup.LayoutParams params = listView.getLayoutParams();
	  // For 20 rows of 100 px and a 2 px divider, the height is 2000 + 2 × 19 = 2038.
	  params.height = totalHeight + (listView.getDividerHeight() * (record_num - 1));
	  // listView.getDividerHeight()获取子项间分隔符占用的高度
	  // params.height最后得到整个ListView完整显示需要的高度
	  listView.setLayoutParams(params);
	 }

	/**
	 * Handles taps on member views. While the view's delete mark shows, the tap removes that
	 * member, marks the list changed and redraws the grid. Otherwise it hides every delete mark
	 * and opens the member's details through myApp.sm_temp.
	 */
	@Override
	public void onClick(View arg0) {
		biaoqianView contactview = (biaoqianView)arg0; 
        Log.w(contactview.contact.nickname, "onClick");
        // The member is removed by object identity, which is safe for the diff because
        // contactsview_bak still holds the same view.
        if (contactview.delimageview.isShown()) {
            Log.w("delimageview isVisible", "onClick");
            contactsview_changed = true;
            contactsview.remove(contactview);
            loaddata();
        }else {
        	int i,num;
            num = contactsview.size();
            for(i=0;i<num;i++){ contactsview.get(i).set_delimageview_visible(false); }
            Log.w("delimageview isHidden", "onClick");
            myApp.sm_temp=contactview.contact;
           Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(this, DetailinfoActivity.class); 
            startActivity(intent);
        }
 	
		
	}

	   /**
	    * The clear icon shows only while the field has focus and holds text; losing focus always
	    * hides it.
	    */
	   @Override
		public void onFocusChange(View v, boolean hasFocus) {  
	        this.hasFoucs = hasFocus;  
	        if (hasFocus) {  
	            setClearIconVisible(userfuwuhao_name.getText().length()>0);  
	        } else {  
	            setClearIconVisible(false);  
	        }  
	    }

		/**
		 * Shows the right title text when saving would do something: a non-empty name together
		 * with changed members, or any changed attribute.
		 */
		public void checkifenablerightbutton(){
	  
			boolean display_buttondone=is_fuwuhao_attribute_Changed();
			display_buttondone=display_buttondone|is_userfuwuhao_attribute_Changed();

			// Same precedence as in backButtonpress: & binds before |, and nothing short-circuits.
			if (  ((userfuwuhao_name.getText().toString().length()>0)&contactsview_changed) | display_buttondone) {
				titlebar.setRightTextVisible(true);

			}else{
				titlebar.setRightTextVisible(false);				
			}
				
		
		}

	    /**
	     * Replaces only the right compound drawable and keeps the left, top and bottom ones. The
	     * touch listener checks for this drawable before clearing the text.
	     */
	    protected void setClearIconVisible(boolean visible) {  
	        Drawable right = visible ? mClearDrawable : null;  
	        userfuwuhao_name.setCompoundDrawables(userfuwuhao_name.getCompoundDrawables()[0],  
	        		userfuwuhao_name.getCompoundDrawables()[1], right, userfuwuhao_name.getCompoundDrawables()[3]);  
	    }

	    /**
	     * Each edit rechecks the right button and, while the field is focused, shows the clear
	     * icon only if text is left.
	     */
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {  
	    	if (!is_new_userfuwuhao) {
	    		
	    	 myApp.userqun.qun.qunname=userfuwuhao_name.getText().toString();
	    	}
	    	checkifenablerightbutton();
	        if (hasFoucs) {  
	            setClearIconVisible(s.length() > 0);  
	        }  
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	          
	    }

	    @Override
	    public void afterTextChanged(Editable s) {  
	  
	    }

	/**
	 * Unregisters both receivers and the EasyImage settings, recycles the member pictures of all
	 * three lists and drops the lists, then clears the shared activity and record references on
	 * myApp.
	 */
	@Override
	protected void onDestroy() {
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
		EasyImage.clearConfiguration(this);
		
		super.onDestroy();

		  Log.w("内存释放onDestroy","new_userqunActivity");

				// contactsview_bak holds the same views that read_userfuwuhao_kefu put in
				// contactsview. By this loop their pictures are already recycled and set to null,
				// so the null checks skip them.
				for(biaoqianView contactview: contactsview){
					if (contactview.contact.headicon!=null){	
						contactview.contact.headicon.recycle();
						contactview.contact.headicon=null;
					}
					if (contactview.contact.headiconsmall!=null){
						contactview.contact.headiconsmall.recycle();
						contactview.contact.headiconsmall=null;
					}
					
				}
				contactsview.clear();
				// After this the lists are null, so loaddata and the diff methods must not run
				// once onDestroy has started.
				contactsview = null;
		  
				for(biaoqianView contactview: contactsview_bak){				
					if (contactview.contact.headicon!=null){	
						contactview.contact.headicon.recycle();
						contactview.contact.headicon=null;
					}
					if (contactview.contact.headiconsmall!=null){
					contactview.contact.headiconsmall.recycle();
					contactview.contact.headiconsmall=null;
					}
					
				}
				contactsview_bak.clear();
				contactsview_bak = null;
		  
				for(biaoqianView contactview: contactsview_kefuqun){
					if (contactview.contact.headicon!=null){	
						contactview.contact.headicon.recycle();
						contactview.contact.headicon=null;
					}
					if (contactview.contact.headiconsmall!=null){
					contactview.contact.headiconsmall.recycle();
					contactview.contact.headiconsmall=null;
					}
				}
				contactsview_kefuqun.clear();
				contactsview_kefuqun = null;
		  

		  myApp.mnew_userfuwuhaoActivity = null;   
		   
		  // With myApp.userfuwuhao null, is_fuwuhaoowner returns false and update_rz_info returns
		  // at once.
		  myApp.userfuwuhao= null;
	
		  members_table.removeAllViews();
		  members_table=null;
		 
		  		  
		  // System.gc only requests a collection and does not force one.
		  System.gc();

	}

	/**
	 * Always false for new records. Otherwise it compares messagesw, zhidingsw, locationsw and
	 * beizhu with the snapshot and stops at the first difference. equals is called on the
	 * snapshot's values, so they must be non-null.
	 */
	public boolean is_userfuwuhao_attribute_Changed(){
		  boolean is_changed=false;
			if (!is_new_userfuwuhao) {
				if(!userfuwuhao_copy.messagesw.equals(myApp.userfuwuhao.messagesw)) { is_changed =true; }
				else if(!userfuwuhao_copy.zhidingsw.equals(myApp.userfuwuhao.zhidingsw)) { is_changed =true; }
				else if(!userfuwuhao_copy.locationsw.equals(myApp.userfuwuhao.locationsw)) { is_changed =true; }
				else if(!userfuwuhao_copy.beizhu.equals(myApp.userfuwuhao.beizhu)) { is_changed =true; }
			}
		  return is_changed;
	  }

	  /**
	   * Same pattern for nine text fields plus headicon. The text fields use equals on the
	   * snapshot values, and headicon is compared by reference.
	   */
	  public boolean is_fuwuhao_attribute_Changed(){
		  boolean is_changed=false;
			if (!is_new_userfuwuhao) {
				
			if(!userfuwuhao_copy.fuwuhao.fuwuhaogonggao.equals(myApp.userfuwuhao.fuwuhao.fuwuhaogonggao)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.gongneng.equals(myApp.userfuwuhao.fuwuhao.gongneng)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.shangbiao.equals(myApp.userfuwuhao.fuwuhao.shangbiao)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.dianhua.equals(myApp.userfuwuhao.fuwuhao.dianhua)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.keyword.equals(myApp.userfuwuhao.fuwuhao.keyword)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.huifulv.equals(myApp.userfuwuhao.fuwuhao.huifulv)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.longitude.equals(myApp.userfuwuhao.fuwuhao.longitude)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.latitude.equals(myApp.userfuwuhao.fuwuhao.latitude)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.currentcity.equals(myApp.userfuwuhao.fuwuhao.currentcity)) { is_changed =true; }
			else if(userfuwuhao_copy.fuwuhao.headicon != myApp.userfuwuhao.fuwuhao.headicon) { is_changed =true; }
			}
		  return is_changed;
	  }

	  /**
	   * Passes every result to EasyImage. A picked file is decoded and shown in myApp.headicontemp
	   * before the clip screen opens. A cancelled camera shot is deleted, and errors are only
	   * printed.
	   */
	  @Override  
	    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	  
	        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
	            @Override
	            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
	            	System.out.println("头像文件error");
	            }

	            @Override
	            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
	            	System.out.println(imageFile.toString()+"头像文件");
	            	// decodeFile returns null for a file it cannot decode, and the temporary view
	            	// then gets a null bitmap.
	            	Bitmap bm=BitmapFactory.decodeFile(imageFile.toString());
	            	
	            	myApp.headicontemp.setImageBitmap(bm);
	            	display_clipview();
	                
	          }
	            
	            @Override  
	            public void onCanceled(EasyImage.ImageSource source) {
	                //Cancel handling, you might wanna remove taken photo if it was canceled
	            	System.out.println("头像文件Cancel");
	                // Only camera cancels leave a file behind to delete; a cancelled gallery pick
	                // has none.
	                if (source == EasyImage.ImageSource.CAMERA) {
	                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(new_userfuwuhaoActivity.this);
	                    if (photoFile != null) photoFile.delete();
	                }
	            }
	        });
	  
	    }

		 /**
		  * The intent carries only an empty userdata extra; the decoded picture was put in
		  * myApp.headicontemp just before this call.
		  */
		 public void display_clipview(){
		       Intent intent = new Intent();
		        intent.putExtra("userdata", "");
		        intent.setClass(this, ClipPictureFuWuHaoActivity.class); 
		        startActivity(intent);
		  }

}
