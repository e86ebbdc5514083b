/*
 * Base class for Robolectric screen tests. Each test gets a fresh ApiServer on the port named by
 * the http.proxyPort system property, and teardown stops Volley's queue and the server, then drops
 * the cached user and the local database. The helpers start a screen with an optional bundle,
 * follow the intent it started, advance the main looper until an asynchronous reply has landed,
 * and find or click views by their visible text. Tests assert on toasts, started intents and
 * stored rows.
 */
package com.torlatec.producer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlatec.producer.bean.UserInfo;
import com.torlatec.producer.db.OperateSQLiteHelper;
import com.torlatec.producer.util.PreferencesHelper;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.volley.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import api.ApiServer;

/** Runs a screen against the backend stand-in, which each test starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Read once when the class loads, so plainHttpFails can always put the real port back after
     * overwriting the property; startServer's parseInt throws if the property was never set.
     */
    private static final String PORT = System.getProperty("http.proxyPort");

    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(Integer.parseInt(PORT));
    }

    @After
    public void stopServer() {
        // The port is restored first, so a test that failed while plain http was broken cannot
        // leave the next test broken.
        plainHttpFails(false);
        RequestManager.getRequestQueue().stop();
        server.stop();
        // Clearing the cached user and closing the database means the next test starts with
        // neither a session nor open stored state.
        UserHelper.init(RuntimeEnvironment.getApplication()).setUserInfo(null);
        OperateSQLiteHelper.getInit(RuntimeEnvironment.getApplication()).exit();
    }

    /** While set, plain http requests go to a port where nothing listens and fail; https ones still reach the stand-in. */
    protected static void plainHttpFails(boolean fails) {
        System.setProperty("http.proxyPort", fails ? "1" : PORT);
    }

    /** Saves the seeded factory as the logged-in user, as LoginActivity does. */
    protected void login() {
        // These are the account, password and factory id the server already holds, so later
        // requests made as this user succeed.
        UserInfo user = new UserInfo();
        user.setAccount("13800000000");
        user.setPassword("123456");
        user.setFactory_id("1");
        UserHelper.init(RuntimeEnvironment.getApplication()).updateUser(user);
        PreferencesHelper.getInstance("Setting").setParam(RuntimeEnvironment.getApplication(), "isLine", true);
    }

    /** Runs the main looper, with Volley's replies, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Allows up to 20 s of wall time. Each round moves the main looper clock on by 100 ms to
        // run due messages such as Volley replies, then tests the condition; the 20 ms sleep gives
        // network threads time to post. waitFor(() -> true) runs exactly one round.
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test at once instead of being
            // retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static <T extends Activity> T start(Class<T> screen, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that the given one opened last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity also removes the intent from the queue, unlike
        // peekNextStartedActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was opened");
        }
        try {
            // The class comes from the intent's component, and the same intent is passed on, so
            // extras such as "bundle" reach the new screen.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view cuts off its whole subtree; the walk is depth first, in child
        // order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so hints of empty fields are never collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the first visible view that shows the text. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows " + text);
        }
        // Climbs to the nearest ancestor that has a click listener, because a label often sits
        // inside a clickable row; if none has one, the top view gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search for the first visible TextView whose text equals the given text exactly;
     * a match inside a hidden container is never found.
     */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
