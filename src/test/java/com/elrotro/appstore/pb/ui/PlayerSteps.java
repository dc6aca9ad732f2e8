/*
 * Each new PlayerSteps makes a new AppDriver, signs the number in and registers the two tone files
 * with MediaTests. playFromAudioDetails then fetches the home page, starts AudioDetailsActivity
 * with its category-7 entry, waits for the lesson list, taps a row and returns the activity that
 * is current 500 ms later. The static helpers search a view tree by shown text (find, row, tap,
 * tapRow) and read the signed-in user's server state with blocking RxJava calls on
 * ApiClient.apiService (audioHistory, likedOnServer).
 */
package com.elrotro.appstore.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrotro.appstore.pb.AppDriver;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.base.TestMBKApplication;
import com.elrotro.appstore.pb.model.Category;
import com.elrotro.appstore.pb.model.ContentItem;
import com.elrotro.media.MediaTests;

import java.util.ArrayList;
import java.util.List;

/**
 * What the player tests share: a user signed in on the stand-in server, the media lengths a device
 * would know, and the way a user reaches a playing lesson (audio details of the bedtime-story
 * category from the home page, then a tap on a lesson row).
 */
final class PlayerSteps {
    final AppDriver driver = new AppDriver();
    /**
     * Read once from the application's server; media paths such as "media/lyric.lrc" are appended
     * to it.
     */
    final String base = TestMBKApplication.server.baseUrl();

    PlayerSteps(String phone) throws Exception {
        driver.signIn(phone);
        MediaTests.knowMedia(base + "media/tone_a.wav");
        MediaTests.knowMedia(base + "media/tone_b.wav");
    }

    /** AudioDetailsActivity for the home page's category 7, started as HomeFragment starts it. */
    Activity openAudioDetails() throws Exception {
        // If no category has sort number 7, audio stays null and the activity receives a null
        // extra; if several do, the last one wins.
        Category audio = null;
        for (Category c : ApiClient.apiService.homePage(1, 18, 1).toBlocking().first().getInfo().getCategoryList()) {
            if (c.getSortNo() == 7) audio = c;
        }
        Activity details = driver.start(new Intent(driver.app, AudioDetailsActivity.class).putExtra("bean", audio));
        // The first lesson's title showing means the list has loaded.
        driver.await(() -> find(details.getWindow().getDecorView(), "晚安故事 第1期") != null);
        return details;
    }

    /** Opens the audio details and taps a lesson: it plays and the player opens. */
    MusicPlayActivity playFromAudioDetails(String lesson) throws Exception {
        tapRow(openAudioDetails().getWindow().getDecorView(), lesson);
        // The cast assumes the activity current after the run is the player; if the tap opened
        // nothing, it throws ClassCastException.
        return (MusicPlayActivity) driver.run(500);
    }

    /** The list row that shows this text. */
    static View row(View root, String text) {
        // Climbs from the TextView to the RecyclerView's direct child, the item view that takes
        // the row's click; when the text isn't shown, find returns null and the loop throws
        // NullPointerException.
        View row = find(root, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    static void tapRow(View root, String text) {
        row(root, text).performClick();
    }

    /** Taps what shows this text: the nearest view that takes clicks. */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        // A view that isn't VISIBLE is skipped with its whole subtree, so hidden rows never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, not a part of it, and the search is depth first,
        // returning the first match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The ids of this user's audio reading history on the server. */
    static List<String> audioHistory() {
        List<String> ids = new ArrayList<>();
        // Only the one page this request returns is read, so older entries beyond it are not seen.
        for (ContentItem item : ApiClient.apiService.findCateGoryDetailLog(2, 20, 1).toBlocking().first().getInfo().getList()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Whether this user's like of a lesson of category 7 counts on the server. */
    static boolean likedOnServer(String id) {
        for (ContentItem item : ApiClient.apiService.findCategoryDetail(7).toBlocking().first().getInfo().getPageContent()) {
            // Returns the voted flag of the first item with this id, and false when category 7
            // doesn't list it.
            if (item.getId().equals(id)) return item.isVoted();
        }
        return false;
    }
}
