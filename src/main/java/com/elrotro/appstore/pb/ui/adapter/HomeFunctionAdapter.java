/*
 * Fills a five-column grid of home shortcuts with one cell per category plus a trailing more cell.
 * setFunctions replaces the categories, and each bind shows either a category or, at the last
 * position, the more entry. Taps go to the FunctionClickListener set through setListener, which
 * gets the FunctionId for the position and the category, or FUNCTION_ID_MORE and null for the more
 * cell. With no listener set, taps do nothing.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.home.HomeFunctions;
import com.elrotro.appstore.pb.model.Category;

import java.util.ArrayList;
import java.util.List;

public class HomeFunctionAdapter extends DelegateAdapter.Adapter {

    private List<Category> functions = new ArrayList<Category>(10);
    private FunctionClickListener listener;

    public void bindFunctionHolder(HomeFunctionHolder viewHolder, final int index) {
        // Positions below the category count show categories; the position equal to the count is
        // the more cell.
        if (index < functions.size()) {
            final Category function = functions.get(index);
            viewHolder.titleView.setText(function.getTitle());
            viewHolder.iconView.setImageURI(function.getImgUrl());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Position i is paired with the i-th FunctionId constant, so the category
                        // order must match the enum order and the position must stay below its
                        // constant count.
                        listener.onFunctionSelected(HomeFunctions.FunctionId.values()[index],
                                function);
                    }
                }
            });
        } else {
            // trailing "more" entry, shown with a bundled resource icon
            viewHolder.titleView.setText(HomeFunctions.FunctionId.FUNCTION_ID_MORE.title);
            viewHolder.iconView.setImageURI("res://sadf/2131165351");
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The "more" cell always passes FUNCTION_ID_MORE, whatever the category
                        // count. The category passed is null.
                        listener.onFunctionSelected(HomeFunctions.FunctionId.FUNCTION_ID_MORE, null);
                    }
                }
            });
        }
    }

    public void setListener(FunctionClickListener listener) {
        this.listener = listener;
    }

    public void setFunctions(List<Category> functions) {
        // Null or empty input leaves the current categories in place.
        if (functions != null && functions.size() > 0) {
            this.functions.clear();
            this.functions.addAll(functions);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The extra cell is the more entry. With no categories the grid holds just that cell, and
        // 9 categories give 10 cells, two full rows of five.
        return functions.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindFunctionHolder((HomeFunctionHolder) viewHolder, position);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        com.alibaba.android.vlayout.layout.GridLayoutHelper helper = new com.alibaba.android.vlayout.layout.GridLayoutHelper(5);
        // Auto expand is off, so a last row with fewer than five cells is not stretched across the
        // width.
        helper.setAutoExpand(false);
        return helper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFunctionHolder(parent, viewType);
    }

    public HomeFunctionHolder createFunctionHolder(ViewGroup parent, int viewType) {
        return new HomeFunctionHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_home_function_item, parent, false));
    }

    /**
     * Receives taps from the grid; the category is null for the more cell.
     */
    public interface FunctionClickListener {
        void onFunctionSelected(HomeFunctions.FunctionId functionId, Category category);
    }

    class HomeFunctionHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private SimpleDraweeView iconView;

        public HomeFunctionHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.text);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        }

    }
}
