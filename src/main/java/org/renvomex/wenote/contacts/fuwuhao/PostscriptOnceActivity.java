/*
 * Lets the user edit a one-off service request made of a postscript text, a start point, an end
 * point and the driving distance between them. onCreate copies these values from the chat activity
 * held by App into this activity's fields and turns null strings into empty ones. Each onStart
 * rebuilds the list rows from the fields and, once all four coordinates are set, starts an
 * asynchronous AMap drive route search whose result refreshes the distance row. Tapping a row
 * opens a screen for the postscript, either point or the route. Back or send copies the fields
 * back to the chat activity, and send also broadcasts PostscriptOnceOK locally; cancel finishes
 * without copying. EasyImage picker results are shown in App's headicontemp view, and then a
 * clipping screen opens.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;
import org.renvomex.wenote.meinfo.headicon.ClipPictureActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

/**
 * Implements RouteSearch.OnRouteSearchListener so startNav can pass itself as the listener; only
 * the drive callback does any work.
 */
public class PostscriptOnceActivity extends Activity implements RouteSearch.OnRouteSearchListener {
    public Context Settingcontext;
    public App myApp;
    /**
     * True while display_meinfo_data rebuilds the rows; the item click listener ignores taps while
     * it is set.
     */
    public boolean isgettingdata;

    private CustomTitleBar titlebar;

    /**
     * Postscript text being edited. onCreate sets it to an empty string when the chat activity has
     * none, and an empty value makes the postscript row show a hint instead.
     */
    public String Postscript;


    /**
     * Coordinates are kept as decimal strings. An empty string marks a point as unset, and
     * startNav parses them with Double.parseDouble.
     */
    public String start_latitude;
    public String start_longitude;
    public String end_latitude;
    public String end_longitude;


    /**
     * Stays null when the chat activity has no address; display_meinfo_data then shows empty title
     * and address text for that point.
     */
    public SearchAddressInfo start_addressInfo;

    public SearchAddressInfo end_addressInfo;

    private Button sendmessage_button;
    private Button deletlianxiren_button;

    private ListView mListView;

    /**
     * Row data for the list, one map per row. It is cleared before each rebuild, so rows are not
     * appended twice.
     */
    ArrayList<HashMap<String, Object>> postscriptlistItem;
    private RouteSearch routeSearch;
    /**
     * Driving distance in kilometres with one decimal, as text. It starts at "0" and changes only
     * after a drive search returns a path.
     */
    private String distance;
    private KProgressHUD hud;

    @Override
    public void onBackPressed() {
        // Writes every edited value back to the chat activity before finishing, so leaving by back
        // keeps the edits just as send does; the cancel dialog path drops them.
        myApp.mChatActivity.Postscript = Postscript;
        myApp.mChatActivity.start_longitude = start_longitude;
        myApp.mChatActivity.start_latitude = start_latitude;
        myApp.mChatActivity.start_addressInfo = start_addressInfo;
        myApp.mChatActivity.end_longitude = end_longitude;
        myApp.mChatActivity.end_latitude = end_latitude;
        myApp.mChatActivity.end_addressInfo = end_addressInfo;

        // Disabling the title's back image keeps a second tap from running this again while the
        // activity finishes.
        titlebar.mLeftImageView.setEnabled(false);

        finish();

    }


    /**
     * Does the same write-back as onBackPressed, so the chat activity already holds the new values
     * when the local broadcast is sent and the activity finishes.
     */
    public void send_requst_service() {
        myApp.mChatActivity.Postscript = Postscript;
        myApp.mChatActivity.start_longitude = start_longitude;
        myApp.mChatActivity.start_latitude = start_latitude;
        myApp.mChatActivity.start_addressInfo = start_addressInfo;
        myApp.mChatActivity.end_longitude = end_longitude;
        myApp.mChatActivity.end_latitude = end_latitude;
        myApp.mChatActivity.end_addressInfo = end_addressInfo;
        titlebar.mLeftImageView.setEnabled(false);
        send_PostscriptOnceOK();
        finish();
    }

    /**
     * Asks for confirmation first. Confirming finishes without copying the fields back, so the
     * chat activity keeps its earlier values.
     */
    public void requst_service_cancel() {
        String title = getString(R.string.notice);
        String msg = getString(R.string.requestservicecancel);
        displaymsgcancel(title, msg);
    }


    public void displaymsgcancel(String title, String message) {
        Dialog dlg = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create();
        dlg.show();
    }


    /**
     * Plain notice dialog whose positive button only closes the dialog.
     */
    public void displaymsg(String title, String message) {
        Dialog dlg = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
        dlg.show();
    }


    public void send_PostscriptOnceOK() {
        // Local broadcast with action PostscriptOnceOK, delivered only inside this app's process;
        // the extra is a fixed text.
        Intent intent = new Intent("PostscriptOnceOK");
        intent.putExtra("message", "This is my message PostscriptOnceOK!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postscript);

        Settingcontext = this;

        distance = "0";

        this.titlebar = (CustomTitleBar) this.findViewById(R.id.id_ctb_meinfo);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }


            @Override
            public void onRightClickListener() {


            }
        });

        this.myApp = (App) getApplication();
        // Registers this instance on App so other code holding App can reach it.
        myApp.mPostscriptOnceActivity = this;

        if (myApp.mChatActivity.Postscript == null) {

            this.Postscript = "";
        } else {
            this.Postscript = myApp.mChatActivity.Postscript;

        }

        // Null strings become empty so that jisuan_distance can call equals on them and treat the
        // point as unset.
        this.start_longitude = myApp.mChatActivity.start_longitude == null ? "" : myApp.mChatActivity.start_longitude;
        this.start_latitude = myApp.mChatActivity.start_latitude == null ? "" : myApp.mChatActivity.start_latitude;
        this.start_addressInfo = myApp.mChatActivity.start_addressInfo;

        this.end_longitude = myApp.mChatActivity.end_longitude == null ? "" : myApp.mChatActivity.end_longitude;
        this.end_latitude = myApp.mChatActivity.end_latitude == null ? "" : myApp.mChatActivity.end_latitude;
        this.end_addressInfo = myApp.mChatActivity.end_addressInfo;


        this.mListView = (ListView) this.findViewById(R.id.PullRefresh_list_setting);

        postscriptlistItem = new ArrayList<HashMap<String, Object>>();


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // Taps that arrive during a rebuild are dropped.
                if (!isgettingdata) {
                    gotothesubactivity(position);
                }


            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.postscript_footer, null);
        // The footer is added as not selectable, so tapping it does not reach the item click
        // listener; its buttons handle their own clicks.
        mListView.addFooterView(footerView, null, false);

        sendmessage_button = (Button) footerView.findViewById(R.id.sendmessage_Button);
        deletlianxiren_button = (Button) footerView.findViewById(R.id.deletlianxiren_Button);

        // Gray with partial alpha, parsed from an ARGB hex string.
        deletlianxiren_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));

        sendmessage_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("发消息被点击了", "sendmessage");
                send_requst_service();
            }
        });

        deletlianxiren_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w("删除被点击了", "deletlianxiren");
                requst_service_cancel();

            }
        });
        // This first build is cleared and made again in onStart, which runs right after onCreate.
        display_meinfo_data();


    }


    @Override
    public void onStart() {
        super.onStart();


        // Clearing first is needed because display_meinfo_data only appends; without it, each
        // return to this screen would duplicate every row.
        postscriptlistItem.clear();
        display_meinfo_data();
        // Runs on every start, so a point that changed while another screen was on top triggers a
        // new route search when this screen comes back.
        jisuan_distance();


    }



    // Row numbers follow the item order built in display_meinfo_data.
    public void gotothesubactivity(int row) {
        // Index 1 is the postscript row, 3 and 4 are the start and end rows (told apart by
        // is_start_point), and 6 is the distance row. The divider and header rows at 0, 2, 5 and 7
        // open nothing.
        Log.w("row=", "" + row);

        if (row == 1) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(PostscriptOnceActivity.this, fuwuhao_postscripOnceActivity.class);
            startActivity(intent);
        }

        if (row == 3) {
            Intent intent = new Intent();
            intent.putExtra("is_start_point", true);
            intent.setClass(PostscriptOnceActivity.this, PostscriptOnceLocationActivity.class);
            startActivity(intent);
        }
        if (row == 4) {
            Intent intent = new Intent();
            intent.putExtra("is_start_point", false);
            intent.setClass(PostscriptOnceActivity.this, PostscriptOnceLocationActivity.class);
            startActivity(intent);
        }

        if (row == 6) {
            Intent intent = new Intent();
            // The route screen receives the four coordinate strings, which are empty for a point
            // that is unset.
            intent.putExtra("start_longitude", start_longitude);
            intent.putExtra("start_latitude", start_latitude);
            intent.putExtra("end_longitude", end_longitude);
            intent.putExtra("end_latitude", end_latitude);

            intent.setClass(PostscriptOnceActivity.this, ServiceRouteActivity.class);
            startActivity(intent);
        }


    }


    public String removeSpaceAndNewline(String str) {

        // Removes only spaces, carriage returns and line feeds; tabs and other whitespace stay.
        // For "a b\r\n" it returns "ab". A null argument throws NullPointerException.
        String strdata = str.replace(" ", "");
        strdata = strdata.replace("\r", "");
        strdata = strdata.replace("\n", "");

        return strdata;
    }


    public void display_meinfo_data() {


        this.isgettingdata = true;

        // Each row map holds a TagID, the row layout, and pairs of a view id key and a value key
        // for that view. The order in which maps are added is what gotothesubactivity's row
        // numbers depend on.
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("TagID", "0");
        map0.put("LayoutID", R.layout.meinfo_divider_item);
        map0.put("maintitle_View_ID", R.id.maintitle);
        map0.put("maintitle_View_value", " ");
        postscriptlistItem.add(map0);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");
        map2.put("LayoutID", R.layout.fuwuhao_gonggao_item);
        map2.put("maintitle_View_ID", R.id.maintitle);
        map2.put("maintitle_View_value", getString(R.string.requestservicepostscript));

        map2.put("subtitle_View_ID", R.id.subtitle);
        // An empty postscript shows the hint string in place of the text.
        if (Postscript.length() == 0) {
            map2.put("subtitle_View_value", getString(R.string.requestserviceaddition));

        } else {
            map2.put("subtitle_View_value", Postscript);

        }
        map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map2.put("ItemRightarrow_View_value", R.drawable.icon_right);
        postscriptlistItem.add(map2);


        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("TagID", "6");
        map6.put("LayoutID", R.layout.setting_divider_item_qun);
        map6.put("maintitle_View_ID", R.id.maintitle);
        map6.put("maintitle_View_value", getString(R.string.requestservicelocation));
        postscriptlistItem.add(map6);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("TagID", "7");
        map7.put("LayoutID", R.layout.postscript_value_item);
        map7.put("maintitle_View_ID", R.id.maintitle);
        map7.put("maintitle_View_value", getString(R.string.requestservicestartpoint));


        map7.put("title_View_ID", R.id.title);
        // A null address gives empty title and address values, so the row still renders.
        if (start_addressInfo == null) {

            map7.put("title_View_value", "");

        } else {
            map7.put("title_View_value", start_addressInfo.title);

        }

        map7.put("addressName_View_ID", R.id.addressName);
        if (start_addressInfo == null) {
            map7.put("addressName_View_value", "");

        } else {
            map7.put("addressName_View_value", start_addressInfo.addressName);
        }

        map7.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map7.put("ItemRightarrow_View_value", R.drawable.icon_right);
        postscriptlistItem.add(map7);


        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("TagID", "8");
        map8.put("LayoutID", R.layout.postscript_value_item);
        map8.put("maintitle_View_ID", R.id.maintitle);
        map8.put("maintitle_View_value", getString(R.string.requestservicedestination));


        map8.put("title_View_ID", R.id.title);
        if (end_addressInfo == null) {

            map8.put("title_View_value", "");

        } else {
            map8.put("title_View_value", end_addressInfo.title);

        }

        map8.put("addressName_View_ID", R.id.addressName);

        if (end_addressInfo == null) {

            map8.put("addressName_View_value", "");

        } else {
            map8.put("addressName_View_value", end_addressInfo.addressName);

        }


        map8.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map8.put("ItemRightarrow_View_value", R.drawable.icon_right);
        postscriptlistItem.add(map8);


        HashMap<String, Object> map10 = new HashMap<String, Object>();
        map10.put("TagID", "10");
        map10.put("LayoutID", R.layout.meinfo_divider_item);
        map10.put("maintitle_View_ID", R.id.maintitle);
        map10.put("maintitle_View_value", " ");
        postscriptlistItem.add(map10);


        HashMap<String, Object> map11 = new HashMap<String, Object>();
        map11.put("TagID", "11");
        map11.put("LayoutID", R.layout.postscript_distance_item);
        map11.put("maintitle_View_ID", R.id.maintitle);
        map11.put("maintitle_View_value", getString(R.string.requestservicedistance));


        map11.put("title_View_ID", R.id.title);
        // Joins the distance text with the km label, for example "12.3" followed by the motion_km
        // string; before any search finishes it shows "0".
        map11.put("title_View_value", distance + getString(R.string.motion_km));


        map11.put("addressName_View_ID", R.id.addressName);
        map11.put("addressName_View_value", getString(R.string.requestserviceroute));


        map11.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map11.put("ItemRightarrow_View_value", R.drawable.icon_right);
        postscriptlistItem.add(map11);


        HashMap<String, Object> map12 = new HashMap<String, Object>();
        map12.put("TagID", "12");
        map12.put("LayoutID", R.layout.meinfo_divider_item);
        map12.put("maintitle_View_ID", R.id.maintitle);
        map12.put("maintitle_View_value", " ");
        postscriptlistItem.add(map12);


        // A new adapter is made on every rebuild and is handed App and this activity.
        PostscriptOnceAdapter listItemAdapter = new PostscriptOnceAdapter(this, postscriptlistItem);
        listItemAdapter.myApp = (App) getApplication();
        listItemAdapter.postscriptOnceactivity = this;
        mListView.setAdapter(listItemAdapter);

        this.isgettingdata = false;


    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage checks whether this result belongs to its picker and reports through the
        // callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
                System.out.println("头像文件error");
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {


                System.out.println(imageFile.toString() + "头像文件");
                // The picked file is decoded in full and shown in App's headicontemp view, and
                // then the clipping screen opens.
                Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
                myApp.headicontemp.setImageBitmap(bm);
                display_clipview();




            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {
                System.out.println("头像文件Cancel");

                // A cancelled camera capture can leave a photo file behind; it is deleted when
                // EasyImage returns one, and null means there is nothing to delete.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(PostscriptOnceActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }


    /**
     * Uses the non-short-circuit |, so all four equals calls run; any one empty coordinate skips
     * the search.
     */
    public void jisuan_distance() {

        // Empty strings mean a point is unset, so no route is searched until all four coordinates
        // are present and the last shown distance stays. onCreate never leaves the fields null, so
        // equals never runs on null.
        if (start_latitude.equals("") | start_longitude.equals("") | end_latitude.equals("") | end_longitude.equals("")) {


        } else {

            startNav();
        }


    }


    public void startNav() {

        // LatLonPoint takes latitude first. A coordinate that is not a number makes parseDouble
        // throw NumberFormatException, and nothing here catches it.
        LatLonPoint mStartPoint = new LatLonPoint(Double.parseDouble(start_latitude), Double.parseDouble(start_longitude));
        LatLonPoint mEndPoint = new LatLonPoint(Double.parseDouble(end_latitude), Double.parseDouble(end_longitude));

        // A new RouteSearch is made for each call with this activity as listener, so the answer
        // arrives later in onDriveRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        // Uses the default driving mode, with no passby points, no avoid areas and an empty avoid
        // road.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");

        // Asynchronous: returns at once, before any route is known.
        routeSearch.calculateDriveRouteAsyn(query);


    }

    /**
     * The bus, walk and ride callbacks are required by the interface but do nothing, since only
     * drive routes are requested.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

        // A failed search delivers no paths; keep the previous distance.
        if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            return;
        }

        // Only the first path is used for the distance.
        DrivePath drivePath = result.getPaths().get(0);

        // getDistance is in metres; dividing the float by 1000 gives kilometres, so 12345 m
        // becomes 12.345.
        float dis = drivePath.getDistance() / 1000;


        // The "0.0" pattern keeps one decimal, so 12.345 formats as "12.3".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        distance = decimalFormat.format(dis);
        // Rows are rebuilt so the distance row shows the new value.
        this.postscriptlistItem.clear();
        display_meinfo_data();


    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }





    @Override
    protected void onDestroy() {


        // Clears the EasyImage settings tied to this context before the activity goes away.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }


    public void display_clipview() {
        // Opens the clipping screen with an empty userdata extra. The image itself is not put in
        // the intent; it was set on App's headicontemp before this call.
        Intent intent = new Intent();
        intent.putExtra("userdata", "");


        intent.setClass(PostscriptOnceActivity.this, ClipPictureActivity.class);
        startActivity(intent);
    }

}
