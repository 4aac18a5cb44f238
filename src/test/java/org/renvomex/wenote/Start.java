/*
 * Runs as a JUnit test under Robolectric with three shadows of its own: app services that are
 * created and bound as on a device, TextureViews that get a surface once laid out, and cameras
 * that deliver preview frames. run() prepares the phone with Ui.device(), launches the app through
 * Ui, saves two screenshots around the splash, then executes each step of the wenote.start.steps
 * property in order. A step is a verb, optionally followed by ':' and an argument, and maps onto
 * one Ui method; the activity and its texts are printed after every step.
 */
package org.renvomex.wenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start command (README): runs the app under Robolectric with the backend stand-in on a phone
 * with GPS, a step counter, cameras and the app's own services, lets the splash's 2 s pass (splash.png and
 * main.png are saved), then carries out the steps given in -Dstart.steps, separated by ';' (the
 * README's table lists them). After each step it prints the current activity and the texts on
 * screen. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.Services.class, Start.Surfaces.class, Start.Cameras.class})
public class Start {
    @Test
    public void run() throws Exception {
        // Sets up GPS, the step counter and the cameras before any screen of the app starts.
        Ui.device();
        Ui ui = Ui.launch();
        System.out.println("> start: " + ui.describe());
        System.out.println("  saved " + ui.shot("splash"));
        // Longer than the splash's 2 s, so the next screen has appeared before it is described and
        // saved.
        ui.waitMs(2500);
        System.out.println("> after splash: " + ui.describe());
        System.out.println("  saved " + ui.shot("main"));
        // Empty by default, so a run without the property only saves the two screenshots.
        String steps = System.getProperty("wenote.start.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            // "type:loginsign_tel=123" gives verb "type", name "loginsign_tel" and value "123";
            // without '=' value is null, and click, tap and the like use the whole argument.
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            int eq = arg.indexOf('=');
            String name = eq < 0 ? arg : arg.substring(0, eq);
            String value = eq < 0 ? null : arg.substring(eq + 1);
            switch (verb) {
                case "click":
                    ui.click(arg);
                    break;
                case "tap":
                    // tap, doubletap and longpress need a shown view and stop the run with an
                    // exception when there is none.
                    ui.tap(ui.shown(arg));
                    break;
                case "doubletap":
                    ui.doubleTap(ui.shown(arg));
                    break;
                case "longpress":
                    ui.longPress(ui.shown(arg));
                    break;
                case "type":
                    ui.type(name, value);
                    break;
                case "key":
                    ui.action(name, value);
                    break;
                case "switch":
                    ui.toggle(arg);
                    break;
                case "pick":
                    ui.pick(name, value);
                    break;
                case "day":
                    ui.day(arg.equals("today") ? java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)
                            : Integer.parseInt(arg));
                    break;
                case "grant":
                    // "grant" alone passes no names, which makes Ui grant what the current screen
                    // asked for.
                    ui.grant(arg.isEmpty() ? new String[0] : arg.split(","));
                    break;
                case "location":
                    // The argument is "latitude,longitude", e.g. "1.5,2.5".
                    ui.location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                    break;
                case "steps":
                    ui.steps(Integer.parseInt(arg));
                    break;
                case "picture":
                    System.out.println("  put " + ui.picture(name, value));
                    break;
                case "video":
                    // Appending ",3" supplies the default length: "x.mp4=5" gives 5 MiB and 3 s,
                    // "x.mp4=5,10" gives 5 MiB and 10 s, and no value gives 1 MiB and 3 s.
                    String[] size = (value == null ? "1,3" : value + ",3").split(",");
                    System.out.println("  put " + ui.video(name, Double.parseDouble(size[0]), Integer.parseInt(size[1])));
                    break;
                case "answer":
                    ui.answer(arg);
                    break;
                case "back":
                    ui.back();
                    break;
                case "wait":
                    ui.waitMs(Long.parseLong(arg));
                    break;
                case "shot":
                    System.out.println("  saved " + ui.shot(arg));
                    break;
                default:
                    // A misspelled verb ends the run here rather than being skipped.
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step + ": " + ui.describe());
        }
    }

    /**
     * The phone's part in the app's own services: a service that is bound while it runs (started,
     * or bound with BIND_AUTO_CREATE) is created (and started, if it was) and bound with its own
     * onBind, as a device does; stopService ends it, and so does the unbinding of one that was only
     * bound.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        /**
         * Own services started through startService, until stopService.
         */
        private static final Set<ComponentName> started = new HashSet<>();
        /**
         * The live service of each own component, created at its first binding.
         */
        private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
        /**
         * Which component each connection binds, so unbinding can tell when the last connection to
         * a service goes.
         */
        private static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();

        /**
         * Robolectric calls this between tests, so static state does not carry from one run to the
         * next.
         */
        @org.robolectric.annotation.Resetter
        public static void reset() {
            started.clear();
            running.clear();
            bound.clear();
        }

        /**
         * Only explicit intents for this app's package count; others give null and are left to the
         * default shadow.
         */
        private static ComponentName own(Intent intent) {
            ComponentName c = intent.getComponent();
            return c != null && c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) ? c : null;
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            if (own(intent) != null) {
                // Only recorded here; this shadow creates the service at its first binding.
                started.add(own(intent));
            }
            return super.startService(intent);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            ComponentName c = own(intent);
            if (c != null && running.containsKey(c)) {
                // Removed before destroying, so a later binding builds a fresh service.
                running.remove(c).destroy();
            }
            started.remove(c);
            return super.stopService(intent);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            ComponentName c = own(intent);
            // A service is created when it is not yet running and was either started or is bound
            // with BIND_AUTO_CREATE; binding without that flag to a stopped service creates
            // nothing.
            if (c != null && !running.containsKey(c) && (started.contains(c) || (flags & Context.BIND_AUTO_CREATE) != 0)) {
                try {
                    ServiceController<? extends Service> s = Robolectric.buildService(
                            Class.forName(c.getClassName()).asSubclass(Service.class), intent).create();
                    if (started.contains(c)) {
                        // onStartCommand with flags 0 and start id 1, as for a first start.
                        s.startCommand(0, 1);
                    }
                    running.put(c, s);
                    // Registered before super.bindService, so the connection receives this
                    // service's own binder.
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(c, s.get().onBind(intent));
                } catch (ClassNotFoundException e) {
                    // A component naming a class that does not exist ends the run.
                    throw new IllegalStateException(e);
                }
            }
            // Connections to services that are not running are not tracked.
            if (c != null && running.containsKey(c)) {
                bound.put(conn, c);
            }
            return super.bindService(intent, conn, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection conn) {
            ComponentName c = bound.remove(conn);
            // Only a service that was never started and has no other connection left is destroyed.
            if (c != null && !started.contains(c) && running.containsKey(c) && !bound.containsValue(c)) {
                running.remove(c).destroy();
            }
            super.unbindService(conn);
        }
    }

    /**
     * The phone's part in a TextureView: its surface comes up once the view is attached and laid
     * out (a phone makes it at the first frame drawn), and the listener set by then is told.
     */
    @Implements(android.view.TextureView.class)
    public static class Surfaces extends ShadowView {
        @RealObject
        private android.view.TextureView view;

        @Implementation
        protected void onAttachedToWindow() {
            // Calls the real TextureView method through the @Direct reflector, which bypasses this
            // shadow and so avoids calling itself again.
            org.robolectric.util.reflector.Reflector.reflector(TextureViewReflector.class, view).onAttachedToWindow();
            // Posted, so the view has been laid out before a surface is made.
            view.post(this::surfaceUp);
        }

        private void surfaceUp() {
            // Stops once the view is detached or already has a surface, so a surface is made only
            // once.
            if (!view.isAttachedToWindow() || view.isAvailable()) {
                return;
            }
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                // Tries again every 16 ms until the view has a size.
                view.postDelayed(this::surfaceUp, 16);
                return;
            }
            android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
            // The view keeps its surface in this private field; setting it makes the view report
            // the surface as its own.
            ReflectionHelpers.setField(view, "mSurface", surface);
            android.view.TextureView.SurfaceTextureListener l = view.getSurfaceTextureListener();
            if (l != null) {
                // A listener set after this point is not told.
                l.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }

        @ForType(android.view.TextureView.class)
        interface TextureViewReflector {
            @Direct
            void onAttachedToWindow();
        }
    }

    /** The phone's cameras: while one previews, a frame of its preview size arrives every 50 ms. */
    @Implements(android.hardware.Camera.class)
    public static class Cameras extends ShadowCamera {
        private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                // The loop ends by itself once preview stops or the camera is released.
                if (isPreviewing() && !isReleased()) {
                    android.hardware.Camera.Size size = getParameters().getPreviewSize();
                    // The byte size of one YUV 4:2:0 (NV21) frame at 12 bits a pixel: 640 x 480
                    // gives 460800 bytes.
                    invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                    main.postDelayed(this, 50);
                }
            }
        };

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            // Removing first keeps one frame loop when preview is started again.
            main.removeCallbacks(frame);
            main.postDelayed(frame, 50);
        }
    }
}
