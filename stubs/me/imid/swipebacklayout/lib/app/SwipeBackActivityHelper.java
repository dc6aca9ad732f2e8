package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Stand-in for me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper (not served). The activity
 * calls onActivityCreate from onCreate and onPostCreate from onPostCreate; the second step moves
 * the activity's content into the SwipeBackLayout, which is made with the helper, so
 * getSwipeBackLayout() is never null.
 */
public class SwipeBackActivityHelper {
    private final Activity activity;
    private final SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
        // The library builds the layout in onActivityCreate and makes the window background
        // transparent there; this stub doesn't.
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /** Nothing to do before the content exists: the layout is made with the helper. */
    public void onActivityCreate() {
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
