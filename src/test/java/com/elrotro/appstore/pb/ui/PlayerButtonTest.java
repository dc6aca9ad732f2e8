/*
 * Follows the main screen's play button through playback with PlayerSteps. With nothing playing,
 * the button is still and opens an empty player. After a lesson is played from the audio details,
 * the details' floating button and the home button both animate and open the player on that
 * lesson. Pausing in the player stops the home button. Each driver.run returns the screen on top
 * after running, which is how every navigation is checked.
 */
package com.elrotro.appstore.pb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.elrotro.appstore.pb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerButtonTest {

    @Test
    public void homePlayButtonShowsPlaybackAndOpensThePlayer() throws Exception {
        PlayerSteps steps = new PlayerSteps("13900040001");
        // The main screen is started directly rather than launched, and the test waits for the
        // home list's category to show.
        Activity main = steps.driver.start(new Intent(steps.driver.app, MainActivity.class));
        steps.driver.await(() -> PlayerSteps.find(main.getWindow().getDecorView(), "晚安故事") != null);
        View button = main.findViewById(R.id.playButton);
        assertFalse(animating(button));

        // nothing plays yet: the player opens empty
        button.performClick();
        // driver.run returns the screen now on top, expected to be the player.
        MusicPlayActivity empty = (MusicPlayActivity) steps.driver.run(300);
        // An empty name shows that no lesson is loaded.
        assertEquals("", empty.nameText.getText().toString());
        empty.onBackPressed();
        assertEquals(main, steps.driver.run(300));

        // a lesson played from the audio details: their floating button and, back home, the home button
        // move and open the player
        PlayerSteps.tap(main.getWindow().getDecorView(), "晚安故事");
        Activity details = steps.driver.run(300);
        steps.driver.await(() -> PlayerSteps.find(details.getWindow().getDecorView(), "晚安故事 第1期") != null);
        PlayerSteps.tapRow(details.getWindow().getDecorView(), "晚安故事 第1期");
        // The screen shown after the row tap is left with back, returning to the details.
        steps.driver.run(500).onBackPressed();
        View floating = details.findViewById(R.id.SuspendedPlayButton);
        assertEquals(details, steps.driver.run(300));
        assertTrue(animating(floating));
        floating.performClick();
        Activity opened = steps.driver.run(300);
        assertTrue(opened instanceof MusicPlayActivity);
        opened.onBackPressed();
        assertEquals(details, steps.driver.run(300));
        details.onBackPressed();
        assertEquals(main, steps.driver.run(300));
        assertTrue(animating(button));
        button.performClick();
        MusicPlayActivity player = (MusicPlayActivity) steps.driver.run(300);
        assertEquals("晚安故事 第1期", player.nameText.getText().toString());

        // paused in the player: the button stops
        player.controlButton.performClick();
        steps.driver.run(300);
        assertFalse(animating(button));
    }

    /**
     * The button's background must be an AnimationDrawable, otherwise the cast fails; isRunning
     * reports whether it is animating.
     */
    static boolean animating(View button) {
        return ((AnimationDrawable) button.getBackground()).isRunning();
    }
}
