/*
 * A base activity that gives screens swipe-to-go-back behaviour through SwipeBackActivityHelper.
 * The helper is created in onCreate and must exist before onPostCreate, getSwipeBackLayout or
 * setGestureEnabled run. findViewById falls back to the helper when the normal lookup finds
 * nothing.
 */
package com.elrotro.appstore.pb.base;

import android.os.Bundle;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends android.support.v7.app.AppCompatActivity {
    private me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper swipeHelper;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper(this);
        swipeHelper.onActivityCreate();
    }


    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

    @Override public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        // Before onCreate, swipeHelper is null, so only the normal lookup is used.
        if (view == null && swipeHelper != null){
            return (T)swipeHelper.findViewById(id);
        }
        return view;
    }

    public SwipeBackLayout getSwipeBackLayout(){
        return swipeHelper.getSwipeBackLayout();
    }

    public void setGestureEnabled(boolean isEnable){
        getSwipeBackLayout().setEnableGesture(isEnable);
    }
}
