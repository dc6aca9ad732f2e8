/*
 * Lists categories with cover, title and description, and opens a details screen for the tapped
 * one. setFunctions stores the given list and redraws; until it is called the list is null and
 * getItemCount reports zero. Each row's listener reads the activity through a weak reference and
 * picks the picture book or audio details screen from the category's sort number.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.ui.AudioDetailsActivity;
import com.elrotro.appstore.pb.ui.PictureBookDetailsActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class FunctionMoreAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself, so later changes to that list show at the next bind.
     */
    private List<Category> functions;

    public void bindFunctionMoreHolder(FunctionMoreHolder viewHolder, int index) {
        final Category category = functions.get(index);
        viewHolder.coverView.setImageURI(category.getImgUrl());
        viewHolder.descriptionText.setText(category.getDescription());
        viewHolder.nameText.setText(category.getTitle());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No screen opens if the activity has been collected.
                Activity activity = activityRef.get();
                if (activity != null) {
                    // The category type is copied into the banner type before either details
                    // screen receives the category. The change is made on the shared category
                    // object.
                    category.setBannerType(category.getCategoryType());
                    // categories sorted below 7 open the picture book details, the rest the audio details
                    if (category.getSortNo() < 7) {
                        PictureBookDetailsActivity.start(activity, category);
                    } else {
                        AudioDetailsActivity.start(activity, category);
                    }
                }
            }
        });
    }

    private WeakReference<Activity> activityRef;

    public FunctionMoreAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setFunctions(List<Category> functions) {
        this.functions = functions;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindFunctionMoreHolder((FunctionMoreHolder) viewHolder, position);
    }

    public FunctionMoreHolder createFunctionMoreHolder(ViewGroup parent, int viewType) {
        return new FunctionMoreHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_function_more_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFunctionMoreHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Null before the first setFunctions call, which shows as an empty list.
        return functions == null ? 0 : functions.size();
    }

    class FunctionMoreHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;
        AppCompatTextView descriptionText;
        SimpleDraweeView coverView;

        public FunctionMoreHolder(View itemView) {
            super(itemView);

            nameText = (AppCompatTextView) itemView.findViewById(R.id.name);
            descriptionText = (AppCompatTextView) itemView.findViewById(R.id.description);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        }
    }
}
