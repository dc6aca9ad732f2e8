package com.elrotro.appstore.pb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.media.MediaTests;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Android's part for the app's screens under Robolectric: it starts the launcher activity from
 * the manifest, then every activity the app starts, while the main looper and the real network run.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in start order; the last one is the activity on top, and finished ones stay here
     * until the next current() call removes them.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What the app asked other apps or the system to show (a browser, the permission request...), in order. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    public Activity launch() {
        // Needs a MAIN/LAUNCHER activity in the manifest; without one the intent is null and start
        // throws NullPointerException.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            // The intent must name an explicit component whose class is on the test classpath; a
            // missing class is rethrown as IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the new activity through create, start, post-create, resume and
            // visible before it joins the stack.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, after starting what the app asked for and dropping what finished. */
    public Activity current() {
        Intent next;
        // Consumes Robolectric's record of startActivity calls in order; an activity started
        // during start() is queued again and handled by this same loop.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                // Implicit intents are resolved through the package manager; when nothing
                // resolves, the component stays null and the intent goes to outside.
                next.setComponent(next.resolveActivity(app.getPackageManager()));
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(next);
                continue;
            }
            // Both flags must be set to clear the stack; NEW_TASK alone leaves the stack as it is
            // and only adds the new activity on top.
            int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            if ((next.getFlags() & clearTask) == clearTask) {
                // Android honours CLEAR_TASK only with NEW_TASK, and destroys the task's activities without
                // calling their finish()
                for (ActivityController<? extends Activity> c : stack) c.pause().stop().destroy();
                stack.clear();
            }
            start(next);
        }
        // Walks from the top down, so that removing index i does not shift the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).pause().stop().destroy();
            }
        }
        // Null once every activity has finished, and back() and run() pass that null on to the
        // caller.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Presses back: the key goes to the activity, as on a device. Android's Activity.onBackPressed ends
     * in the activity's own finish() (finishAfterTransition); Robolectric's marks it finished without
     * calling it, so an override of finish() is called here as Android calls it.
     */
    public Activity back(Activity activity) {
        // Recorded before the key events, so an activity that was already finishing is not
        // finished a second time.
        boolean wasFinishing = activity.isFinishing();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (!wasFinishing && activity.isFinishing()) {
            // Clears Robolectric's finished mark so that the real finish() below runs any override
            // and sets the mark again.
            shadowOf(activity).resetIsFinishing();
            activity.finish();
        }
        return current();
    }

    /** Runs the main looper for this much virtual time, in steps, letting network threads answer. */
    public Activity run(long ms) {
        // Advances in 100 ms steps and rounds up: run(250) steps at t = 0, 100 and 200, which is
        // 300 ms in all, while run(0) only calls current().
        for (long t = 0; t < ms; t += 100) {
            step(100);
        }
        return current();
    }

    /** Runs until the condition holds, or fails after 20 s of real time. */
    public void await(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, not looper time; the condition is tested before the first
        // step, and each loop sleeps 10 ms and idles 50 ms of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            step(50);
        }
    }

    private void step(long ms) {
        try {
            // The short real sleep gives background threads time to post their answers before the
            // looper runs them.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // idleFor runs every task that falls due within the span and moves the looper clock
        // forward, so delays and countdowns progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // current() here also starts any activity that was queued during the step.
        drawFrame(current());
    }

    /**
     * Reused across steps and replaced only when the window's size changes.
     */
    private Bitmap frame;

    /**
     * Draws the top screen as a device draws its frames (Robolectric draws none), so animations that
     * move on as they are drawn, such as Fresco's fade-in of a loaded image, do. Only with real graphics.
     */
    private void drawFrame(Activity top) {
        // Skipped outside native graphics mode, and while the decor view has not been given a size
        // yet.
        if (top == null || ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        View root = top.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    /** The texts of the visible TextViews (buttons and edit fields included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Signs a new user up on the stand-in server and stores the login as a signed-in user has it: {uid, token}. */
    public String[] signIn(String phone) throws Exception {
        // The server is the static one on TestMBKApplication, so the sign-up reaches the same
        // server the app calls.
        return signIn(MediaTests.signUp(TestMBKApplication.server, phone));
    }

    public String[] signIn(String[] user) {
        // Stores the id and then the token under the preference keys the app reads; user must hold
        // at least two entries.
        MkbPreferences.putString(app, "SP_KEY_USER_ID", user[0]);
        MkbPreferences.putString(app, "SP_KEY_USER_TOKEN", user[1]);
        return user;
    }

    /** A form post (field, value, ...) to the stand-in server's myt_market/ calls. */
    public static JSONObject post(String call, String... fields) throws Exception {
        return MediaTests.post(TestMBKApplication.server, call, fields);
    }

    /** The text of the latest toast: the app's own layout (ToastUtils) or a plain one; null if none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        // A toast built from the app's layout carries its text in R.id.content; otherwise the
        // shadow's recorded toast text is used.
        if (view != null && view.findViewById(R.id.content) != null) {
            return ((TextView) view.findViewById(R.id.content)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1, because createBitmap rejects zero, so a
        // window that is not laid out yet gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
