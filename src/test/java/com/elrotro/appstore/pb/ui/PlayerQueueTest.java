/*
 * One test plays a lesson, opens the queue dialog from the player and checks it against
 * PlaybackServiceClient. The playing row is marked by its name colour, a tapped row plays, delete
 * shrinks the queue, and the mode label cycles in step with the client's repeat mode and the
 * player's playlist icon. Rows are found by their shown text through PlayerSteps, and each click
 * is followed by a 500 ms run so its effect reaches the client and the list.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.view.PlayListDialog;
import com.elrotro.media.player.PlaybackServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerQueueTest {

    @Test
    public void queueDialogListsPlaysRemovesAndSwitchesMode() throws Exception {
        PlayerSteps steps = new PlayerSteps("13900020001");
        MusicPlayActivity player = steps.playFromAudioDetails("晚安故事 第1期");
        PlaybackServiceClient client = PlaybackServiceClient.getInstance(player);

        // the free lessons of the album are the queue; the playing one is marked
        player.playListButton.performClick();
        steps.driver.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PlayListDialog && dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // Only the text colour tells the playing row apart, so the colour is the check of which
        // lesson is current.
        assertEquals(Color.parseColor("#ff7656"), nameColor(root, "晚安故事 第1期"));
        assertEquals(Color.parseColor("#585858"), nameColor(root, "晚安故事 第2期"));

        // a tap plays that lesson
        PlayerSteps.tapRow(root, "晚安故事 第2期");
        steps.driver.run(500);
        // The dialog stays open after the tap, so the same root shows the list redrawn with lesson
        // 2 marked.
        assertEquals("702", client.getCurrentMedia().getClass_id());
        assertEquals("晚安故事 第2期", player.nameText.getText().toString());
        assertEquals(Color.parseColor("#ff7656"), nameColor(root, "晚安故事 第2期"));

        // delete takes a lesson out of the queue
        PlayerSteps.row(root, "晚安故事 第1期").findViewById(R.id.buttonDelete).performClick();
        steps.driver.run(500);
        // One lesson is left after the delete, so the queue held the two lessons of the album.
        assertEquals(1, client.getQueue().size());
        assertNull(PlayerSteps.find(root, "晚安故事 第1期"));

        // the mode button switches list loop and shuffle, and shows it here and on the player
        TextView mode = root.findViewById(R.id.titleText);
        // The dialog's titleText doubles as the mode button and shows the current mode.
        assertEquals("列表循环", mode.getText().toString());
        mode.performClick();
        steps.driver.run(500);
        // The client reports 4 while the label reads 列表随机 and 2 when it is back on 列表循环, so two
        // clicks return the mode to where it started.
        assertEquals(4, client.getRepeatMode());
        assertEquals("列表随机", mode.getText().toString());
        // The player's own playlist button changes its icon with the mode too.
        assertEquals(R.drawable.ic_list_random, shadowOf(player.playListButton.getDrawable()).getCreatedFromResId());
        mode.performClick();
        steps.driver.run(500);
        assertEquals(2, client.getRepeatMode());
        assertEquals("列表循环", mode.getText().toString());
    }

    static int nameColor(View root, String name) {
        // The row is found through its text, then the colour is read from that row's own nameText
        // child.
        return ((TextView) PlayerSteps.row(root, name).findViewById(R.id.nameText)).getCurrentTextColor();
    }
}
