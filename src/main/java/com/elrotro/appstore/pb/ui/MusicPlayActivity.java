/*
 * Runs the full-screen player for the lesson that PlaybackServiceClient is currently playing. It
 * shows that track's name, spinning cover, blurred background, lyrics, like count and download
 * state, and it sends button and seek-bar input back to the same client. Playback callbacks drive
 * the screen: onStateChanged replaces currentTrack when the service moves to a different track,
 * then updateRotation and updateView redraw everything, while onProgress moves the seek bar and
 * the lyrics. Lyrics arrive asynchronously from LyricLoader and are checked against the current
 * track before they are shown. The listeners registered in onCreate with the playback client and
 * DownloadManager2 are removed in onDestroy.
 */
package com.elrotro.appstore.pb.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import cn.sharesdk.framework.Platform;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.jobs.StudyHistoryJob;
import com.elrotro.appstore.pb.util.LyricLoader;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.appstore.pb.view.PlayBackground;
import com.elrotro.appstore.pb.view.PlayListDialog;
import com.elrotro.media.Lesson;
import com.elrotro.media.download.CourseDownloadTask;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.cache.Md5Util;
import com.elrotro.media.cache.TimeUtil;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import me.wcy.lrcview.LrcView;

/**
 * Hears from three sources: the playback client through Playback.Callback, LyricLoader through the
 * callback passed to each loadLyric call, and DownloadManager2 as an Observer.
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
  LyricLoader.LyricCallback, Playback.Callback, Observer {
  AppCompatImageView nextButton;
  AppCompatImageView controlButton;
  AppCompatImageView previousButton;
  AppCompatImageView playListButton;
  AppCompatImageView machineImage;
  AppCompatSeekBar seekBar;
  LrcView lrcView;
  /**
   * The track on screen, or null when the client has no current media; in that case updateView
   * takes its empty branch. Only onStateChanged replaces it, and only with a different non-null
   * track.
   */
  private Lesson currentTrack;
  AppCompatTextView progressText;
  AppCompatTextView durationText;
  AppCompatTextView nameText;
  AppCompatTextView likeText;
  DownloadView downloadView;
  PlayBackground background;
  View coverLayout;
  CoverRotator coverRotator;
  /**
   * Created on the first tap of the play-list button and reused after that.
   */
  PlayListDialog playListDialog;
  SimpleDraweeView coverImage;

  /**
   * Spins a view with no end by reposting a runnable on the view's queue. Each run adds one degree
   * and schedules the next run 15 ms later, so a full turn takes at least 360 × 15 = 5400 ms.
   */
  public static class CoverRotator {
    private Runnable rotationTask = new Runnable() {
      @Override
      public void run() {
        coverView.setRotation(coverView.getRotation() + 1);
        coverView.postDelayed(this, 15);
      }
    };
    private View coverView;

    public CoverRotator(View coverView) {
      this.coverView = coverView;
      coverView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // The pivot is recomputed on every layout, so the view keeps turning around its centre
          // after a resize.
          v.setPivotX(v.getWidth() / 2);
          v.setPivotY(v.getHeight() / 2);
        }
      });
    }

    public void start() {
      // The pending run is removed before posting, so repeated start calls keep a single loop and
      // do not double the speed.
      coverView.removeCallbacks(rotationTask);
      coverView.postDelayed(rotationTask, 0);
    }

    public void stop() {
      coverView.removeCallbacks(rotationTask);
    }

    /**
     * Stopping the loop is all the cleanup this class needs, because it holds no other resource.
     */
    public void release() {
      stop();
    }
  }

  /**
   * A null context is ignored and nothing is started.
   */
  public static void launch(Activity context) {
    if (null != context) {
      Intent intent = new Intent(context, MusicPlayActivity.class);
      context.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_play);
    toolbar = findViewById(R.id.toolbar);
    // The top margin of one status bar height keeps the toolbar clear of the status bar.
    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.music_play_toolbar_height));
    params.topToTop = R.id.ConstraintLayout;
    params.topMargin = getStatusBarHeight();
    toolbar.setLayoutParams(params);
    machineImage = findViewById(R.id.machineImageView);
    toolbar.setNavigationIcon(R.drawable.ic_back_white);
    toolbar.inflateMenu(R.menu.play_list);
    // Swaps the icon of the menu's first item for the white share icon.
    toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_share_white);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Sharing needs a track. requestShare gets the class id first, and the share dialog is
        // built in its onFinish callback.
        if (item.getItemId() == R.id.share && null != currentTrack) {
          requestShare(currentTrack.getClass_id(), 2, 1, new BaseActivity.ShareCallback() {
            @Override
            public void onFinish() {
              shareTrack();
            }
          });
          return true;
        }
        return false;
      }
    });
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // Whenever the system bars appear, they are hidden again and the cover and arm are brought
    // back in line with the playback state.
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
        //当系统导航的可见性发生变化时会回调到这个callback
        hideSystemUi(getWindow());
        updateRotation();

      }
    });
    background = findViewById(R.id.PlayBackground);
    previousButton = findViewById(R.id.previousButton);
    controlButton = findViewById(R.id.controlButton);
    nextButton = findViewById(R.id.nextButton);
    seekBar = findViewById(R.id.audioSeekBar);
    progressText = findViewById(R.id.progressText);
    durationText = findViewById(R.id.durationText);
    likeText = findViewById(R.id.likeText);
    downloadView = findViewById(R.id.DownloadView);
    playListButton = findViewById(R.id.playListImage);
    lrcView = findViewById(R.id.LrcView);
    nameText = findViewById(R.id.nameText);
    coverLayout = findViewById(R.id.coverLayout);
    // The rotator must exist before any callback reaches updateRotation. onCreate itself never
    // starts the spin; it starts on the first state, download-observer or system-UI visibility
    // callback.
    coverRotator = new CoverRotator(coverLayout);
    coverImage = findViewById(R.id.cover);
    lrcView.setCurrentColor(Color.parseColor("#FFFFFFFF"));
    // Reads the starting track before the first updateView, so the screen is filled in even before
    // any playback callback arrives.
    currentTrack = PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia();
    previousButton.setOnClickListener(this);
    playListButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    controlButton.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);
    updateView();

    PlaybackServiceClient.getInstance(MBKApplication.instance).addCallback(this);
    DownloadManager2.getInstance(MBKApplication.instance).addObserver(this);
    final View container = findViewById(R.id.ConstraintLayout);
    // A false tag means the lyric margins have not been adjusted yet. The listener below casts the
    // tag to Boolean, so it must always hold one.
    container.setTag(false);
    // 歌词区域高于450时上下留出相同边距，只调整一次
    container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(
        View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int
        oldBottom) {
        if ((Boolean)container.getTag()) {
          return;
        }
        if (lrcView.getHeight() > 450) {
          container.setTag(true);
          ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)lrcView.getLayoutParams();
          // For example, a 600 px tall lyric view gets margins of (600 − 450) / 2 = 75 above and
          // below.
          layoutParams.topMargin = (lrcView.getHeight() - 450) / 2;
          layoutParams.bottomMargin = (lrcView.getHeight() - 450) / 2;
          lrcView.setLayoutParams(layoutParams);
          v.requestLayout();
        }
      }
    });
  }

  /**
   * Expects currentTrack to be non-null, which the menu handler checks. Builds a web-page share
   * from the track's name and cover, with a link carrying the user id and shareCode as query
   * parameters.
   */
  private void shareTrack() {
    Platform.ShareParams shareParams = new Platform.ShareParams();
    shareParams.setShareType(Platform.SHARE_WEBPAGE);
    shareParams.setTitle("我和宝宝正在收听寓言故事《" + currentTrack.getClass_name() + "》……");
    shareParams.setText("星河亲子绘本，用心还原孩子的世界");
    shareParams.setImageUrl(currentTrack.getClass_cover());
    shareParams.setUrl(Uri.parse("http://www.picturebook.example:80/myhtml/shopMall/html/shared-story.html").buildUpon().appendQueryParameter("uid",
      MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")).appendQueryParameter("shareCode", shareCode).build().toString());
    showShareDialog(shareParams);
  }

  void updateView() {
    // Resets the download view to status 1 before each redraw; it is raised to 8 further down when
    // the track is already saved.
    downloadView.onStatus(1);
    // STATE_PLAYING is the one where the button shows ic_play, a click calls stop() and the cover
    // spins.
    controlButton.setImageResource(
      PlaybackStateCompat.STATE_PLAYING == PlaybackServiceClient.getInstance(MBKApplication.instance).getState() ?
        R.drawable.ic_play
        : R.drawable.ic_pause);
    if (null != currentTrack) {
      nameText.setText(currentTrack.getClass_name());
      // Lyrics are fetched only when the lrcView tag is not this track. onSuccess sets that tag,
      // so a failed load is tried again on the next updateView.
      if (null == lrcView.getTag() || !lrcView.getTag().equals(currentTrack)) {
        LyricLoader.getInstance(MBKApplication.instance).loadLyric(currentTrack.getScreen(), this);
      }
      coverImage.setImageURI(currentTrack.getClass_cover());
      loadCover(background, currentTrack.getClass_cover());
      // When the track object does not show a vote yet, its vote flag and like count are copied
      // from the DownloadManager2.tracks entry with the same class id, if there is one.
      if (!currentTrack.isVoted()) {
        Lesson savedTrack = DownloadManager2.getInstance(MBKApplication.instance).tracks.get(currentTrack.getClass_id());
        if (savedTrack != null) {
          currentTrack.setVoted(savedTrack.isVoted());
          currentTrack.setPointPraise(savedTrack.getPointPraise());
        }
      }
      likeText.setCompoundDrawablesWithIntrinsicBounds(
        getResources().getDrawable(currentTrack.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor_white),
        null,
        null,
        null);
      likeText.setText(currentTrack.getPointPraise() + "");
      // Once the track is voted, the click listener is removed, so this screen allows one like per
      // track.
      likeText.setOnClickListener(currentTrack.isVoted() ? null : this);
      // The class id in the tag is the key that getTask and onClick use to find this track's
      // download task.
      downloadView.setTag(currentTrack.getClass_id());
      if (DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths().containsKey(currentTrack.getClass_id())) {
        downloadView.onStatus(8);
      } else {
        downloadView.setOnClickListener(this);
      }
      // Listens again to a download already queued for this track, so its progress shows after the
      // screen is reopened.
      CourseDownloadTask task = (CourseDownloadTask) com.elrotro.media.download.DownloadManager2.getInstance(MBKApplication.instance).getTask(downloadView.getTag());
      if (null != task) {
        task.addListener(downloadView);
      }
    } else {
      downloadView.onStatus(1);
      // A random tag means getTask will not match any real download task.
      downloadView.setTag(UUID.randomUUID().toString());
      lrcView.setLabel("没有歌词...");
      likeText.setOnClickListener(null);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    hideSystemUi(getWindow());
    refreshPlayModeIcon();
  }

  /**
   * 当全屏显示的时候，隐藏系统导航，表现为touch一次才会触发系统ui的显示
   */
  public void hideSystemUi(Window window) {
    int visibility = 0;
    // From KitKat on, sticky immersive mode lets a swipe show the bars for a moment before they
    // hide again; older versions only dim them with low profile.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    } else {
      visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LOW_PROFILE;

    }
    window.getDecorView().setSystemUiVisibility(visibility);   //隐藏可见导航
  }

  /**
   * 获取状态栏高度
   */
  private int getStatusBarHeight() {
    int statusBarHeight = 0;
    // Returns 0 when the platform defines no status_bar_height dimension, which leaves the toolbar
    // with no top margin.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  @Override
  public void onError(Exception e) {
    // LyricLoader may call back on its network thread, so the views are updated on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (null != lrcView) {
          lrcView.setLabel("没找到歌词...");
        }
      }
    });
  }

  @Override
  public void onSuccess(final File file) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
    // The lyric file is named by the MD5 of the track's screen string. A file whose name differs
    // belongs to an earlier track and is dropped.
    if (null != lrcView && currentTrack != null) {
      if (!TextUtils.isEmpty(currentTrack.getScreen()) &&
        Md5Util.md5(currentTrack.getScreen()).equals(file.getName())) {
        lrcView.setLabel("歌词加载...");
        // Marks the lyrics as loaded for this track, so updateView does not request them again.
        lrcView.setTag(currentTrack);
        lrcView.loadLrc(file);
      }
    }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Removes all three registrations made for this screen and stops the cover loop, so the
    // singletons no longer reach this activity after it is destroyed.
    super.onDestroy();
    PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(this);
    LyricLoader.getInstance(MBKApplication.instance).removeListener(this);
    DownloadManager2.getInstance(MBKApplication.instance).deleteObserver(this);
    if (coverRotator != null) {
      coverRotator.release();
    }
  }

  /**
   * Skips the fetch when the background's tag already equals the URL. Otherwise it decodes the
   * image at 200 × 200 and blurs it with 3 box-blur passes of radius 10. The tag is set only on
   * success, so a failed fetch is retried on the next call.
   */
  public static void loadCover(final PlayBackground playBackground, final String url) {
    if (null == playBackground.getTag() || !playBackground.getTag().equals(url)) {
      ImageRequest request = ImageRequestBuilder
        .newBuilderWithSource(Uri.parse(url))
        .setPostprocessor(new IterativeBoxBlurPostProcessor(3, 10))
        .setResizeOptions(ResizeOptions.forDimensions(200, 200))
        .build();
      DataSource<CloseableReference<CloseableImage>> dataSource =
        ImagePipelineFactory.getInstance().getImagePipeline()
          .fetchDecodedImage(request, null);
      // The subscriber runs on the UI-thread executor, so it can set the view's bitmap directly.
      dataSource.subscribe(new BaseBitmapDataSubscriber() {
        @Override
        protected void onNewResultImpl(Bitmap bitmap) {
          // Fresco takes its bitmap back after this call, so the background keeps a copy.
          playBackground.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
          playBackground.setTag(url);
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        }
      }, UiThreadImmediateExecutorService.getInstance());
    }
  }

  @Override
  public void onStateChanged(String mediaId, int state) {
    Lesson newTrack = PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia();
    // A study-history job (type "2") is queued once each time the playing track changes, not on
    // every state change.
    if (newTrack != null && !newTrack.equals(currentTrack)) {
      currentTrack = newTrack;
      TaskExecutor
        .getInstance(MBKApplication.instance)
        .addJobInBackground(new StudyHistoryJob("2", currentTrack.getClass_id(), MkbPreferences.getString(MBKApplication.instance,
          "SP_KEY_USER_ID")));
    }
    updateRotation();
    updateView();
  }

  @Override
  public void onProgress(int current, int max) {
    // The player's values go unchanged to the seek bar and the lyric view, so the seek bar works
    // in the same units that seekTo receives.
    seekBar.setProgress(current);
    seekBar.setMax(max);
    lrcView.updateTime(current);
    progressText.setText(TimeUtil.formatDuration(current));
    durationText.setText(TimeUtil.formatDuration(max));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.DownloadView:
        // A track that is already saved does nothing on tap.
        if (!DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths().containsKey(currentTrack.getClass_id())) {
          // The tap toggles: with no task for this tag, a new one is queued; with a task present,
          // that task is removed.
          if (null == com.elrotro.media.download.DownloadManager2.getInstance(MBKApplication.instance).getTask(v.getTag())) {
            CourseDownloadTask task = new CourseDownloadTask();
            task.setCourse(currentTrack);
            task.setBeginStatus(1);
            task.setTag(currentTrack.getClass_id());
            task.setUrl(currentTrack.getUrl());
            task.addListener(downloadView);
            com.elrotro.media.download.DownloadManager2.getInstance(MBKApplication.instance).enqueue(task);
          } else {
            com.elrotro.media.download.DownloadManager2.getInstance(MBKApplication.instance).remove(v.getTag());
          }
        }
        break;
      case R.id.controlButton:
        if (PlaybackStateCompat.STATE_PLAYING == PlaybackServiceClient.getInstance(MBKApplication.instance).getState()) {
          PlaybackServiceClient.getInstance(MBKApplication.instance).stop();
        } else {
          PlaybackServiceClient.getInstance(MBKApplication.instance).play();
        }
        break;
      case R.id.nextButton:
        PlaybackServiceClient.getInstance(MBKApplication.instance).next();
        break;
      case R.id.previousButton:
        PlaybackServiceClient.getInstance(MBKApplication.instance).skipPrevious();
        break;
      case R.id.likeText:
        TaskExecutor.getInstance(MBKApplication.instance)
          .addJobInBackground(new BannerDetailVoteJob(currentTrack.getBannerType(), currentTrack.getClass_id(), MkbPreferences.getString
            (MBKApplication.instance, "SP_KEY_USER_ID")));
        // Updates the count right away, without waiting for the vote job; updateView then shows
        // the pressed icon and removes the listener.
        currentTrack.setVoted(true);
        currentTrack.setPointPraise(currentTrack.getPointPraise() + 1);
        updateView();
        break;
      case R.id.playListImage:
        if (playListDialog == null) {
          playListDialog = new PlayListDialog(this);
        }
        playListDialog.show();
    }
  }

  public void refreshPlayModeIcon() {
    if (null != playListButton) {
      // Repeat mode 2 shows the in-order icon and 4 shows the random icon; any other mode leaves
      // the current icon as it is.
      if (PlaybackServiceClient.getInstance(MBKApplication.instance).getRepeatMode() == 2) {
        playListButton.setImageResource(R.drawable.ic_list_order);
      } else if (PlaybackServiceClient.getInstance(MBKApplication.instance).getRepeatMode() == 4) {
        playListButton.setImageResource(R.drawable.ic_list_random);
      }
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Seeks only when the finger lifts, so dragging the thumb does not seek at every step.
    PlaybackServiceClient.getInstance(MBKApplication.instance).seekTo(seekBar.getProgress());
  }

  @Override
  public void onCompletion() {
  }

  @Override
  public void onPlayModeChanged(int playMode) {
  }

  @Override
  public void onError(String msg) {
  }

  @Override
  public void setCurrentMediaId(String mediaId) {
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stops the reposting loop while the screen is hidden; updateRotation starts it again on the
    // next state change.
    coverRotator.stop();
  }

  void updateRotation() {
    // While playing, the cover spins and the arm swings to 0 degrees; otherwise the cover stops
    // and the arm swings to −30 degrees. Each animation starts from the opposite end angle, not
    // from where the arm is now.
    if (PlaybackServiceClient.getInstance(MBKApplication.instance).getState() == PlaybackStateCompat.STATE_PLAYING) {
      coverRotator.start();
      // Animates only when the arm is not already at the target angle: 0 while playing,
      // otherwise -30.
      if (machineImage.getRotation() != 0) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(machineImage, "rotation", -30f, 0f);
        // The pivot is a fixed fraction of the image size; for a 250 px wide image, pivot x is 52
        // px.
        machineImage.setPivotX(machineImage.getWidth() * 0.208f);
        machineImage.setPivotY(machineImage.getHeight() * 0.172f);
        animator.setDuration(500);
        animator.start();
        // The tag keeps the most recently started animator.
        machineImage.setTag(animator);
      }
    } else {
      coverRotator.stop();
      if (machineImage.getRotation() != -30) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(machineImage, "rotation", 0f, -30f);
        machineImage.setPivotX(machineImage.getWidth() * 0.208f);
        machineImage.setPivotY(machineImage.getHeight() * 0.172f);
        animator.setDuration(500);
        animator.start();
        machineImage.setTag(animator);
      }
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    // Any change reported by DownloadManager2 only resyncs the cover spin and the arm with the
    // playback state.
    updateRotation();
  }
}
