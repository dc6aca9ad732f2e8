/*
 * Shows a full-screen episode pager over a blurred cover of whatever media the playback client
 * currently holds. onCreate restores the session values (uid, token, host, channel, versionCode)
 * from the launching intent on first start, or from saved state on recreation. onSaveInstanceState
 * writes back the same keys, so the two key sets must stay in step. The activity registers itself
 * as a Playback.Callback so each playback state change reloads the cover. onDestroy clears the
 * client's callbacks and stops playback only when the activity is really finishing.
 */
package com.elrotro.media.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.image.blur.BlurUtil;
import com.elrotro.media.Lesson;
import com.elrotro.media.R;
import com.elrotro.media.adapter.EpisodePagerAdapter;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

public class StoryActivity extends AppCompatActivity implements Playback.Callback {
    /**
     * Public so hosted fragments can read the session; StoryListFragment2 casts its activity to
     * this class and posts these values as form fields.
     */
    public String userId;
    public String token;
    public String host;
    public String channel;
    /**
     * Default 1 matches the fallback used by both restore paths in onCreate.
     */
    public int versionCode = 1;
    SimpleDraweeView storyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            userId = getIntent().getStringExtra("uid");
            token = getIntent().getStringExtra("token");
            host = getIntent().getStringExtra("host");
            channel = getIntent().getStringExtra("channel");
            versionCode = getIntent().getIntExtra("versionCode", 1);
        } else {
            userId = savedInstanceState.getString("uid");
            token = savedInstanceState.getString("token");
            host = savedInstanceState.getString("host");
            channel = savedInstanceState.getString("channel");
            versionCode = savedInstanceState.getInt("versionCode", 1);
        }

        // The returned instances are discarded; these calls only reach both singletons early,
        // using the application context, which outlives this activity.
        DownloadManager2.getInstance(getApplicationContext());
        PlaybackServiceClient.getInstance(getApplicationContext());

        // Window features must be requested before setContentView, or Android throws; that is why
        // the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Request code 1 identifies this storage permission request.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(wl);
        setContentView(R.layout.activity_story);
        // Re-applied in onResume as well, because the system can drop these visibility flags while
        // the activity is in the background.
        setImmersiveMode(getWindow());

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        storyImage = (SimpleDraweeView) findViewById(R.id.storyImage);
        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(new EpisodePagerAdapter(getSupportFragmentManager()));

        // Draws the cover for media that is already loaded; later changes arrive through
        // onStateChanged.
        Lesson lesson = PlaybackServiceClient.getInstance(getApplicationContext()).getCurrentMedia();
        if (null != lesson) {
            loadCover(storyImage, lesson.getClass_cover(), 5, 20);
        }
        PlaybackServiceClient.getInstance(getApplicationContext()).addCallback(this);
    }

    /**
     * The view's tag holds the last cover string, so repeated calls with the same cover skip
     * building a new request; for example, many state changes for one lesson load its image once.
     * The postprocessor blurs the source bitmap by blurRadius and copies the result into the
     * output bitmap. Passing the old controller lets Fresco reuse it. Any exception is printed and
     * the tag is left unchanged, so a later call retries the same cover.
     */
    public static void loadCover(SimpleDraweeView imageView, String cover, int roundingRadius, final int blurRadius) {
        try {
            if (null == imageView.getTag() || !imageView.getTag().equals(cover)) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(cover))
                        .setPostprocessor(new BasePostprocessor() {
                            @Override
                            public void process(Bitmap bitmap, Bitmap source) {
                                super.process(bitmap, BlurUtil.blur(source, blurRadius));
                            }
                        })
                        .build();
                imageView.setController(
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(imageView.getController())
                                .setImageRequest(request)
                                .build()
                );
                // The tag is set only after the controller is installed, so a failed request is
                // not remembered as loaded.
                imageView.setTag(cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid", userId);
        outState.putString("token", token);
        outState.putString("host", host);
        outState.putString("channel", channel);
        outState.putInt("versionCode", versionCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveMode(getWindow());
    }

    @Override
    protected void onDestroy() {
        // isFinishing separates a real exit from recreation, for example on rotation, so playback
        // survives a configuration change.
        if (isFinishing()) {
            PlaybackServiceClient.getInstance(getApplicationContext()).stop();
        }
        // Runs on every destroy; a recreated instance registers itself again in its own onCreate.
        PlaybackServiceClient.getInstance(getApplicationContext()).clearCallbacks();
        super.onDestroy();
    }

    private void setImmersiveMode(Window window) {
        // KitKat and later get sticky immersive mode; older versions fall back to low-profile with
        // the same layout flags.
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * No-op; the cover depends only on onStateChanged.
     */
    @Override
    public void setCurrentMediaId(String mediaId) {
    }

    /**
     * mediaId and state are ignored: the current media is re-read, and loadCover's tag check keeps
     * repeated calls cheap.
     */
    @Override
    public void onStateChanged(String mediaId, int state) {
        Lesson lesson = PlaybackServiceClient.getInstance(getApplicationContext()).getCurrentMedia();
        if (null != lesson) {
            loadCover(storyImage, lesson.getClass_cover(), 5, 20);
        }
    }

    @Override
    public void onProgress(int position, int duration) {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(String err) {
    }

    @Override
    public void onPlayModeChanged(int playMode) {
    }
}
