// STAND-IN for the camera (a device): the picture to decode is handed in ("scan_image_path" or the album); decoding is real (zxing).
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chathttp.HttpActivity;

/**
 * QR code recognition (zxing). As a screen ("scan"): the camera is a device, so its stand-in is a
 * picture handed in, either as a file path in the extra "scan_image_path" (what the camera would
 * have seen) or chosen from the album, and that picture is decoded. Without the screen:
 * init(app, activity) then shibieqrcode(bitmap) decodes a picture shown in another screen (the
 * chat picture viewer's "recognise QR code in picture").
 * <p>
 * A web link opens in HttpActivity; the app's own codes ("qrf_add_lianxiren$userid",
 * "qrf_add_userfwh$fuwuhaoid", "qrf_add_userqun$builddate$qunid$qunzhu") and any other text are
 * shown in a dialog. A screen started for a result also returns the text in "result".
 */
public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_ALBUM = 30571;

    public App myApp;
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
        String path = getIntent().getStringExtra("scan_image_path");
        if (path != null) {
            Bitmap bitmap = null;
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "picture not read: " + e);
            }
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.capture_preview)).setImageBitmap(bitmap);
                shibieqrcode(bitmap);
            } else {
                displaymsg(getString(R.string.notice), getString(R.string.scan_no_qrcode));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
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
            shibieqrcode(bitmap);
        }
    }

    /** Decodes the QR code in the picture and acts on it (see the class comment). */
    public void shibieqrcode(Bitmap bitmap) {
        String text = decode(bitmap);
        if (text == null) {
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
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            reader.reset();
        }
        try {
            Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void handleResult(String text) {
        Log.w(TAG, "QR code: " + text);
        if (host == this && getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
        }
        String lower = text.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            Intent intent = new Intent();
            intent.putExtra("mtitle", host.getString(R.string.scan_result));
            intent.putExtra("mUrl", text);
            intent.setClass(host, HttpActivity.class);
            host.startActivity(intent);
            return;
        }
        String[] parts = text.split("\\$");
        String message = text;
        if (parts.length >= 2 && parts[0].equals("qrf_add_lianxiren")) {
            message = String.format(host.getString(R.string.scan_user), parts[1]);
        } else if (parts.length >= 2 && parts[0].equals("qrf_add_userfwh")) {
            message = String.format(host.getString(R.string.scan_fuwuhao), parts[1]);
        } else if (parts.length >= 3 && parts[0].equals("qrf_add_userqun")) {
            message = String.format(host.getString(R.string.scan_qun), parts[2]);
        }
        displaymsg(host.getString(R.string.scan_result), message);
    }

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
