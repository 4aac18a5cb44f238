/*
 * Holds process-wide state for the app in public fields of a single Application instance, and sets
 * up the device's push channel. onCreate fills defaults such as single-space placeholders for
 * account and setting text, empty lists, locks, locale and real screen size, then publishes the
 * instance for getApplication. init_pushservice hashes build data, imei and oaid into
 * User_Device_Unique_ID and pushID, detects the maker, and hands off to the Huawei HMS, Xiaomi or
 * Meizu registration method; those methods read the pushID it has just built. Incoming Huawei and
 * Xiaomi payloads are parsed the same way and rebroadcast inside the package as
 * "RemotePushMessage", and pushservice saves pushID before starting or stopping PushService.
 */
package org.renvomex.wenote;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.xinlan.imageeditlibrary.picchooser.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.MD5;
import org.renvomex.utils.PushService;
import org.renvomex.utils.SerialInfo;
import org.renvomex.wenote.audios.AudiosActivity;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.ChatAdapter;
import org.renvomex.wenote.chat.ChatBackGroundActivity;
import org.renvomex.wenote.chat.ChatInfoActivity;
import org.renvomex.wenote.chat.SortModel_Ex;
import org.renvomex.wenote.chat.TransmitActivity;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.chat.expression.ExpressionActivity;
import org.renvomex.wenote.chat.expression.expressiondetail.DonateActivity;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.biaoqian.BiaoQian;
import org.renvomex.wenote.contacts.biaoqian.new_biaoqianActivity;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptActivity;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptOnceActivity;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.UserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.new_userfuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.RqsRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceOrderActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.bill.ServiceBillActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ServiceCostActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterDisplayChartActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.ServiceMeterActivity;
import org.renvomex.wenote.contacts.qunliao.UserQun;
import org.renvomex.wenote.contacts.qunliao.new_userqunActivity;
import org.renvomex.wenote.motion.MotionActivity;
import org.renvomex.wenote.movies.DonateMovActivity;
import org.renvomex.wenote.movies.MoviesActivity;
import org.renvomex.wenote.movies.WsMovies;
import org.renvomex.wenote.news.NewsActivity;
import org.xutils.x;


public class App extends MultiDexApplication {

    /**
     * Log tag constant; the log calls in this class pass their own literal tags instead of it.
     */
    public static final String TAG = "com.xiaomi.mipushdemo";
    /**
     * Passed with XM_APP_KEY to MiPushClient.registerPush by both xm_pushservice and reInitPush,
     * so the two stay registered under the same app.
     */
    private static final String XM_APP_ID = "YOUR_XM_APP_ID";  // 小米推送 AppID
    private static final String XM_APP_KEY = "YOUR_XM_APP_KEY";  // 小米推送 AppKey
    /**
     * Set in onCreate; getApplication returns null for any caller that runs before that.
     */
    private static App mApplication;  // 成员变量


    /**
     * Set by init_pushservice: 0 unless the maker name contains "Xiaomi" and the number after the
     * first character of the MIUI version name parses. A value of 7 or more routes push to Xiaomi
     * through the Xiaomi branch; lower values reach the same service through the fallback branch.
     */
    public int miuiversion  ;
    public String other1shsw;
    public String other2shsw;
    public String other3shsw;
    public String wshao;



    public int rzpictype;
    public String WS_SYS_RENZHENG_KEYWORED_NUM;
    public String WS_SYS_NO_RENZHENG_KEYWORED_NUM;
    /**
     * Created empty in onCreate, so callers can add to it without a null check.
     */
    public List<UserChatMsg> requestservice_response_userchatmsg;

    public boolean forgot_or_new_user_tel;
    public boolean iszhuanfa;
    /**
     * Created empty in onCreate; onCreate also clears is_VideoCall_working.
     */
    public ArrayList<String> videocall_receiver_userids;
    public ArrayList<SortModel_Ex> selected_usermsglogIDs;

    public UserQun userqun;
    public UserFuWuHao wsuserfuwuhao;
    /**
     * The three locks are ReentrantLocks made in onCreate, each held as its own object, so a
     * thread that already holds one may lock it again but must unlock it the same number of times.
     */
    public Lock lock_qun;
    public Lock lock_fuwuhao;
    public Lock lock_wsaddressbooks;
    public List<Track> xmTrackList;
    public List<Album> xmAlbumList;
    public int xm_tab_index ;
    public int xm_row ;

    public ArrayList<String> need_update_qunheadicon_qunids;  //需要更新 qun headicon 文件的 qunids
    public UserMsgLog usermsglog;
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public String wsuserqun_userid;  // 用户ID
    public String wsuserqun_qunid;
    public String wsuserqun_messagesw;  // 消息免打扰设置  0-免打扰     1-消息提醒
    public String wsuserqun_zhidingsw;  // 置顶   0-不置顶     1-置顶
    public String wsuserqun_qunnicknamesw;  // 群内昵称显示  0-不显示     1-显示
    public String wsuserqun_qunnickname;
    public String wsuserqun_miyao;
    public String wsuserqun_jiamisw;
    public String wsuserqun_beizhu;


    public String wsqunmember_userid;
    public String wsqunmember_qunid;
    public String wsqunmember_membertype;  //群成员级别 1-群主 2-副群主 3-群成员 4-群黑名单

    // 以下字段为私人群管理信息 ================================================================================================
    public String wsqun_qunid;
    public String wsqun_qunname;
    public Bitmap wsqun_qunheadicon;
    public String wsqun_qunzhu;
    public String wsqun_jiamisw;  // 加密消息开关：0-关  1-开
    public String wsqun_qungonggao;
    public String wsqun_jinyansw;    // 群禁言开关  0-关  1-开
    public String wsqun_builddate;

    public String chathttptitle;
    public String chathttpsubtitle;
    public String chathttpheadicon_http;
    public String moreKB_http;
    public String dbdir1;
    public String dbdir2;
    public String dbdir3;
    public byte[] chathttpheadicon;
    public String chathttppiclinkpaid;
    public String chathttppiclinkprice;



    public String bak;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    public String smsmessage1_zh;
    public String smsmessage2_zh;
    public String smsmessage1_en;
    public String smsmessage2_en;
    public String Videocall_Relay_Manager_Host;
    public String add_downloadaddress;
    public String iphonedownloadaddress;
    public String iphonepingfenaddress;
    public String iphonepingfenaddress_70;
    public String webpageaddress;





    public BiaoQian biaoqian;
    public new_biaoqianActivity mnew_biaoqianActivity;
    public new_userqunActivity mnew_userqunActivity;
    public new_userfuwuhaoActivity mnew_userfuwuhaoActivity;



    /**
     * 32-character MD5 of the concatenated device data, built by init_pushservice; stays null
     * until that method runs.
     */
    public String User_Device_Unique_ID;
    public String wsaddressbooksgroup_userid;
    public String wsaddressbooksgroup_wsaddressbooksgrouptongbuid;
    public String wsaddressbooksgroup_lianxirenuserid;
    public String wsaddressbooksgroup_biaoqianid;
    public String wsaddressbooksbiaoqian_userid;
    public String wsaddressbooksbiaoqian_wsaddressbooksbiaoqiantongbuid;
    public String wsaddressbooksbiaoqian_builddate;
    public String wsaddressbooksbiaoqian_biaoqiandir1;
    public String wsaddressbooksbiaoqian_biaoqiandir2;
    public String wsaddressbooksbiaoqian_biaoqiandir3;


    public String wsaddressbooks_userid;
    public String wsaddressbooks_lianxirentype;   //1-通讯录用户   2-公众号
    public String wsaddressbooks_lianxirenuserid;   //  联系人ID
    public String wsaddressbooks_wsaddressbookstongbuid;
    public String wsaddressbooks_beizhu;  // 备注

    /**
     * The five maker flags are cleared in onCreate and set by init_pushservice from
     * Build.MANUFACTURER, where each test is a case-sensitive substring match.
     */
    public boolean isMeizuDevice;
    public boolean isXiaomiDevice;
    public boolean isOppoDevice;
    public boolean isVivoDevice;
    public boolean isHuaWeiDevice;
    /**
     * Used by mz_pushservice for both register and subScribeAlias.
     */
    public String MZ_APP_ID = "YOUR_MZ_APP_ID";       //魅族AppID
    public String MZ_APP_KEY = "YOUR_MZ_APP_KEY";  //魅族AppKey
    public String oaid;
    public String imei;







    /**
     * Starts as a single space rather than null, so string calls on it do not throw before a login
     * fills it.
     */
    public String UserID;
    public String found_different_device;
    public String old_userid;
    public String old_userdeviceid;
    public String old_user_tel;
    public String old_device_name;
    public String old_device_systemversion;
    public String old_lastlogindate;
    public String old_appversion;



    public String firstinstall;
    public String wsuser_userid;
    public String wsuser_wsusertongbuid;
    public String wsuser_xingbie;
    public String wsuser_nickname;
    public String nickname;
    public String shuoming;
    public String wsuser_dbdir1;
    public String wsuser_dbdir2;
    public String wsuser_dbdir3;
    public String wsuser_areacode;
    public String cityCode;
    public String wsuser_currentcity;
    public String currentcity;
    public String city;
    public String longitude;
    public String latitude;
    public String wsuser_mobilephone;
    public String wsuser_creditlevel;
    public String wsuser_wshao;
    public String wsuser_userlevel;
    public String wsuser_headiconid;
    public String headiconid;
    public String wsuser_customvoiceid;
    public String wsuser_builddate;

    public ImageView headicon ;
    public ImageView headicontemp ;
    public Bitmap wsuser_headicon;
    public Bitmap wsuser_headiconsmall;

    public String wsuser_customvoice;


    public WsEmojiGroup wsEmojiGroup ;
    public WsMovies wsMovies ;

    public SortModel sm_temp;
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////




    public String selected_kefu_userid;
    public String selected_kehu_userid ;


    public String yaoqingren;  // 邀请人UserID

    public String xingbie;
    public String qianming;
    public String myaddress;
    public String qqnum;
    public String zhifubao;
    public String zhifrbaoname;
    public String weixinzhifu;
    public String weixinzhifuname;
    public String wspay;
    public String wspayname;
    public String wx_out_trade_no;


    public String paypal;
    public String paypalname;
    public String yaoqingrennum;
    public String ebay;
    public String ebayname;
    public String zhanghao;
    public String bankname;
    public String subbank;
    public String zhanghaoname;
    public String googleshsw;
    public String applestr;
    public String appleshsw;
    public String lianxiangshsw;
    public String androidstr;
    public String huaweishsw;
    public String xiaomishsw;
    public String samsungshsw;
    public String meitushsw;
    public String meizushsw;
    public String opposhsw;
    public String vivoshsw;
    public String htcshsw;
    public String user_agree;
    public UserChatMsg userchatmsg;



    public String user_areacode;
    public String user_tel;
    public String user_psw;

    public String userlevel;
    public String vipbegindate;
    public String vipenddate;
    public String viplevel;
    public String zhucedate;

    public int current_tab_tag;

    public String msgswitch;
    public String voiceswitch;



    public String vibrationswitch;


    public String noticecontent;




    public boolean istingtong;
    public String mCountry;

    public String mLanguage;

    public boolean is_CameraPusher_working;
    public boolean is_Live_working;
    public boolean is_VideoFilePusher_working;
    public boolean is_search_text;
    public boolean is_VideoCall_working;
    public boolean is_chathttpheadicon_http_ValueChanged;
    public String search_text_wsucmsgid;


    public UserChatMsg userchatmsg_link;

    public UserChatMsg serviceBill_userchatmsg;

    public UserChatMsg serviceinfos_userchatmsg;
    public String device_name;
    public String device_systemversion;



    public boolean user_logined;
    /**
     * Holds " " after onCreate. init_pushservice replaces it with 16 hex characters, adds a
     * "$maker$" prefix for the Xiaomi and Meizu routes, and sets null for the Huawei HMS route.
     * xm_pushservice and mz_pushservice use it as the alias, and pushservice saves it.
     */
    public String pushID;
    public String youkeID;
    public UserChatMsg muserchatmsg;





    public String addfriendyanzhengswitch;
    public String tixingfangshidefault;
    public String tiqianliangdefault;
    public String tixingcishudefault;
    public String tixingjiangedefault;
    public String chongfuzhouqidefault;



    /**
     * Read from the hidden system property only on Huawei devices; stays 0 when the property is
     * absent or not a number, which sends the device to the Xiaomi fallback.
     */
    public int emuiApiLevel;



    public SQLiteDatabase database;



    public String pengyouquangengxinswitch;
    public String zhongxingshsw;
    public String sysnoticesw;


    public String sllshsw;


    public int mMain_hight;
    public int mMain_width;
    public TextView mini_a_view_label;






    public int weixinfasongleixing;
    public ChatAdapter chatadapter;
    public String zhuanfaliuyan;
    public String value2;


    public String dontdisturbstart;
    public String dontdisturbend;
    /**
     * Filled from getRealSize in onCreate, so it covers the whole display including system bars
     * and follows the orientation at app start.
     */
    public int WIDTH_SCREEN;
    public int HEIGHT_SCREEN;




    /**
     * Screen references shared through the application object; they stay null until those screens
     * assign themselves. Of these, getToken reads only mainActivity.
     */
    public NewsActivity newsActivity;
    public MainActivity mainActivity;
    public MoviesActivity moviesActivity;
    public AudiosActivity audiosActivity;
    public ExpressionActivity expressionActivity;
    public MotionActivity mMotionActivity;

    public SortUserFuWuHao userfuwuhao;


    public Locale mlocale;
    private String hw_token;
    public boolean isSupportOppoPush = false;
    public boolean isSupportVivoPush = false;

    public boolean isneeddownloadheadicon;

    /**
     * Set once in onCreate; it does not follow later mount or unmount events.
     */
    public boolean isExistSDCard;  // 是否有SD卡

    public FuWuHao fuwuhao;
    public search_near_serviceActivity msearch_near_serviceActivity;
    public ChatActivity mChatActivity;
    public ChatInfoActivity mChatInfoActivity;
    public ChatBackGroundActivity mChatBackGroundActivity;
    public DonateActivity mDonateActivity;
    public DonateMovActivity mDonateMovActivity;

    public ServiceInfosActivity mServiceInfosActivity;

    public RqsRecordActivity mRqsRecordActivity;
    public ServiceCostActivity mServiceCostActivity;
    public ServiceBillActivity mServiceBillActivity;
    public ServiceOrderActivity mServiceOrderActivity;
    public PostscriptActivity mPostscriptActivity;
    public PostscriptOnceActivity mPostscriptOnceActivity;
    public TransmitActivity mTransmitActivity;
    public ServiceMeterActivity mServiceMeterActivity;
    public MeterDisplayChartActivity mMeterDisplayChartActivity;


    /**
     * 判断 sd卡 是否存在
     *
     * @return 是否存在 SD卡
     */
    private boolean ExistSDCard() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only, removed or shared gives
        // false.
        boolean flag = false;
        if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            flag = true;

        }
        return flag;

    }

    /**
     * Builds a stable ID from build fields: "35" plus seven digits, each the length of one field
     * mod 10 (a 7-letter MODEL gives 7), so the short string is always 9 characters. Its hashCode
     * and the serial's hashCode, each an int widened to long, form the two halves of a UUID
     * returned in 36-character text form.
     */
    public String getUniquePsuedoID() {
        // 由设备的 Build 信息生成一个固定的ID值，对同一台设备来说这个ID是固定的
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        String serial=null;
        UUID deviceUuid=null;

        // 再结合 Build.SERIAL 生成 UUID
        // 如果获取不到 Build.SERIAL，就用固定字符串代替
        try {
            // Read through reflection, so a missing field or a null value lands in the catch and
            // the fixed text is used, which still gives the same UUID on each call for a given
            // device.
            serial = Build.class.getField("SERIAL").get(null).toString();

            // 使用serial号生成UUID
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        } catch (Exception exception) {
            serial = "serial"; // 随便一个初始化
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        }
        return  deviceUuid.toString();
    }

    /**
     * API 24 and later read the first entry of the locale list; older versions read the single
     * deprecated locale field.
     */
    public Locale getCurrentLocale(Context context){
        Locale current_locale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){   //适配 Android 7.0
            current_locale = context.getResources().getConfiguration().getLocales().get(0);   // 获取当前locale
        } else {
            // 系统版本低于7.0时
            current_locale = context.getResources().getConfiguration().locale;
        }
        return  current_locale;
    }


    /**
     * 获取应用实例
     */
    public static App getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        // The order matters: mApplication must be set before any code calls getApplication, and
        // xUtils must be initialised before anything uses x.
        super.onCreate();

        this.isHuaWeiDevice = false;
        this.isVivoDevice = false;
        this.isOppoDevice = false;
        this.isXiaomiDevice = false;
        this.isMeizuDevice = false;

        mApplication = this;
        is_CameraPusher_working = false;
        is_VideoFilePusher_working = false;



        // Initialises the xUtils library with this application before anything uses x.
        x.Ext.init(App.this);
        // Country and language are read once here, so a later change to the system language is not
        // seen until the process restarts.
        mlocale = getCurrentLocale(App.this);   // 获取当前locale
        mCountry = mlocale.getCountry();  // 国家代码
        mLanguage = mlocale.getLanguage();   // 语言代码
        Log.w("Language=",mLanguage);
        Log.w("Country=", mCountry);
        isExistSDCard = ExistSDCard();  //判断 sd卡 是否存在
        // getRealSize fills the Point with the full physical display size in pixels.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);

        this.WIDTH_SCREEN = size.x;
        this.HEIGHT_SCREEN = size.y;
        is_VideoCall_working = false;
        istingtong = true;


        videocall_receiver_userids = new ArrayList<String>();

        // Builds an empty service-account holder with its nested FuWuHao and an empty helper list,
        // so readers can fill in fields without null checks.
        wsuserfuwuhao  = new UserFuWuHao();
        wsuserfuwuhao.fuwuhao = new FuWuHao();
        wsuserfuwuhao.fuwuhaokefus = new ArrayList<>();


        lock_qun = new ReentrantLock();     //锁对象
        lock_fuwuhao = new ReentrantLock();     //锁对象
        lock_wsaddressbooks = new ReentrantLock();     //锁对象

        requestservice_response_userchatmsg = new ArrayList<UserChatMsg>();


        // Single-space placeholders mark account and setting text as not yet loaded while keeping
        // every field non-null.
        UserID = " ";
        youkeID = " ";
        pushID = " ";


        forgot_or_new_user_tel =  false;
        user_logined = false;
        user_areacode = " ";
        user_tel = " ";
        user_psw = " ";

        msgswitch = " ";
        voiceswitch = " ";

        vibrationswitch = " ";
        dontdisturbstart = " ";
        dontdisturbend = " ";
        pengyouquangengxinswitch = " ";

        addfriendyanzhengswitch = " ";

        tixingfangshidefault = " ";
        tiqianliangdefault = " ";
        tixingcishudefault = " ";
        tixingjiangedefault = " ";
        chongfuzhouqidefault = " ";



        // Views are built on the application context so they can outlive any single screen; the
        // default avatar is shown until a real one is loaded.
        headicon = new ImageView(App.this);
        headicon.setImageResource(R.drawable.default_user); // 将头像显示为默认头像
        headicontemp = new ImageView(App.this);
        // No referrer until a login gives one; the login reply gives none as the text "null".
        yaoqingren = "null";
        nickname = "";
        myaddress = "";
        xingbie = "";
        qianming = "";
        zhifubao = "";
        zhifrbaoname = "";
        weixinzhifu = "";
        weixinzhifuname = "";
        longitude = "";
        latitude = "";
        cityCode = "";
        currentcity = "";
        city = "";

        selected_usermsglogIDs = new ArrayList<>();

        iszhuanfa = false;

        if ("1".equals("1")) {

            current_tab_tag = 0;
        }else {

            current_tab_tag = 1;
        }

        // Joined as maker, a hyphen, then model.
        device_name = Build.MANUFACTURER +"-"+ Build.MODEL;
        device_systemversion  = Build.VERSION.RELEASE;  // 设备系统版本

        if (device_name == null) {

            device_name = "unknown_name";
        }
        if (device_systemversion == null) {

            device_systemversion = "unknown_systemversion";
        }
        // Starts as "NO" until other code sees a login from a different device.
        found_different_device = "NO";
        other3shsw = "";


    }



    /**
     * Must run after imei and oaid are assigned, because their text at call time goes into the
     * hash; a null field adds the text "null". It also sets the maker flags and emuiApiLevel and
     * miuiversion that the routing below depends on.
     */
    public void init_pushservice(){
        String device_brand = Build.BRAND;
        String device_vendor = Build.MANUFACTURER; //生产厂商 : "Xiaomi" 、"HUAWEI"、"Meizu" "OPPO"
        Log.w("品牌",device_brand);
        Log.w("厂商",device_vendor);

        // 构建 User_Device_Unique_ID 和 pushID
        String User_Device_Unique_ID_Temp = "Android"+ getUniquePsuedoID() + SerialInfo.getBuildSerialId() + SerialInfo.getAndroidId(App.this)   + SerialInfo.getPid()+this.imei +this.oaid  ;
        this.User_Device_Unique_ID = MD5.getMD5(User_Device_Unique_ID_Temp);   // 设备唯一编号 = 原始设备编号的MD5(32位)
        // Keeps characters 9 to 24 of the 32-character hash, 16 in all; for example a hash
        // starting "0123456789abcdef..." gives "89abcdef" plus the next eight characters.
        this.pushID = this.User_Device_Unique_ID.substring(8, 24);  // 从起始位开始第9位到第24位  共16位

        emuiApiLevel = 0;  //目前华为EMUI版本，10及以上版本才具备HMS功能
        if (device_vendor.contains("HUAWEI")) {
            this.isHuaWeiDevice= true;
            // SystemProperties is not public API, so it is reached by reflection; any failure,
            // including a parseInt of an empty value, leaves emuiApiLevel at 0.
            try {     // 通过反射读取隐藏类 android.os.SystemProperties
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method declaredMethod = cls.getDeclaredMethod("get", String.class);
                emuiApiLevel = Integer.parseInt((String) declaredMethod.invoke(cls, "ro.build.hw_emui_api_level"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        miuiversion = 0;
        if (device_vendor.contains("Xiaomi")) {
            isXiaomiDevice = true;
            Properties prop = new Properties();
            try {
                // Reads the system build.prop file directly; an IOException is only printed and
                // miuiversion stays 0.
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                //miui版本名
                String version_name = prop.getProperty("ro.miui.ui.version.name");
                //miui版本号
                String version_code = prop.getProperty("ro.miui.ui.version.code");
                // Drops the first character of the version name, so a name of "V12" gives "12" and
                // miuiversion 12.
                String R_Version = version_name.substring(1);
                try{
                    miuiversion = Integer.parseInt(R_Version);
                }catch (Exception e){
                    // 解析失败时保持 miuiversion = 0
                }
                Log.w("MIUIINFO","version_name="+version_name+"  version_code"+version_code+"miuiversion="+miuiversion);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (device_vendor.contains("OPPO")) {
            isOppoDevice = true;
        }
        if (device_vendor.contains("vivo")) {
            isVivoDevice = true;
        }
        if (device_vendor.contains("Meizu")) {
            isMeizuDevice = true;
        }



        boolean isHuaWeiSupportPush = false;  //  当前设备是否为华为设备

        if (device_vendor.contains("OPPO") & false) {
            isSupportOppoPush  = PushManager.isSupportPush(this);  // 当前设备是否支持推送
        }

        if (device_vendor.contains("vivo") & false) {
            isSupportVivoPush  = PushClient.getInstance(getApplicationContext()).isSupport();  // 当前设备是否支持推送
        }

        // The first matching branch wins: a Huawei device below EMUI level 10, or a Xiaomi device
        // below MIUI 7, skips ahead to the fallback, which registers with Xiaomi push.
        isHuaWeiSupportPush = device_vendor.contains("HUAWEI");
        if (emuiApiLevel >= 10 & isHuaWeiSupportPush) {   // 华为设备使用 华为push服务
            Log.w("pushservice",  "华为推送服务"+" emuiApiLevel>=10");

            // pushID is cleared for the HMS route, so pushservice would save null as deviceID on
            // this path.
            this.pushID = null;
            hw_pushservice();
        } else if (device_vendor.contains("Xiaomi") & miuiversion>=7 ) {    // 小米设备使用小米push
            Log.w("pushservice",  "小米推送服务");
            // The maker text is added exactly as Build.MANUFACTURER gives it, so a 16-character ID
            // becomes "$Xiaomi$" plus 16 characters, 24 in all.
            this.pushID = "$"+device_vendor+"$"+this.pushID;
            xm_pushservice();
        } else if (device_vendor.contains("Meizu")) {    // 魅族设备使用魅族push
            Log.w("pushservice",  "魅族推送服务");
            // Same prefix scheme as the Xiaomi route, using the Meizu maker text.
            this.pushID = "$"+device_vendor+"$"+this.pushID;

            mz_pushservice();
        }else if (device_vendor.contains("OPPO") & false & isSupportOppoPush) {    // OPPO设备使用OPPO的push
            Log.w("pushservice",  "OPPO推送");
            this.pushID = null;
            oppo_pushservice();
        }else if (device_vendor.contains("vivo") & false & isSupportVivoPush) {    // vivo设备使用vivo的push
            Log.w("pushservice",  "VIVO推送");
            this.pushID = null;
            vivo_pushservice();

        } else {  // 其他设备使用小米推送服务
            Log.w("pushservice",  "推送服务");
            Log.w("pushservice",  "小米推送服务");
            // The fallback always uses the "$Xiaomi$" prefix whatever the real maker, so the
            // server sees these IDs as Xiaomi-routed.
            this.pushID = "$Xiaomi$"+this.pushID;
            xm_pushservice();
        }



        Log.w("device_name",device_name);
        Log.w("device_systemversion",device_systemversion);

        Log.w("User_Device_Unique_ID",User_Device_Unique_ID);
        // pushID is null on the HMS route, so it is logged only when present.
        if (!(this.pushID==null)) Log.w("pushID",this.pushID);
    }





    //华为推送服务==========================================
    public void hw_pushservice() {

        // Starts the HMS agent for this application; the token, state and switch methods below go
        // through HMSAgent.Push and depend on this having run first.
        HMSAgent.init(this);
    }

    /**
     * get token
     */
    public void getToken() {
        Log.w("huaweipush", "get token: begin");
        // A nonzero result code shows a notice through mainActivity, so mainActivity must be
        // assigned before a failed result arrives.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.w("huaweipush", "get token: end" + " code=" + rtnCode);
                if (rtnCode != 0) {
                    String title = getString(R.string.notice);
                    String msg = getString(R.string.hwpushinitfailed);
                    mainActivity.displaymsg(title,msg);
                }
            }
        });
    }

    /**
     * delete token
     */
    public void deleteToken() {
        Log.w("huaweipush", "deleteToken:begin");
        // Passes hw_token as the token to delete; the result code is only logged.
        HMSAgent.Push.deleteToken(hw_token, new DeleteTokenHandler() {
            @Override
            public void onResult(int rst) {
                Log.w("huaweipush", "deleteToken:end" + " code=" + rst);
            }
        });
    }

    /**
     * get push state
     */
    public void getPushStatus() {
        Log.w("huaweipush", "getPushState:begin");
        // The state result is only logged; nothing in this class changes with it.
        HMSAgent.Push.getPushState(new GetPushStateHandler() {
            @Override
            public void onResult(int rst) {
                Log.w("huaweipush", "getPushState:end" + " code=" + rst);
            }
        });
    }

    /**
     * set receive normal message
     */
    public void setReceiveNormalMsg(boolean get) {
        Log.w("huaweipush", "enableReceiveNormalMsg:begin");
        // The boolean turns receipt of pass-through messages on or off; the result code is only
        // logged.
        HMSAgent.Push.enableReceiveNormalMsg(get, new EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rst) {
                Log.w("huaweipush", "enableReceiveNormalMsg:end" + " code=" + rst);
            }
        });
    }

    /**
     * set receive notify message
     */
    public void setReceiveNotifyMsg(boolean get) {
        Log.w("huaweipush", "enableReceiveNotifyMsg:begin");
        // The boolean turns receipt of notification messages on or off; the result code is only
        // logged.
        HMSAgent.Push.enableReceiveNotifyMsg(get, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rst) {
                Log.w("huaweipush", "enableReceiveNotifyMsg:end" + " code=" + rst);
            }
        });
    }

    /**
     * receive message  处理非通知消息
     */
    public void receive_message_from_hw(String msg) {
        // 透传消息
        String content_available = null;
        // Both locals start null so a parse that fails early can be told apart from a complete
        // one.
        String message = null;

        try {
            // Fields are read in order, so a missing later key such as badge, sound, dataID or
            // ws_data throws after content-available and alert are already set, and the message is
            // still handled.
            JSONObject jsonObjecthw = new JSONObject(msg);

            JSONObject apsHW = jsonObjecthw.getJSONObject("aps");
            // If the payload is not JSON or has no "aps" or "content-available", this stays null
            // and the method returns below without broadcasting.
            content_available = apsHW.getString("content-available");  // 0-普通通知消息
            message  = apsHW.getString("alert"); // 消息正文

            apsHW.getString("badge"); //  应用的图标上显示“新的消息数”数字
            apsHW.getString("sound");
            JSONObject dataID  = apsHW.getJSONObject("dataID");
            String msgtype = apsHW.getString("msgtype");

            // For any type other than "other_device_login" the payload must carry ws_data; the
            // value itself is not kept.
            if (!msgtype.equals("other_device_login")) {
                dataID.getString("ws_data");
            }

        } catch (JSONException parae) {
            // 解析失败时忽略，继续处理已取得的字段
            Log.w("huaweipush", "receive message: parse error", parae);
        }
        if (content_available == null) {
            return;
        }

        // Values "1" and "2" are data messages; they are rebroadcast with the raw JSON as the
        // "payload" extra, and setPackage keeps delivery inside this app's package. Any other
        // value, such as "0", is only logged.
        if (content_available.equals("1")|content_available.equals("2")) {  //  数据消息
            Intent aIntent = new Intent("RemotePushMessage");
            aIntent.setPackage("org.renvomex.wenote");
            aIntent.putExtra("payload", msg);
            sendBroadcast(aIntent);
        }     //这里需要注册一个广播，来区分通知消息和透传消息，若是透传，广播onReceive中intent.extras里面带的参数为payload

        Log.w("content_available",content_available);
        Log.w("message",message);
        Logger.log("Got message: " + message);

    }

    //小米推送服务==========================================



    public static class XmHandler extends Handler {

        /**
         * Static class holding an application context, so it does not keep a reference to the
         * enclosing App.
         */
        private Context context;

        public XmHandler(Context context) { // 持有 Context 实例
            this.context = context;
        }

        /**
         * msg.obj must be a String; anything else throws ClassCastException. Empty or null text is
         * skipped.
         */
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            if (!TextUtils.isEmpty(info)) {
                Log.w("小米推送",info);

            }
        }

        /**
         * Same parsing and rebroadcast rules as receive_message_from_hw, but it sends through the
         * stored context and does not log the parse error.
         */
        public void receive_message_from_xm(String msg) {
            // 透传消息
            String content_available = null;
            String message = null;

            try {
                JSONObject jsonObjecthw = new JSONObject(msg);

                JSONObject apsHW = jsonObjecthw.getJSONObject("aps");
                content_available = apsHW.getString("content-available");  // 0-普通通知消息
                message  = apsHW.getString("alert"); // 消息正文

                apsHW.getString("badge"); //  应用的图标上显示“新的消息数”数字
                apsHW.getString("sound");
                JSONObject dataID  = apsHW.getJSONObject("dataID");
                String msgtype = apsHW.getString("msgtype");

                if (!msgtype.equals("other_device_login")) {
                    dataID.getString("ws_data");
                }

            } catch (JSONException parae) {
                // 解析失败时忽略，继续处理已取得的字段
            }
            if (content_available == null) {
                return;
            }

            // Only "1" or "2" trigger the in-package "RemotePushMessage" broadcast carrying the
            // raw JSON.
            if (content_available.equals("1")|content_available.equals("2")) {  //  数据消息
                Intent aIntent = new Intent("RemotePushMessage");
                aIntent.setPackage("org.renvomex.wenote");
                aIntent.putExtra("payload", msg);
                context.sendBroadcast(aIntent);
            }     //这里需要注册一个广播，来区分通知消息和透传消息，若是透传，广播onReceive中intent.extras里面带的参数为payload

            Log.w("content_available",content_available);
            Log.w("message",message);
            Logger.log("Got message: " + message);

        }
    }

    public  void xm_pushservice() {
        // Registration runs only in the app's main process, so other processes of the same app do
        // not register twice.
        if (shouldInit()) {   //  主进程
            // 注册push服务，参数依次是：上下文、appId、appKey
            Log.w("小米推送","注册push服务");
            MiPushClient.registerPush(this, XM_APP_ID, XM_APP_KEY);
            // The alias is the prefixed pushID, so this must run after init_pushservice has built
            // it.
            String Accout = pushID;
            MiPushClient.setAlias(this, Accout, null);  //  给设备设置别名, 小米服务器可通过此别名直接推送

            // The handler is created once and then reused by later calls.
            if (App.sHandler == null) {
                App.sHandler = new XmHandler(getApplicationContext());
            }
        }
    }

    private boolean shouldInit() {
        // Looks for a running process whose pid is this one and whose name equals the package
        // name; any other process returns false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }





    /**
     * Registers again with the same keys using the application context of whatever Context is
     * given.
     */
    public static void reInitPush(Context ctx) {
        MiPushClient.registerPush(ctx.getApplicationContext(), XM_APP_ID, XM_APP_KEY);
    }


    /**
     * Stays null until xm_pushservice runs in the main process; getHandler returns null before
     * that.
     */
    private static XmHandler sHandler = null;

    public static XmHandler getHandler() {
        return sHandler;
    }


    //魅族推送服务==========================================
    public void mz_pushservice() {
        // 启动服务
        Intent intent = new Intent(this, MzPushService.class);
        // Starts the service with its foreground-start action before registering, so the service
        // is running when the SDK begins work.
        intent.setAction(MzPushService.START_FOREGROUD_SERVICE);
        startService(intent);
        com.meizu.cloud.pushsdk.PushManager.register(this, MZ_APP_ID, MZ_APP_KEY);

        // Subscribes the prefixed pushID as the alias under the SDK's own push id; pushID must
        // already be built by init_pushservice.
        com.meizu.cloud.pushsdk.PushManager.subScribeAlias(this, MZ_APP_ID, MZ_APP_KEY,com.meizu.cloud.pushsdk.PushManager.getPushId(this),pushID);  // 以 pushID 作为别名订阅

        //把自己的应用与一个回调对象关联
        MzMsgReceiver.setMyApp(this);  //  设置当前app
    }

    //---oppo推送服务=====================================================================
    public void oppo_pushservice() {
        Log.w("OPPO推送","OPPO推送");
        try {
            //注册push
            Log.w("初始化注册","调用register接口");
            // Registration reports its outcome through m_OPPO_PushCallback; if the call throws,
            // the trace is printed and getRegister is called.
            PushManager.getInstance().register(this,"YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET",m_OPPO_PushCallback);
        }catch (Exception e){
            e.printStackTrace();
            //sdk初始化异常，请检查是否接入appId、appKey参数
            PushManager.getInstance().getRegister();
        }


    }
    /**
     * Each callback only logs; code 0 means success and any other code is logged as a failure with
     * its value.
     */
    private PushCallback m_OPPO_PushCallback = new PushAdapter(){

        @Override
        public void onRegister(int code, String s) {
            if (code == 0) {
                Log.w("注册成功", "registerId:" + s);

            }else{ Log.w("注册失败","code="+code+",msg="+s);}
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                Log.w("注销成功", "code=" + code );
            }else{ Log.w("注销失败","code="+code); }
        }

        @Override
        public void onGetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                Log.w("获取别名成功", "code=" + code +",msg="+Arrays.toString(list.toArray()));
            }else{ Log.w("获取别名失败","code="+code); }
        }

        @Override
        public void onSetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                Log.w("设置别名成功", "code=" + code +",msg="+Arrays.toString(list.toArray()));
            }else{ Log.w("设置别名失败","code="+code); }
        }

        @Override
        public void onUnsetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                Log.w("取消别名成功", "code=" + code +",msg="+Arrays.toString(list.toArray()));
            }else{ Log.w("取消别名失败","code="+code); }
        }

        @Override
        public void onSetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                Log.w("设置标签成功", "code=" + code +",msg="+Arrays.toString(list.toArray()));
            }else{ Log.w("设置标签失败","code="+code); }
        }

        @Override
        public void onUnsetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                Log.w("取消标签成功", "code=" + code +",msg="+Arrays.toString(list.toArray()));
            }else{ Log.w("取消标签失败","code="+code); }
        }

        @Override
        public void onGetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                Log.w("获取标签成功", "code=" + code +",msg="+Arrays.toString(list.toArray()));
            }else{ Log.w("获取标签失败","code="+code); }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // Push and notification status count as normal only when both code and status are 0.
            if (code == 0 && status == 0) {
                Log.w("Push状态正常", "code=" + code +",status="+status);
            }else{ Log.w("Push状态错误","code="+code +",status="+status); }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                Log.w("通知状态正常", "code=" + code +",status="+status);
            }else{ Log.w("通知状态错误","code="+code +",status="+status); }
        }

        @Override
        public void onSetPushTime(int code, String s) {
            Log.w("SetPushTime", "code=" + code + ",result:" + s);
        }
    };

    // ---vivo推送服务=====================================================================
    public void vivo_pushservice() {
        Log.w("VIVO推送","VIVO推送");
        // Initialises the vivo client on the application context.
        PushClient.getInstance(getApplicationContext()).initialize();
    }


    public void pushservice() {
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        // commit writes synchronously, so deviceID holds the current pushID before PushService is
        // started or stopped below.
        final SharedPreferences.Editor editor = getSharedPreferences("WeNotesPushService", android.content.Context.MODE_PRIVATE).edit();
        editor.putString("deviceID", pushID);
        editor.commit();

        SharedPreferences mPreferences = getSharedPreferences("WeNotesPushService", android.content.Context.MODE_PRIVATE);
        // The isStarted flag defaults to false when absent: a stored true stops PushService,
        // otherwise it is started.
        boolean isStarted = mPreferences.getBoolean("isStarted", false);
        if (isStarted) {
            // 停止通讯服务
            PushService.actionStop(getApplicationContext());
        } else {
            // 启动通讯服务
            PushService.actionStart(getApplicationContext());

        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the HMS agent started in hw_pushservice; Android calls onTerminate only in
        // emulated process environments, not on real devices.
        HMSAgent.destroy();

    }





}
