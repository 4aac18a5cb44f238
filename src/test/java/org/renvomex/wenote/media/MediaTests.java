package org.renvomex.wenote.media;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.Ui;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the media tests: the chat screen with Bob, as his contact opens it. */
public final class MediaTests {
    private MediaTests() {
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Alice logs in and opens her chat with Bob from her contacts (Contacts, Bob, Send Message). */
    public static Ui chatWithBob() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Contacts");
        ui.click("Bob");
        ui.click("sendmessage_Button");
        return ui;
    }

    /** Alice sends Bob a picture from the phone, a QR code of the text; Bob logs in and opens it from his chats. */
    public static Ui qrPictureAtBobs(String qrText) throws Exception {
        Ui ui = chatWithBob();
        ui.picture("qr.png", qrText);
        ui.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        ui.waitMs(1000);
        ui.tap(ui.find("iv_grid"));
        ui.click("pick_preview_select");
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        ui.logInAs("13800000002", "bob123");
        ui.click("[Picture]");
        ui.tap(ui.find("receiver_msgimage"));
        ui.waitMs(600);
        return ui;
    }

    /** The phone's microphone (a 440 Hz tone, at 8 kHz as it is heard) and AAC codecs as Robolectric offers them. */
    static void microphone() {
        CodecRulesTest.aacCodecs();
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                byte[] tone = CodecRulesTest.pcm(size / 2, 8000);
                System.arraycopy(tone, 0, data, offset, size);
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** A tap at a fraction of a view's width (segment controls). */
    static void tapAt(View v, float fx) {
        long t = System.currentTimeMillis();
        float x = v.getWidth() * fx;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A finger's tap (down and up) on a view that reads touches itself. */
    static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static List<View> byId(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
