package org.renvomex.wenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Drives the app under Robolectric the way a user does: starts the launcher activity, follows
 * the activities it starts (and their results), clicks, types, goes back and takes pictures.
 * Used by the start command (Start) and by the tests.
 */
public class Ui {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the backend stand-in, then the activity of the manifest's MAIN/LAUNCHER filter. */
    public static Ui launch() throws Exception {
        BackendServer.start();
        Ui ui = new Ui();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ui.stack.push(Robolectric.buildActivity(cls, launcher).setup());
        return ui;
    }

    /**
     * From a fresh start: lets the splash pass, agrees to the privacy terms, logs in with a user of
     * the backend stand-in's data (area code 86) and skips the first-start guide.
     */
    public static Ui loggedIn(String tel, String psw) throws Exception {
        Ui ui = launch();
        ui.waitMs(2500);
        ui.click("btn_enter");
        ui.type("loginsign_tel", tel);
        ui.type("loginsign_psw", psw);
        ui.click("loginsign_login");
        ui.waitMs(1000);
        if (ui.find("Skip") != null) {
            ui.click("Skip");
        }
        return ui;
    }

    /** Opens an activity of the app from an intent, as startActivity would. */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(c);
        c.setup();
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for the given time while the app's background threads work. */
    public void waitMs(long ms) throws Exception {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10);
            follow();
        }
        settle();
    }

    /** Lets posted work and network replies arrive, then follows activity starts and finishes. */
    public void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
            if (follow()) {
                i = 0;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean follow() throws Exception {
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = current();
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null
                && started.intent.getComponent().getPackageName().equals(top.getPackageName())) {
            requestCodes.put(top, started.requestCode);
            Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started.intent);
            stack.peek().pause().stop();
            stack.push(c);
            c.setup();
            return true;
        }
        // An activity below the top that finished itself (a splash, say) leaves the stack.
        boolean changed = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c != stack.peek() && c.get().isFinishing()) {
                stack.remove(c);
                c.destroy();
                changed = true;
            }
        }
        if (top.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = stack.pop();
            int resultCode = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            done.pause().stop().destroy();
            Activity below = current();
            Integer req = requestCodes.remove(below);
            if (req != null && req >= 0) {
                shadowOf(below).callOnActivityResult(req, resultCode, data);
            }
            stack.peek().restart().resume();
            return true;
        }
        return changed;
    }

    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();

    /** The views a user can touch now: the latest showing dialog, else the activity's window. */
    public View root() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The latest dialog, while it shows over the current activity. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c == null || c == current() ? d : null;
    }

    /** Finds a shown view by its id name, else by its text. */
    public View find(String nameOrText) {
        View r = root();
        int id = r.getResources().getIdentifier(nameOrText, "id", current().getPackageName());
        if (id != 0) {
            View v = findShown(r, id);
            if (v != null) {
                return v;
            }
        }
        List<View> hits = new ArrayList<>();
        collectByText(r, nameOrText, hits);
        return hits.isEmpty() ? null : hits.get(0);
    }

    private static View findShown(View v, int id) {
        if (!v.isShown() && v.getParent() != null) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void collectByText(View v, String text, List<View> hits) {
        if (!v.isShown() && v.getParent() != null) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectByText(g.getChildAt(i), text, hits);
            }
        }
    }

    /**
     * Clicks a view by id name or text: a list row through its list; a view with a click listener
     * (or the nearest parent with one) by a click; any other view by a touch on its middle.
     */
    public void click(String nameOrText) throws Exception {
        View v = find(nameOrText);
        if (v == null) {
            throw new IllegalStateException("no shown view '" + nameOrText + "' in " + describe());
        }
        View row = v;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View
                && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            tap(v);
        }
        settle();
    }

    /** A finger down and up on the middle of the view. */
    public void tap(View v) throws Exception {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /** Types text into a view found by its id name. */
    public void type(String name, String text) throws Exception {
        View v = find(name);
        if (!(v instanceof TextView)) {
            throw new IllegalStateException("no text field '" + name + "' in " + describe());
        }
        ((TextView) v).setText(text);
        settle();
    }

    public void back() throws Exception {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** Saves a PNG of the window (or of the showing dialog) under the given name. */
    public File shot(String name) throws Exception {
        View v = root();
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File(System.getProperty("wenote.start.out", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The texts shown now, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collectTexts(root(), out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (!v.isShown() && v.getParent() != null) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    public String describe() {
        Activity a = current();
        return (a == null ? "(no activity)" : a.getClass().getName()) + " " + texts();
    }
}
