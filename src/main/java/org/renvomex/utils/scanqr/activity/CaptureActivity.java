// STAND-IN for the camera (a device): the picture to decode is chosen from the album; decoding is real (zxing).
package org.renvomex.utils.scanqr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_fuwuhaoActivity;
import org.renvomex.wenote.contacts.newfriends.add_friendActivity;

/**
 * QR code recognition (zxing). As a screen ("scan"): the camera is a device, so its stand-in is a
 * picture chosen from the album, and that picture is decoded. Without the screen:
 * init(app, activity) then shibieqrcode(bitmap) decodes a picture shown in another screen (the
 * chat picture viewer's "recognise QR code in picture").
 * <p>
 * A web link opens in HttpActivity. The app's own codes: a user's ("qrf_add_lianxiren$userid",
 * user_erweimaActivity) opens his add-friend profile through the friend search (add_friendActivity);
 * a service account's ("qrf_add_userfwh$fuwuhaoid", fuwuhao_erweimaActivity) opens its page through
 * the account search (search_fuwuhaoActivity); a group's ("qrf_add_userqun$builddate$qunid$qunzhu",
 * qun_erweimaActivity) joins the group while it is valid (join_qun). Any other text is shown in a
 * dialog.
 */
public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";
    /**
     * The request code that onActivityResult matches for the album picker.
     */
    private static final int REQUEST_ALBUM = 30571;

    public App myApp;
    /**
     * The Activity used for strings, dialogs and starting screens; init sets it, so shibieqrcode
     * must not run before init.
     */
    private Activity host;

    /** For use without starting the screen: the app and the screen that shows the outcome. */
    public void init(App app, Activity activity) {
        myApp = app;
        host = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Started as a screen, this Activity is its own host.
        init((App) getApplication(), this);
        findViewById(R.id.capture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        findViewById(R.id.capture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as a cancelled pick or a result with no URI, are ignored.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when reading fails; decodeStream returns
            // null for data that is not an image, and that null leads to the no-QR message below.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "picture not read: " + e);
            }
            if (bitmap == null) {
                displaymsg(getString(R.string.notice), getString(R.string.scan_no_qrcode));
                return;
            }
            ((ImageView) findViewById(R.id.capture_preview)).setImageBitmap(bitmap);
            // The picture is shown before decoding, so the user sees which picture was read.
            shibieqrcode(bitmap);
        }
    }

    /** Decodes the QR code in the picture and acts on it (see the class comment). */
    public void shibieqrcode(Bitmap bitmap) {
        String text = decode(bitmap);
        if (text == null) {
            // Used through init, this object is not itself a screen on display, so strings and
            // dialogs go through host.
            displaymsg(host.getString(R.string.notice), host.getString(R.string.scan_no_qrcode));
            return;
        }
        handleResult(text);
    }

    /** The text of the QR code in the picture, or null when there is none. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A full copy of the ARGB pixels: a 1000 x 1000 picture needs an int array of 4,000,000
        // bytes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the picture for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        QRCodeReader reader = new QRCodeReader();
        try {
            // HybridBinarizer sets thresholds block by block; when it fails,
            // GlobalHistogramBinarizer below uses one threshold for the whole picture, which can
            // read some codes the first misses.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            reader.reset();
        }
        try {
            Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            // Both attempts failing means no readable QR code; the callers turn null into the
            // no-QR message.
            return null;
        }
    }

    private void handleResult(String text) {
        Log.w(TAG, "QR code: " + text);
        // Lower case is used only for the scheme test; the original text is passed on, because the
        // rest of a URL can be case-sensitive.
        String lower = text.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            Intent intent = new Intent();
            intent.putExtra("mtitle", host.getString(R.string.scan_result));
            intent.putExtra("mUrl", text);
            intent.setClass(host, HttpActivity.class);
            host.startActivity(intent);
            return;
        }
        // split takes a regular expression, so $ is escaped; the group code
        // "qrf_add_userqun$date$qunid$qunzhu" gives four parts, and its date with spaces and
        // colons stays one part.
        String[] parts = text.split("\\$");
        // Each length check makes sure the indexes read in its branch exist.
        if (parts.length >= 2 && parts[0].equals("qrf_add_lianxiren")) {
            Intent intent = new Intent();
            intent.putExtra("qr_userid", parts[1]);
            intent.setClass(host, add_friendActivity.class);
            host.startActivity(intent);
        } else if (parts.length >= 2 && parts[0].equals("qrf_add_userfwh")) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "YES");
            intent.putExtra("qr_fuwuhaoid", parts[1]);
            intent.setClass(host, search_fuwuhaoActivity.class);
            host.startActivity(intent);
        } else if (parts.length >= 4 && parts[0].equals("qrf_add_userqun")) {
            // Parts 1, 2 and 3 are the build date, the group id and the group owner, in that
            // order.
            join_qun(parts[1], parts[2], parts[3]);
        } else {
            // Unknown prefixes and codes with too few parts fall through to plain display.
            displaymsg(host.getString(R.string.scan_result), text);
        }
    }

    /**
     * A group's code holds for the validity seconds that getqrtime.php gives, counted from its
     * builddate to the server's time now. While it holds, the user adds himself to the group as
     * the group's member list is changed (updateuserqunmember.php); else he is told it has expired.
     */
    private void join_qun(final String builddate, final String qunid, final String qunzhu) {
        RequestParams postparams = new RequestParams();
        postparams.put("appversion", "1.0.1");
        // The server gives both the current time and the validity period, so a code's age is
        // measured against server time, not the phone's clock.
        new AsyncHttpClient().post("http://qrservice.example/wenotes/getqrtime.php", postparams, new Reply() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String now;
                int youxiaoqi;
                try {
                    // Any status other than YES leads to the same network error toast as a missing
                    // field.
                    if (!response.getString("returnstatus").equals("YES")) {
                        throw new JSONException("returnstatus");
                    }
                    now = response.getString("builddate");
                    // The validity period arrives as a string of whole seconds.
                    youxiaoqi = Integer.parseInt(response.getString("youxiaoqi"));
                } catch (JSONException | NumberFormatException e) {
                    Toast.makeText(host, host.getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both times must follow this pattern; both are parsed in the device time zone,
                // which cancels out in the difference.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long age;
                try {
                    age = format.parse(now).getTime() - format.parse(builddate).getTime();
                } catch (ParseException e) {
                    // A code drawn before the server's time came (builddate "0") never held.
                    age = Long.MAX_VALUE;
                }
                // With youxiaoqi 600, a code 599 s old joins, one exactly 600 s old still joins,
                // and one 601 s old has expired; a negative age also joins. The 1000L makes the
                // multiplication long, so a large period cannot overflow an int.
                if (age > youxiaoqi * 1000L) {
                    displaymsg(host.getString(R.string.notice), host.getString(R.string.scan_qun_expired));
                } else {
                    add_qun_member(qunid, qunzhu);
                }
            }
        });
    }

    private void add_qun_member(String qunid, String qunzhu) {
        RequestParams postparams = new RequestParams();
        // The user is both the requester and the only member added (userids_add_num 1, idsadd0);
        // userids_del_num 0 removes nobody.
        postparams.put("userid", myApp.UserID);
        postparams.put("qunzhu_userid", qunzhu);
        postparams.put("wsuserqunqunid", qunid);
        postparams.put("userids_add_num", "1");
        postparams.put("idsadd0", myApp.UserID);
        postparams.put("userids_del_num", "0");
        postparams.put("appversion", "1.0.1");
        new AsyncHttpClient().post("http://wenote.example/wenotes/updateuserqunmember.php", postparams, new Reply() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if ("YES".equals(response.optString("returnstatus"))) {
                    // Only after the server accepts does the main screen's group check run, before
                    // the joined message is shown.
                    myApp.mainActivity.check_wsuserqun_new_info(true, false);
                    displaymsg(host.getString(R.string.notice), host.getString(R.string.scan_qun_joined));
                } else {
                    displaymsg(host.getString(R.string.notice), host.getString(R.string.scan_qun_failed));
                }
            }
        });
    }

    /** A reply to the group code's calls: a failed request shows the network error. */
    private abstract class Reply extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Toast.makeText(host, host.getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(host, host.getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The button has no action, so a tap only dismisses the dialog; it is built on host, so it
     * also shows when this object is used through init.
     */
    public void displaymsg(String title, String message) {
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(host.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }
}
