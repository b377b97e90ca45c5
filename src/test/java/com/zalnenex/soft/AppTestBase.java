package com.zalnenex.soft;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnenex.soft.ui.activity.CoachApplication;
import com.zalnenex.soft.utils.Constants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;
import server.CoachServer;

/**
 * Runs the app in Robolectric against the backend replacement, started once in-process at the
 * address that the coach.base_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CoachServer server;
    private static final AtomicLong mobiles = new AtomicLong(System.currentTimeMillis() % 100000000L);

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = CoachServer.start(new URL(System.getProperty("coach.base_url")).getPort());
        }
        // each test gets a fresh application; drop the subscribers of the previous one
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        // the device stands in Shanghai, where the seeded orders are
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    protected static Context app() {
        return CoachApplication.getInstance();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the backend replacement, the way a second device would. */
    protected static String post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** From now on the app sends its requests to path to url instead, e.g. a closed port. */
    protected static void redirect(String path, String url) {
        CoachApplication.getInstance().retrofit_2.client().interceptors().add(chain -> chain.proceed(
            chain.request().urlString().endsWith(path) ? chain.request().newBuilder().url(url).build() : chain.request()));
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", mobiles.incrementAndGet() % 100000000L);
    }

    /** An account made on the server with this password, the way a second device would. */
    protected static String account(String password) throws Exception {
        String mobile = newMobile();
        post("/sms/send", "mobile", mobile, "type", "1");
        post("/user/register", "mobile", mobile, "vercode", server.lastSmsCode(mobile, 1));
        post("/sms/send", "mobile", mobile, "type", "2");
        post("/user/get_passwd", "mobile", mobile, "password", password, "vercode", server.lastSmsCode(mobile, 2));
        return mobile;
    }

    /** An account made on the server, signed in on this device as the login screen leaves it. */
    protected static String signedInCoach(String password) throws Exception {
        return signIn(account(password), password);
    }

    /** Signs the account in on this device as the login screen leaves it. */
    protected static String signIn(String mobile, String password) throws Exception {
        post("/user/login", "mobile", mobile, "password", password);
        CoachApplication.getInstance().putToken(server.tokenOf(mobile));
        Constants.saveLogin(app(), true);
        return mobile;
    }

    protected static Intent nextStarted() {
        return shadowOf(CoachApplication.getInstance()).getNextStartedActivity();
    }

    /** The texts of the shown views under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The next started intent for cls, skipping the others; waits for it. */
    protected static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = nextStarted();
            while (i != null && found[0] == null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                } else {
                    i = nextStarted();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the snackbar shown in the screen, or null. */
    protected static String snack(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Idles until no request is in flight and every reply has been handled. */
    protected static void settle() {
        waitFor(() -> {
            if (calls() > 0) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            return calls() == 0;
        });
    }

    private static int calls() {
        com.squareup.okhttp.Dispatcher d = CoachApplication.getInstance().retrofit_2.client().getDispatcher();
        return d.getRunningCallCount() + d.getQueuedCallCount();
    }

    /** Taps the list's load-more footer. */
    protected static void loadMore(ListView list) {
        HeaderViewListAdapter ad = (HeaderViewListAdapter) list.getAdapter();
        ad.getView(ad.getCount() - list.getFooterViewsCount(), null, list).performClick();
    }

    /** Pulls the list down from its top and lets go. */
    protected static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
    }
}
