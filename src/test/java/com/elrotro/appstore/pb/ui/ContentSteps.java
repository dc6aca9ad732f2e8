/*
 * Steps shared by the content tests. Each instance owns an AppDriver and one signed-up user (uid,
 * token), whose stored login lets main() skip the guide. The static find, has and texts walk the
 * shown view tree by text. tap, reveal and drag act on views the way a finger does and then run
 * the main looper, while started drains the intents Robolectric recorded, so screens the app asks
 * for are checked but never started. call posts a server request as this user.
 */
package com.elrotro.appstore.pb.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.util.MkbPreferences;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the content tests share: a signed-in user's start, taps on what the screens show, the server's side. */
final class ContentSteps {
    /**
     * One driver per instance, so each test's app and state are its own.
     */
    final AppDriver driver = new AppDriver();
    String uid, token;

    /** Signs up on the server and stores the login as a returning user has it (guide seen). */
    ContentSteps(String phone) throws Exception {
        // signIn returns the uid first and the token second.
        String[] user = driver.signIn(phone);
        uid = user[0];
        token = user[1];
        MkbPreferences.putString(driver.app, "SP_KEY_USER_PHONE", phone);
        // The guide flag is set so the launch goes straight to the main screen.
        MkbPreferences.putBoolean(driver.app, "SP_KEY_IS_SHOW_USER_GUIDE", true);
    }

    /** Launches the app and runs until the main screen shows. */
    MainActivity main() throws Exception {
        driver.launch();
        driver.await(() -> driver.current() instanceof MainActivity);
        return (MainActivity) driver.current();
    }

    /** Runs until a visible text of the top screen contains this. */
    Activity awaitText(String text) throws Exception {
        // The current screen can be null before any activity is up, hence the check before has.
        driver.await(() -> driver.current() != null && has(driver.current(), text));
        return driver.current();
    }

    static boolean has(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    static List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    /** The first shown TextView whose text contains this, or null. */
    static TextView find(View view, String text) {
        // A view that is INVISIBLE or GONE is skipped along with its children. The search is
        // depth-first in child order and matches by contains, so "更多" also matches "更多 >" or
        // "更多精选", whichever comes first in the tree.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text, or the nearest of its parents that takes taps. */
    void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    void tap(View root, String text) {
        View v = find(root, text);
        // The failure message lists every text shown under the root, to show what was there
        // instead.
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(root));
        tap(v);
    }

    /** Scrolls the list as a finger does until a text shows in it. */
    TextView reveal(RecyclerView list, String text) {
        // At most 50 scrolls of half the list's height each (a 600-pixel list moves 300 per step);
        // the 100 ms run lets the new rows bind before the next search.
        for (int i = 0; i < 50; i++) {
            TextView v = find(list, text);
            if (v != null) return v;
            list.scrollBy(0, list.getHeight() / 2);
            driver.run(100);
        }
        throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(list));
    }

    void tap(View v) {
        View target = v;
        // Climbs parents until one has a click listener, as a tap on a label reaches its row; it
        // fails when it runs past the root view.
        while (!target.hasOnClickListeners()) {
            ViewParent p = target.getParent();
            if (!(p instanceof View)) throw new AssertionError("nothing takes a tap on " + v);
            target = (View) p;
        }
        target.performClick();
        // a moment for the screen to answer, as a finger leaves (screens asked for stay unstarted)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger dragging on the view by this many pixels (down if more than 0) and letting go. */
    void drag(View view, int distance) {
        // Every event shares one timestamp, so the drag has no speed for a fling.
        long t = SystemClock.uptimeMillis();
        // Steps of 20 pixels in the drag's direction, from y 700 at x 100: a distance of 600 sends
        // 31 moves, 0 to 600 inclusive, and then the up at 1300.
        int step = distance > 0 ? 20 : -20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int d = 0; Math.abs(d) <= Math.abs(distance); d += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 700 + d, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700 + distance, 0));
    }

    /** The activities the app asked to start since the last look, without starting them. */
    List<Intent> started() {
        // Drains Robolectric's queue of started intents, so each call returns only what was
        // requested since the previous one.
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(driver.app).getNextStartedActivity()) != null) out.add(i);
        return out;
    }

    /** A call as this user makes it. */
    JSONObject call(String call, String... fields) throws Exception {
        // uid and token lead, then the caller's name-value pairs: call("x", "sortNo", "1") posts
        // uid, its value, token, its value, "sortNo", "1".
        String[] all = new String[fields.length + 4];
        System.arraycopy(new String[]{"uid", uid, "token", token}, 0, all, 0, 4);
        System.arraycopy(fields, 0, all, 4, fields.length);
        return AppDriver.post(call, all);
    }
}
