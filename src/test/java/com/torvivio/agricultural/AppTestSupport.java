package com.torvivio.agricultural;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import portal.PortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the server stand-in, pointed at by the app's setting, and ways to
 * start screens, wait for answers and find or tap views.
 */
public abstract class AppTestSupport {
    protected static PortalServer sServer;

    @BeforeClass
    public static void startServer() throws IOException {
        sServer = PortalServer.start(0);
        System.setProperty(AgriculturalApplication.SERVER_PROPERTY, sServer.getBaseAddress());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Each test starts with a new Glide, as each start of the app does. The shared one would outlive
     * the test: a load still out when a test ends has its answer dropped with the main looper's
     * queue, and every later load of that image joins it and never ends.
     */
    @Before
    public void startGlideAfresh() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /**
     * Starts the manifest's LAUNCHER activity, as Android does, once the adverts that the
     * Application asked for at its start are in (so that the first page has them).
     */
    public static ActivityController<? extends Activity> launchHome() throws ClassNotFoundException {
        idleUntil(() -> !AgriculturalApplication.getApplication().getAdvertisArray().isEmpty());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> home = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(home, intent).setup();
    }

    /** Runs the main looper until the condition holds: answers from the network arrive there. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting; the server got " + sServer.getRequests());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until every request that the app sent is answered and its answer handled. */
    public static void idleUntilAnswered() {
        try {
            Field client = AgriculturalApplication.class.getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(AgriculturalApplication.getApplication())).dispatcher();
            idleUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests the server stand-in has received whose path and body hold the text. */
    public static int count(String part) {
        int count = 0;
        for (String request : sServer.getRequests()) {
            if (request.contains(part)) {
                count++;
            }
        }
        return count;
    }

    /** Waits until the server stand-in has received a request whose path and body hold the text. */
    public static String awaitRequest(String part) {
        final String[] found = new String[1];
        idleUntil(() -> {
            for (String request : sServer.getRequests()) {
                if (request.contains(part)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Every view under root (root included) of the given class, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (type.isInstance(root)) {
            list.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return list;
    }

    /** The first clickable TextView under root whose text is the given text, or null. */
    public static TextView button(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.isClickable() && view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** A finger down and up at (x, y) of the view, as a tap reaches it. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The content scrolled to its top, then a finger drawn down the pull-to-refresh layout. */
    public static void pullDown(ViewGroup layout) {
        layout.getChildAt(layout.getChildCount() - 1).scrollTo(0, 0);
        drag(layout, 100, 400);
    }

    /** The content scrolled to its end, then a finger drawn up the pull-to-refresh layout. */
    public static void pullUpAtBottom(ViewGroup layout) {
        layout.getChildAt(layout.getChildCount() - 1).scrollTo(0, Integer.MAX_VALUE / 2);
        drag(layout, 400, 100);
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
