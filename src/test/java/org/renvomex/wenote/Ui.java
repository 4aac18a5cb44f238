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
        ui.logIn(tel, psw);
        return ui;
    }

    /** On the login screen: logs in with a sample user and skips the first-start guide. */
    public void logIn(String tel, String psw) throws Exception {
        type("loginsign_tel", tel);
        type("loginsign_psw", psw);
        click("loginsign_login");
        waitMs(1000);
        if (find("Skip") != null) {
            click("Skip");
        }
    }

    /** Goes back until the main screen's tabs show. */
    public void home() throws Exception {
        while (!(current() instanceof MainActivity)) {
            back();
        }
    }

    /** From any screen: back to the main screen, Me, Log In / Sign Up as another sample user, then the Chats tab. */
    public void logInAs(String tel, String psw) throws Exception {
        home();
        click("Me");
        click("Log In / Sign Up");
        logIn(tel, psw);
        click("main_tab_chats");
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
            frame();
            Thread.sleep(10);
            follow();
        }
        settle();
    }

    private Bitmap display;

    /**
     * The phone's display while time passes: the window, once it changed (was invalidated) since its
     * last frame, is drawn again, as a phone draws the next frame (views such as the map's react to
     * being drawn).
     */
    private void frame() {
        View v = stack.isEmpty() ? null : root();
        if (v == null || v.getWidth() == 0 || v.getHeight() == 0 || !v.isDirty()) {
            return;
        }
        if (display == null || display.getWidth() != v.getWidth() || display.getHeight() != v.getHeight()) {
            display = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        }
        v.draw(new Canvas(display));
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
        if (shadow.isTaskMovedToBack() && movedBack.add(top)) {
            // The task goes behind the phone's home screen: its top activity stops.
            behind = top;
            stack.peek().pause().stop();
            return true;
        }
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null && behind == top && (started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0
                && started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(top.getClass().getName())) {
            // Started from outside (a float window) in a new task: the task comes back as it was.
            behind = null;
            stack.peek().restart().resume();
            return true;
        }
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
        if (started != null && started.requestCode >= 0) {
            // Another app (album, camera, file picker) is asked for a result: answer() gives it.
            askedBy = top;
            asked = started;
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
    private Activity askedBy;
    private ShadowActivity.IntentForResult asked;
    private ShadowActivity.PermissionsRequest answeredPermissions;
    private final java.util.Set<Activity> movedBack = new java.util.HashSet<>();
    private Activity behind;
    private Media media;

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

    /**
     * Finds a shown view by its id name, else by its text; "@NAME" finds a picture shown from the
     * drawable NAME. "#N" at the end picks the N-th (from 0) of the views found. What no shown row
     * of a list holds is looked for as a user would, by scrolling the shown lists.
     */
    public View find(String what) {
        int n = 0;
        int hash = what.lastIndexOf('#');
        if (hash > 0 && what.substring(hash + 1).matches("[0-9]+")) {
            n = Integer.parseInt(what.substring(hash + 1));
            what = what.substring(0, hash);
        }
        List<View> hits = findAll(what);
        if (hits.size() <= n) {
            for (View v : collect(root(), x -> x instanceof AdapterView)) {
                AdapterView<?> list = (AdapterView<?>) v;
                int was = list.getFirstVisiblePosition();
                for (int pos = 0; pos < list.getCount() && hits.size() <= n; pos++) {
                    scroll(list, pos);
                    hits = findAll(what);
                }
                if (hits.size() > n) {
                    break;
                }
                scroll(list, was);
            }
        }
        return hits.size() > n ? hits.get(n) : null;
    }

    private static void scroll(AdapterView<?> list, int pos) {
        list.setSelection(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The app's windows that float over all others (a float window, with the overlay permission). */
    private static List<View> overlays() {
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        List<View> out = new ArrayList<>();
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams && ((android.view.WindowManager.LayoutParams)
                    v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                out.add(v);
            }
        }
        return out;
    }

    /** In the windows floating over the others first, then in root(). */
    private List<View> findAll(String what) {
        for (View over : overlays()) {
            if (!findAll(over, what).isEmpty()) {
                return findAll(over, what);
            }
        }
        return findAll(root(), what);
    }

    private List<View> findAll(View r, String what) {
        String pkg = current().getPackageName();
        if (what.startsWith("@")) {
            int own = r.getResources().getIdentifier(what.substring(1), "drawable", pkg);
            int res = own != 0 ? own : r.getResources().getIdentifier(what.substring(1), "drawable", "android");
            return collect(r, v -> {
                android.graphics.drawable.Drawable d = v instanceof android.widget.ImageView
                        ? ((android.widget.ImageView) v).getDrawable() : v.getBackground();
                return d != null && res != 0 && shadowOf(d).getCreatedFromResId() == res;
            });
        }
        int id = r.getResources().getIdentifier(what, "id", pkg);
        List<View> hits = collect(r, v -> id != 0 && v.getId() == id);
        return hits.isEmpty() ? collect(r, v -> v instanceof TextView && what.contentEquals(((TextView) v).getText())) : hits;
    }

    /** The view find() finds, which must be shown. */
    public View shown(String what) {
        View v = find(what);
        if (v == null) {
            throw new IllegalStateException("no shown view '" + what + "' in " + describe());
        }
        return v;
    }

    /** The text of the text view shown(what) finds. */
    public String text(String what) {
        return ((TextView) shown(what)).getText().toString();
    }

    /** The shown views, depth first from v, that are what the test asks for. */
    public static List<View> collect(View v, java.util.function.Predicate<View> test) {
        List<View> hits = new ArrayList<>();
        collect(v, test, hits);
        return hits;
    }

    private static void collect(View v, java.util.function.Predicate<View> test, List<View> hits) {
        if (!v.isShown() && v.getParent() != null) {
            return;
        }
        if (test.test(v)) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), test, hits);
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
        tap(v, 0.5f, 0.5f);
    }

    /** A finger down and up at a point given as fractions of the view's width and height. */
    public void tap(View v, float fx, float fy) throws Exception {
        float x = v.getWidth() * fx;
        float y = v.getHeight() * fy;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /** Two quick taps on the middle of the view. */
    public void doubleTap(View v) throws Exception {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        long[] at = {0, 40, 120, 160};
        int[] act = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP,
                android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(i < 2 ? t : t + at[2], t + at[i], act[i], x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** A finger held for a second on the middle of the view, then lifted. */
    public void longPress(View v) throws Exception {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(down);
        down.recycle();
        waitMs(1000);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(up);
        up.recycle();
        settle();
    }

    /**
     * The keyboard's action key on the text field: the action the field asks for (imeOptions), else
     * the given one (search, go, send, next, done), else done.
     */
    public void action(String name, String key) throws Exception {
        View v = find(name);
        if (!(v instanceof TextView)) {
            throw new IllegalStateException("no text field '" + name + "' in " + describe());
        }
        int id = ((TextView) v).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        if (id <= android.view.inputmethod.EditorInfo.IME_ACTION_NONE) {
            String[] keys = {"go", "search", "send", "next", "done"};
            id = android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(key)) {
                    id = android.view.inputmethod.EditorInfo.IME_ACTION_GO + i;
                }
            }
        }
        ((TextView) v).onEditorAction(id);
        settle();
    }

    /** A tap on the switch of the row that shows the view found (or on that view, if it is a switch). */
    public void toggle(String nameOrText) throws Exception {
        View v = find(nameOrText);
        List<View> s = new ArrayList<>();
        for (View row = v; s.isEmpty() && row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            s = collect(row, x -> x instanceof android.widget.CompoundButton || x.getClass().getSimpleName().endsWith("SwitchView"));
        }
        if (s.isEmpty()) {
            throw new IllegalStateException("no switch by '" + nameOrText + "' in " + describe());
        }
        tap(s.get(0));
    }

    /**
     * Turns the wheel picker found by its id name to the item showing value: taps on the items
     * above or below the middle (at most three rows away, as the wheel shows them) until it is
     * in the middle, letting the wheel settle between taps.
     */
    public void pick(String name, String value) throws Exception {
        View v = find(name);
        List<?> items = field(v, "items");
        float item = Ui.<Float>field(v, "itemHeight");
        int want = items.indexOf(value);
        if (want < 0) {
            throw new IllegalStateException("no item '" + value + "' in " + items);
        }
        for (int turns = 0; turns < 100; turns++) {
            int at = (Integer) v.getClass().getMethod("getSelectedItem").invoke(v);
            if (at == want) {
                return;
            }
            int rows = Math.max(-3, Math.min(3, want - at));
            long t = android.os.SystemClock.uptimeMillis();
            float y = v.getHeight() / 2f + rows * item;
            android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
            android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0);
            v.dispatchTouchEvent(down);
            v.dispatchTouchEvent(up);
            Bitmap b = Bitmap.createBitmap(Math.max(1, root().getWidth()), Math.max(1, root().getHeight()), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 20; i++) {
                waitMs(50);
                root().draw(new Canvas(b));
            }
            settle();
        }
    }

    /** A tap on day `day` of the month that the shown calendar shows. */
    public void day(int day) throws Exception {
        List<View> cals = collect(root(), x -> x.getClass().getSimpleName().equals("CalendarView"));
        if (cals.isEmpty()) {
            throw new IllegalStateException("no calendar in " + describe());
        }
        View cal = cals.get(0);
        View grid = ((ViewGroup) cal).getChildAt(1);
        java.util.Calendar g = java.util.Calendar.getInstance();
        g.clear();
        g.set(Ui.<Integer>field(cal, "shownYear"), Ui.<Integer>field(cal, "shownMonth") - 1, 1);
        int index = g.get(java.util.Calendar.DAY_OF_WEEK) - 1 + day - 1;
        java.lang.reflect.Method firstRow = grid.getClass().getDeclaredMethod("firstRow");
        firstRow.setAccessible(true);
        int cell = Ui.<Integer>field(cal, "itemHeightPx");
        float x = (index % 7 + 0.5f) * grid.getWidth() / 7f;
        float y = (index / 7 - (Integer) firstRow.invoke(grid) + 0.5f) * cell;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        grid.dispatchTouchEvent(down);
        grid.dispatchTouchEvent(up);
        settle();
    }

    /** A private field of a screen or view (its list, its rows, its state). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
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

    /** Submit without letting the reply in, then the spinner cancelled and back: the user leaves before the reply. */
    public void submitAndLeave() throws Exception {
        find("Submit").performClick();
        dialog().onBackPressed();
        back();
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

    /** The phone's sensors as a device has them: GPS switched on, a step counter, a back and a front camera. */
    public static void device() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.hardware.SensorManager sm = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(android.hardware.Sensor.TYPE_STEP_COUNTER) == null) {
            shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_STEP_COUNTER));
        }
        for (int id = 0; id < 2; id++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * The user allows permissions: the ones named (CAMERA or android.permission.CAMERA), or with
     * none named those the current screen asks for; a request the screen made is answered.
     * SYSTEM_ALERT_WINDOW (drawing over other apps) is allowed in the phone's settings screen,
     * which returns to the app when the app opened it.
     */
    public void grant(String... names) throws Exception {
        ShadowActivity.PermissionsRequest req = shadowOf(current()).getLastRequestedPermission();
        boolean open = req != null && req != answeredPermissions;
        List<String> perms = new ArrayList<>();
        for (String n : names) {
            perms.add(n.contains(".") ? n : "android.permission." + n);
        }
        if (perms.isEmpty() && open) {
            perms.addAll(java.util.Arrays.asList(req.requestedPermissions));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms.toArray(new String[0]));
        if (perms.contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            if (asked != null && android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction())) {
                Activity to = askedBy;
                int code = asked.requestCode;
                asked = null;
                shadowOf(to).callOnActivityResult(code, Activity.RESULT_CANCELED, null);
            }
        }
        if (open) {
            answeredPermissions = req;
            int[] results = new int[req.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = current().checkSelfPermission(req.requestedPermissions[i]);
            }
            current().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
        settle();
    }

    /** A GPS fix at the given place, now. */
    public void location(double lat, double lng) throws Exception {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(10);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        settle();
    }

    /** The step counter's count since the phone started (device() gives the phone its counter). */
    public void steps(int total) throws Exception {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(android.hardware.Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[] {total}).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build());
        settle();
    }

    /**
     * Puts a picture (a 300 x 300 PNG or JPEG, by the name's ending) in the phone's DCIM folder and
     * media store: a QR code of qrText if one is given, else a coloured picture.
     */
    public File picture(String name, String qrText) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        if (qrText == null) {
            b.eraseColor(0xFF3080E0);
        } else {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(qrText, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        boolean jpeg = name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg");
        File f = onDevice(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        }
        media().add(f, jpeg ? "image/jpeg" : "image/png", 0);
        return f;
    }

    /**
     * Puts a video of the given size (MiB) and length (s) in the phone's DCIM folder and media store:
     * an MP4 file whose movie header (moov/mvhd) gives its length, its media data blank.
     */
    public File video(String name, double mib, int seconds) throws Exception {
        File f = onDevice(name);
        long size = Math.max(148, (long) (mib * 1024 * 1024));
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(148);
        head.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        head.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            head.putInt(m);
        }
        head.put(new byte[24]).putInt(2).putInt((int) (size - 140)).put("mdat".getBytes());
        try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(f, "rw")) {
            r.setLength(0);
            r.write(head.array());
            r.setLength(size);
        }
        media().add(f, "video/mp4", seconds * 1000L);
        return f;
    }

    private static File onDevice(String name) {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, name);
    }

    private Media media() {
        if (media == null) {
            media = Robolectric.setupContentProvider(Media.class);
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, media);
        }
        return media;
    }

    /**
     * The other app that the screen asked for a result (album, camera, file picker) answers with
     * the file of that name put on the phone: a camera writes it where it was asked to
     * (EXTRA_OUTPUT), the others hand back its address.
     */
    public void answer(String name) throws Exception {
        if (asked == null) {
            throw new IllegalStateException("no other app was asked for a picture or file; " + describe());
        }
        File f = onDevice(name);
        Intent data = new Intent();
        android.net.Uri out = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            try (java.io.OutputStream o = current().getContentResolver().openOutputStream(out)) {
                java.nio.file.Files.copy(f.toPath(), o);
            }
        } else {
            data.setData(android.net.Uri.fromFile(f));
        }
        Activity to = askedBy;
        int code = asked.requestCode;
        asked = null;
        shadowOf(to).callOnActivityResult(code, Activity.RESULT_OK, data);
        settle();
    }

    /** The phone's media store: the pictures and videos put on it, newest first, as the "media" provider answers. */
    public static class Media extends android.content.ContentProvider {
        private final List<android.content.ContentValues> rows = new ArrayList<>();

        void add(File f, String mime, long durationMs) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(android.provider.MediaStore.MediaColumns._ID, rows.size() + 1);
            v.put(android.provider.MediaStore.MediaColumns.DATA, f.getPath());
            v.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
            v.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mime);
            v.put(android.provider.MediaStore.MediaColumns.SIZE, f.length());
            v.put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            v.put(android.provider.MediaStore.MediaColumns.DURATION, durationMs);
            rows.add(0, v);
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            String kind = uri.getPathSegments().contains("video") ? "video/" : uri.getPathSegments().contains("images") ? "image/" : "";
            String[] cols = projection != null ? projection : new String[] {android.provider.MediaStore.MediaColumns._ID,
                    android.provider.MediaStore.MediaColumns.DATA, android.provider.MediaStore.MediaColumns.MIME_TYPE};
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            for (android.content.ContentValues v : rows) {
                if (v.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE).startsWith(kind)) {
                    Object[] row = new Object[cols.length];
                    for (int i = 0; i < cols.length; i++) {
                        row[i] = v.get(cols[i]);
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Saves a PNG of the window (or of the showing dialog), with the windows floating over it, under the given name. */
    public File shot(String name) throws Exception {
        View v = root();
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        if (behind != null && behind == current()) {
            canvas.drawColor(0xFF202830); // the phone's home screen, in front of the app's task
        } else {
            v.draw(canvas);
        }
        for (View over : overlays()) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) over.getLayoutParams();
            canvas.save();
            canvas.translate(lp.x, lp.y);
            over.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("wenote.start.out", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Rows of a table of the app's local database matching where/args. */
    public static int count(String table, String where, String... args) {
        android.database.Cursor c = ((App) RuntimeEnvironment.getApplication()).database.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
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
