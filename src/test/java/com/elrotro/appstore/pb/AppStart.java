/*
 * A manual start-up run rather than a check. It launches the app through AppDriver with native
 * graphics so the window really draws, and runs the main looper for a while. It then prints the
 * top activity's class and visible texts and saves a PNG of that activity. Nothing is asserted, so
 * the test fails only when a step throws.
 */
package com.elrotro.appstore.pb;

import android.app.Activity;

import com.elrotro.appstore.pb.base.TestMBKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app in Robolectric, its host here. TestMBKApplication starts the stand-in
 * server and plays Android's part for the bound playback service; the launcher activity comes from the
 * manifest. It prints the screen that shows with its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        System.out.println("server: " + TestMBKApplication.server.baseUrl());
        driver.launch();
        // The system property start.ms sets the virtual run time, 3000 ms by default; if every
        // activity has finished, shown is null and the next line throws.
        Activity shown = driver.run(Long.getLong("start.ms", 3000));
        System.out.println("screen: " + shown.getClass().getName());
        System.out.println("texts: " + AppDriver.texts(shown.getWindow().getDecorView()));
        // start.png chooses the output path; its folder must already exist, since FileOutputStream
        // does not create it.
        String png = System.getProperty("start.png", "target/start.png");
        AppDriver.screenshot(shown, png);
        System.out.println("screenshot: " + png);
    }
}
