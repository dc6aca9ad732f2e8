/*
 * Lets the user pick one age bracket from the direct children of a ConstraintLayout and reports
 * the choice as a 1-based position. showWithSelection shows the dialog, wires single-choice clicks
 * on every child and marks the preset child. OK scans the children for the selected one and passes
 * its index plus one to the listener. Cancel or an outside touch only closes the dialog.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.appstore.pb.R;

public class AgeDialog extends Dialog implements View.OnClickListener {

    public AgeDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setContentView(R.layout.dialog_age);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
    }

    public void setListener(OnAgeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen 1-based age bracket; when it is null, OK only dismisses.
     */
    OnAgeSelectListener listener;

    private int selectedAge;

    ConstraintLayout labelsView;

    public void showWithSelection(int selection) {
        super.show();
        this.selectedAge = selection;
        // Looked up here rather than in the constructor, so onClick relies on showWithSelection
        // having run; every direct child counts as one option, in child order.
        labelsView = (ConstraintLayout) findViewById(R.id.LabelsView);
        for (int i = 0; i < labelsView.getChildCount(); i++) {
            labelsView.getChildAt(i).setSelected(false);
            // Each tap selects the tapped child and clears all the others, so at most one option
            // is ever selected.
            labelsView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < labelsView.getChildCount(); i++) {
                        labelsView.getChildAt(i).setSelected(view == labelsView.getChildAt(i));
                    }
                }
            });
        }
        // Presets are 1-based, and 0 or negative values map to the first child; for example,
        // selection 3 marks child index 2.
        labelsView.getChildAt(Math.max(0, selection - 1)).setSelected(true);
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (Math.min(size.x, size.y) * 0.9f);
        // Height is three quarters of the width: a width of 972 gives 729.
        layoutParams.height = layoutParams.width * 3 / 4;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Both buttons close the dialog; only OK with a listener set reports a value.
        dismiss();
        if (view.getId() == R.id.okButton && listener != null) {
            for (int i = 0; i < labelsView.getChildCount(); i++) {
                if (labelsView.getChildAt(i).isSelected()) {
                    // Child index i is reported as i + 1, the inverse of the preset mapping; if no
                    // child is selected, no callback fires.
                    listener.onSelected(i + 1);
                    return;
                }
            }
        }
    }

    public interface OnAgeSelectListener {
        void onSelected(int age);
    }
}
