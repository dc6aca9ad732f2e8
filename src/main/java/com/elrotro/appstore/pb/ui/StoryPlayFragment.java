/*
 * Shows the now-playing screen for the lesson held by PlaybackServiceClient: cover, blurred
 * background, lyrics, progress, play controls, a praise button and a download button. The fragment
 * registers as a Playback.Callback, so onStateChanged and onProgress drive most updates. A state
 * change refreshes the play icon and cover spin, swaps in a new lesson when the client's current
 * media differs from currentSong, and rebuilds the praise and download views. Lyrics come back
 * through the LyricLoader callbacks and are matched against currentSong before they are shown.
 * onDestroy unregisters from both singletons.
 */
package com.elrotro.appstore.pb.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.task.LessonTask;
import com.elrotro.appstore.pb.util.LyricLoader;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.appstore.pb.view.PlayBackground;
import com.elrotro.appstore.pb.view.PlayListDialog;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.Md5Util;
import com.elrotro.media.cache.TimeUtil;
import com.elrotro.media.download.CourseDownloadTask;
import com.elrotro.media.download.DownloadManager2;
import com.elrotro.media.player.Playback;
import com.elrotro.media.player.PlaybackServiceClient;

import java.io.File;
import java.util.UUID;

import me.wcy.lrcview.LrcView;

public class StoryPlayFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener,
        LyricLoader.LyricCallback, Playback.Callback{
    PlayBackground background;
    LrcView lrcView;
    SimpleDraweeView coverImage;
    AppCompatTextView nameText;
    AppCompatSeekBar progressBar;
    AppCompatImageView controlButton;
    View playControlLayout;
    AppCompatTextView timeText;
    LinearLayout starLayout;
    View rootView;
    View machineView;
    View coverLayout;
    /**
     * Spins coverLayout while the player is playing; updatePlayStateView starts and stops it.
     */
    CoverRotator coverRotator;
    /**
     * The lesson this screen shows: set from the client in onCreateView, replaced in
     * onStateChanged, and checked by the lyric callback to drop lyrics that belong to an earlier
     * lesson.
     */
    volatile Lesson currentSong;
    DownloadView downloadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are built once, and the view is reused if onCreateView runs again,
        // so the callback registration below also happens once per instance.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_story_play_new, container, false);
            background = ((PlayBackground) rootView.findViewById(R.id.background));
            coverImage = ((SimpleDraweeView) rootView.findViewById(R.id.cover));
            nameText = ((AppCompatTextView) rootView.findViewById(R.id.nameText));
            progressBar = ((AppCompatSeekBar) rootView.findViewById(R.id.audioSeekBar));
            playControlLayout = rootView.findViewById(R.id.playControlLayout);
            timeText = ((AppCompatTextView) rootView.findViewById(R.id.timeText));
            machineView = rootView.findViewById(R.id.machinePlay);

            lrcView = ((LrcView) rootView.findViewById(R.id.LrcView));
            coverLayout = rootView.findViewById(R.id.coverLayout);
            coverRotator = new CoverRotator(coverLayout);

            // currentSong can be null when the client has no media; the branches below and the
            // star and download views each handle that case.
            currentSong = PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia();
            downloadView = ((DownloadView)rootView.findViewById(R.id.DownloadView));

            lrcView.setCurrentColor(Color.parseColor("#ffff701c"));
            if(currentSong!=null){
                nameText.setText(currentSong.getClass_name());
                lrcView.setLabel("歌词加载...");
                // Lyrics load by the lesson's getScreen value, and the result arrives in onSuccess
                // or onError below.
                LyricLoader.getInstance(MBKApplication.instance).loadLyric(currentSong.getScreen(), this);

            }else{
                lrcView.setLabel("没有歌词...");
            }

            if (currentSong != null) {
                coverImage.setImageURI(currentSong.getClass_cover());
                loadBlurBackground(background, currentSong.getClass_cover());
            }

            // From here on, state and progress changes from the player call into this fragment
            // until onDestroy removes it.
            PlaybackServiceClient.getInstance(MBKApplication.instance).addCallback(this);

            controlButton =  ((AppCompatImageView) rootView.findViewById(R.id.controlButton));
            controlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles: while playing it calls stop, and in any other state it
                    // calls play; the icon is not changed here but in updatePlayStateView.
                    if (PlaybackServiceClient.getInstance(MBKApplication.instance).getState() == PlaybackStateCompat.STATE_PLAYING) {
                        PlaybackServiceClient.getInstance(MBKApplication.instance).stop();
                    } else {
                        PlaybackServiceClient.getInstance(MBKApplication.instance).play();
                    }
                }
            });
            rootView.findViewById(R.id.playModeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PlayListDialog(getActivity()).show();
                }
            });

            // Only onStopTrackingTouch acts, so a drag seeks once, when the finger lifts.
            progressBar.setOnSeekBarChangeListener(this);

            playControlLayout.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaybackServiceClient.getInstance(MBKApplication.instance).next();
                }
            });
            playControlLayout.findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaybackServiceClient.getInstance(MBKApplication.instance).skipPrevious();

                }
            });

            starLayout = ((LinearLayout) rootView.findViewById(R.id.starButton));
            updateStarView(currentSong);
            updateDownloadView(currentSong);
        }
        return rootView;

    }

    /**
     * The count is raised locally without waiting for a reply, so a lesson with 5 praises shows 6
     * at once; updateStarView then sees isVoted and removes this listener, so a second tap sends
     * nothing.
     */
    final View.OnClickListener starClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendPraiseRequest();
            currentSong.setVoted(true);
            currentSong.setPointPraise(currentSong.getPointPraise() + 1);
            updateStarView(currentSong);
        }
    };

    /**
     * Queues a LessonTask in the background with the lesson's banner type and id and the user id
     * saved at sign-in under SP_KEY_USER_ID; it reads currentSong, so a lesson must be loaded.
     */
    void sendPraiseRequest() {
        TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new LessonTask(
                currentSong.getBannerType(),
                currentSong.getClass_id(),
                MkbPreferences.getString(MBKApplication.instance,
                        "SP_KEY_USER_ID")));
    }

    /**
     * A null lesson shows the pressed icon, no count and no listener, like an already voted lesson
     * except for the missing count.
     */
    void updateStarView(Lesson song){
        starLayout.findViewById(R.id.icon).setBackgroundResource(
                song==null||song.isVoted()?R.drawable.ic_like_press:R.drawable.ic_like_nor);
        ((AppCompatTextView)starLayout.findViewById(R.id.starText)).setText(
                song==null?null:""+song.getPointPraise());
        starLayout.setOnClickListener(song==null||song.isVoted() ? null
                : starClickListener);
    }

    void updateDownloadView(final Lesson song){
        // Status 1 is set first, so a view reused from the previous lesson starts from the same
        // state before the saved check and any task listener change it.
        downloadView.onStatus(1);
        if (song != null) {
            // The tag holds the lesson id; tasks are looked up by it, and the click handler reads
            // it back from the view.
            downloadView.setTag(song.getClass_id());

            // Saved files are checked in the cache package's DownloadManager2, while running tasks
            // come from the download package's DownloadManager2, the imported one.
            if (com.elrotro.media.cache.DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths()
                    .containsKey(song.getClass_id())) {
                downloadView.onStatus(8);
                // A saved lesson takes no taps, so the previous lesson's listener goes too.
                downloadView.setOnClickListener(null);
            }

            CourseDownloadTask task = (CourseDownloadTask) com.elrotro.media.download.
                    DownloadManager2.getInstance(MBKApplication.instance).getTask(downloadView.getTag());
            // A task already running for this lesson gets the view as its listener, so its
            // progress shows again after switching back to the lesson.
            if (task != null) {
                task.addListener(downloadView);
            }

            if (!com.elrotro.media.cache.DownloadManager2.getInstance(MBKApplication.instance).getSavedPaths()
                    .containsKey(song.getClass_id())) {
                // The click toggles: with no task under the tag it builds one for this lesson with
                // begin status 1 and enqueues it, and with a task present it removes that task by
                // the same tag.
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CourseDownloadTask task = (CourseDownloadTask)
                                DownloadManager2.getInstance(MBKApplication.instance).getTask(v.getTag());
                        if (task == null) {
                            task = new CourseDownloadTask();
                            task.setCourse(song);
                            task.setBeginStatus(1);
                            task.setTag(song.getClass_id());
                            task.setUrl(song.getUrl());
                            task.addListener(downloadView);
                            DownloadManager2.getInstance(MBKApplication.instance).enqueue(task);
                        } else {
                            DownloadManager2.getInstance(MBKApplication.instance)
                                    .remove(v.getTag());

                        }
                    }
                });
            }
        }else{
            // With no lesson the view takes no clicks, and the random UUID tag matches no lesson
            // id, so a lookup by tag finds no task.
            downloadView.setOnClickListener(null);
            downloadView.setTag(UUID.randomUUID().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming redraws the play icon, cover spin and arm pose from the client's current state,
        // which may have changed while the screen was hidden.
        updatePlayStateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from both singletons stops playback and lyric callbacks from reaching this
        // fragment after it is destroyed.
        PlaybackServiceClient.getInstance(MBKApplication.instance).removeCallback(this);
        LyricLoader.getInstance(MBKApplication.instance).removeListener(this);

    }


    /**
     * Spins a view with a runnable that reposts itself on the view's queue rather than with an
     * Animation, so after a stop the spin resumes from the current angle.
     */
    public static class CoverRotator{
        View targetView;

        public CoverRotator(View targetView) {
            this.targetView = targetView;
        }

        // Turns the view by one degree every 15 ms until stopped
        Runnable rotateRunnable = new Runnable() {
            @Override
            public void run() {
                // At 1 degree per 15 ms a full turn takes 360 × 15 = 5400 ms, about 5.4 s; the
                // angle keeps growing past 360, and setRotation takes it as is.
                targetView.setRotation(targetView.getRotation() + 1);
                targetView.postDelayed(this, 15);

            }
        };

        public void startRotation() {
            // Removing first keeps repeated starts, such as one per state change while playing,
            // from stacking runnables that would spin the view faster.
            targetView.removeCallbacks(rotateRunnable);
            targetView.postDelayed(rotateRunnable, 0);
        }

        public void stopRotation() {
            targetView.removeCallbacks(rotateRunnable);
        }
    }

    // Shows a blurred, downscaled copy of the cover; the tag keeps the same cover from loading twice
    public static void loadBlurBackground(final PlayBackground background, final String coverUrl) {
        // The tag is set only after a successful load, so a failed fetch is tried again on the
        // next call for the same cover.
        if(background.getTag()==null||!background.getTag().equals(coverUrl)) {
            DataSource<CloseableReference<CloseableImage>> dataSource = ImagePipelineFactory.getInstance().
                    getImagePipeline().fetchDecodedImage(
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(coverUrl))
                            .setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(10))
                            .setResizeOptions(ResizeOptions.forDimensions(120, 120))
                            .build(),
                    null
            );
            // The UI-thread executor delivers the bitmap on the main thread, so the view is set
            // directly in the callback.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // Fresco takes its bitmap back after this call, so the background keeps a copy.
                    background.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                    background.setTag(coverUrl);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
        }
    }

    @Override
    public void onError(final Exception e) {
        // LyricLoader may call back on its network thread, so the view is updated on the UI thread.
        if(lrcView!=null){
            lrcView.post(new Runnable() {
                @Override
                public void run() {
                    lrcView.setLabel("没找到歌词...");
                }
            });
        }
    }

    @Override
    public void onSuccess(final File cacheFile) {
        if(lrcView!=null){
            lrcView.post(new Runnable() {
                @Override
                public void run() {
                    // The check compares the file name with the md5 of currentSong's screen value,
                    // so a file from a load started for an earlier lesson is ignored when lessons
                    // change before the load finishes.
                    if(currentSong!=null&&!TextUtils.isEmpty(currentSong.getScreen())
                            &&Md5Util.md5(currentSong.getScreen()).equals(cacheFile.getName())){
                        lrcView.loadLrc(cacheFile);

                    }
                }
            });
        }
    }

    /**
     * Playing shows ic_play_v, starts the cover spin and swings the arm from -30 to 0 degrees; any
     * other state shows ic_pause, stops the spin and swings it back to -30. clearAnimation drops
     * an unfinished swing first, fillAfter holds the final angle after the 500 ms swing, and both
     * swings pivot on the same fractions of the view's own size.
     */
    void updatePlayStateView(){
        if (PlaybackServiceClient.getInstance(MBKApplication.instance).getState() == PlaybackStateCompat.STATE_PLAYING) {
            controlButton.setImageResource(R.drawable.ic_play_v);
            coverRotator.startRotation();
            machineView.clearAnimation();
            RotateAnimation animation=new RotateAnimation(-30,0,
                    Animation.RELATIVE_TO_SELF,0.23809524f,
                    Animation.RELATIVE_TO_SELF,0.20576131f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(500);
            animation.setFillAfter(true);
            machineView.startAnimation(animation);
        }else{
            controlButton.setImageResource(R.drawable.ic_pause);
            coverRotator.stopRotation();
            machineView.clearAnimation();
            RotateAnimation animation=new RotateAnimation(0,-30,
                    Animation.RELATIVE_TO_SELF,0.23809524f,
                    Animation.RELATIVE_TO_SELF,0.20576131f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(500);
            animation.setFillAfter(true);
            machineView.startAnimation(animation);
        }
    }

    @Override
    public void setCurrentMediaId(String id) {

    }

    @Override
    public void onStateChanged(String mediaId, int state) {
        updatePlayStateView();
        Lesson lesson = PlaybackServiceClient.getInstance(MBKApplication.instance).getCurrentMedia();
        if(lesson!=null){
            // Each state change that has a current lesson queues the same kind of LessonTask that
            // the praise tap sends, with that lesson's banner type and id and the stored user id.
            TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground(new LessonTask(
                    lesson.getBannerType(),
                    lesson.getClass_id(),
                    MkbPreferences.getString(MBKApplication.instance,
                            "SP_KEY_USER_ID")));
        }

        if(lesson!=null) {
            // When the client's lesson differs from currentSong, it replaces currentSong and the
            // name, cover, blurred background and lyrics are reloaded for it.
            if (currentSong == null || !lesson.equals(currentSong)) {
                currentSong=lesson;

                nameText.setText(currentSong.getClass_name());
                coverImage.setImageURI(lesson.getClass_cover());
                loadBlurBackground(background, lesson.getClass_cover());

                lrcView.setLabel("歌词加载...");
                lrcView.setTag(currentSong);
                LyricLoader.getInstance(MBKApplication.instance).loadLyric(currentSong.getScreen(), this);
            }
        }
        // These run on every state change, even for an unchanged lesson, and also when the client
        // has no lesson, in which case the previous currentSong stays in place.
        updateStarView(currentSong);
        updateDownloadView(currentSong);
    }

    @Override
    public void onProgress(int position, int duration) {
        // Position and duration feed the seek bar, the lyric highlight and the "position /
        // duration" text formatted by TimeUtil, all in the client's units.
        progressBar.setProgress(position);
        progressBar.setMax(duration);
        lrcView.updateTime(position);
        timeText.setText(TimeUtil.formatDuration(position) + " / " + TimeUtil.formatDuration(duration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the bar's value; onProgress sets both that value and the bar's max from the
        // player's position and duration, so the seek uses the same units.
        PlaybackServiceClient.getInstance(getActivity().getApplication()).seekTo(seekBar.getProgress());
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }
}
