package id.co.bralerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import id.co.bralerio.android.service.GASpiceService;

/**
 * The device's part of running the app under Robolectric: the backend stand-in, a GPS fix, granted
 * permissions, the bound RoboSpice service, the main looper, the screen. The app's own classes are
 * created by the app.
 */
public class Device {

    /** Central Jakarta, where the seed data's events are. */
    public static final double LAT = -6.2088, LON = 106.8456;

    public static void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setLocation(LAT, LON);
        GASpiceService service = Robolectric.buildService(GASpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GASpiceService.class), service.onBind(new Intent(app, GASpiceService.class)));
    }

    public static void setLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        shadowOf(lm).simulateLocation(fix);
    }

    /** The fix is lost: no provider knows a last location until setLocation gives one again. */
    public static void loseFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
    }

    /** Location is switched off: no provider is enabled. */
    public static void locationOff() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    /** Puts an activity in the background, as starting another one over it does. */
    private static void cover(Activity activity) {
        ActivityController<?> controller = controllers.get(activity);
        if (controller != null && !activity.isFinishing()) {
            controller.pause().stop();
        }
    }

    /** Sends the app to the background and brings it back, as the home key and the launcher do. */
    public static void leaveAndReturn(Activity activity) {
        cover(activity);
        controllers.get(activity).restart().resume();
        settle();
    }

    /** Turns the screen: the activity is made anew from the state it saved, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until the app is quiet: nothing due on it and no background thread of
     * the app's (a RoboSpice request, a storage loader) still working, at most 10 s.
     */
    public static void settle() {
        settle(10000);
    }

    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 6) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appWorking();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a thread other than the main one is running the app's code. */
    private static boolean appWorking() {
        Thread main = Looper.getMainLooper().getThread();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == main || t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("id.co.bralerio.android.") || c.startsWith("com.aldadex.lib.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        cover(from);
        return launch(expected, next);
    }

    /** Starts the activity that the given one started for a result, remembering who waits for it. */
    public static <T extends Activity> T followForResult(Activity from, Class<T> expected) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null || !expected.getName().equals(next.intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start for a result, got " + next);
        }
        cover(from);
        T started = launch(expected, next.intent);
        waiting.put(started, new Object[]{from, next.intent});
        return started;
    }

    private static final java.util.Map<Activity, Object[]> waiting = new java.util.HashMap<>();

    /**
     * Closes a finished activity and brings back the one that started it, handing it the result
     * when it waits for one, as Android would.
     */
    public static void returnResult(Activity finished) {
        Object[] caller = waiting.remove(finished);
        controllers.remove(finished).pause().stop().destroy();
        if (caller != null) {
            Activity back = (Activity) caller[0];
            ActivityController<?> controller = controllers.get(back);
            controller.restart();
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
            shadowOf(back).receiveResult((Intent) caller[1], shadow.getResultCode(), shadow.getResultIntent());
            controller.resume();
        }
        settle();
    }

    /** Taps a view, then lets the app answer. */
    public static void tap(View view) {
        view.performClick();
        settle();
    }

    /** Taps the first row of a list that shows the given text. */
    public static void tapRow(android.widget.AdapterView<?> list, String text) {
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of all rows of a list, as its adapter shows them. */
    public static List<String> rowTexts(android.widget.AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.addAll(texts(adapter.getView(i, null, (ViewGroup) list)));
        }
        return out;
    }

    /** The texts shown on screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Drags a list up with a finger until its last row shows, then lets the app answer. */
    public static void scrollToEnd(android.widget.AbsListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, 0.8f, 0.2f);
        }
        settle();
    }

    /** One finger stroke down the middle of the view, between the given fractions of its height. */
    public static void drag(View view, float fromFraction, float toFraction) {
        float x = view.getWidth() / 2f, from = view.getHeight() * fromFraction, to = view.getHeight() * toFraction;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, to, 0));
    }

    private static int pictures;

    /**
     * Answers the camera or gallery request the app made last (an activity started for a result)
     * with a small JPEG in the given colour, as those apps would: the camera writes it to the file
     * in EXTRA_OUTPUT and answers with no data, the gallery answers with a content Uri that opens it.
     * The app is in the background meanwhile and comes back with the result.
     */
    public static void answerPicture(Activity from, int color) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] jpeg = out.toByteArray();
        Intent data = null;
        String action = asked == null ? null : asked.intent.getAction();
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            android.net.Uri target = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream file = new FileOutputStream(target.getPath())) {
                file.write(jpeg);
            }
        } else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
            android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/" + (++pictures));
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
                    new java.util.function.Supplier<java.io.InputStream>() {
                        @Override
                        public java.io.InputStream get() {
                            return new java.io.ByteArrayInputStream(jpeg);
                        }
                    });
            data = new Intent().setData(picked);
        } else {
            throw new AssertionError("expected a camera or gallery request, got " + (asked == null ? null : asked.intent));
        }
        cover(from);
        ActivityController<?> controller = controllers.get(from);
        controller.restart();
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, data);
        controller.resume();
        settle();
    }

    /**
     * Lets the given time pass on the device's clock, so that work the app delayed (such as its
     * once-a-second polls for a location fix) runs, then lets the app answer.
     */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /**
     * Lets the app answer until the condition holds, for answers that come from the app's own
     * threads (at most 20 s); fails when it never does.
     */
    public static void settleUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting for " + what);
            }
            settle(200);
        }
        settle();
    }
}
