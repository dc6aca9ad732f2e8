package com.elrotro.appstore.pb.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class MyBehavior extends AppBarLayout.ScrollingViewBehavior {
  public MyBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    // requestLayout gives the child a fresh measure in a layout pass it also asks for.
    super.onDependentViewChanged(parent, child, dependency);
    child.requestLayout();
    // Returning false reports that this behavior did not itself move or resize the child.
    return false;
  }
}
