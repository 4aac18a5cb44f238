package org.renvomex.wenote.media;

import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.chat.ChatActivity;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the media tests: the chat screen with Bob, as a chat row opens it. */
public final class MediaTests {
    private MediaTests() {
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Alice logs in and opens her chat with Bob the way the contact's "send message" does. */
    public static Ui chatWith(String objid, String name, String chattype) throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        openChat(ui, objid, name, chattype);
        return ui;
    }

    /** Opens the logged-in user's chat with objid as its row in the chat list opens it. */
    public static void openChat(Ui ui, String objid, String name, String chattype) throws Exception {
        App app = app();
        UserMsgLog log = new UserMsgLog();
        log.userid = app.UserID;
        log.chattype = chattype;
        log.objname = name;
        log.objid = objid;
        log.newnum = "0";
        log.msg = "";
        log.builddate = "" + System.currentTimeMillis();
        log.messagesw = "0";
        log.zhidingsw = "0";
        app.usermsglog = log;
        app.mainActivity.save_usermsglog(log, false);
        app.is_search_text = false;
        Intent i = new Intent(app, ChatActivity.class);
        i.putExtra("userdata", "");
        ui.open(i);
    }

    static Ui chatWithBob() throws Exception {
        return chatWith("10002", "Bob", "1");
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

    /** Rows of a local table matching where/args. */
    static int count(String table, String where, String... args) {
        Cursor c = app().database.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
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

    /** A private field of a screen (its list, its rows). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
