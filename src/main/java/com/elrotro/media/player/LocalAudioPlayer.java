/*
 * Plays one Lesson at a time through an IjkMediaPlayer, from its downloaded file when a save path
 * is set and otherwise from its URL, and reports state changes to a single Playback.Callback.
 * play() requests audio focus, then either restarts the existing player or builds a new one and
 * prepares it asynchronously. onPrepared and focus changes both run applyAudioState, which sets
 * the volume and starts the player or seeks it. A seek made while a resume is wanted marks the
 * state BUFFERING, and onSeekComplete then starts playback. savedPosition carries the position
 * across pause, stop and focus loss, and getCurrentPosition falls back to it while no player
 * exists.
 */
package com.elrotro.media.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.elrotro.media.Lesson;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The object registers itself as the player's listener in preparePlayer and as the focus listener
 * in requestAudioFocus, so player events and focus events work on the same fields.
 */
public class LocalAudioPlayer implements AudioManager.OnAudioFocusChangeListener, Playback, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {
    private final IntentFilter audioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Acquired only in play()'s prepare path, right after prepareAsync, and released by every
     * releasePlayer call, so Wi-Fi stays up while a lesson is loaded for streaming.
     */
    private final WifiManager.WifiLock wifiLock;
    private Callback callback;
    private final Context context;
    /**
     * Set when playback should begin as soon as focus allows: by play(), and by a focus loss
     * without ducking while PLAYING. pause() and a completed resume in applyAudioState clear it.
     */
    private boolean resumeOnFocus;
    private final BroadcastReceiver audioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying()) {
                }
            }
        }
    };
    /**
     * Holds a PlaybackStateCompat STATE_* value, which is the value handed to
     * callback.onStateChanged.
     */
    private int state;
    private final AudioManager audioManager;
    /**
     * Null before the first play() and after stop(); pause() keeps it, so the loaded lesson and
     * its position survive a pause.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Id of the loaded lesson; play() compares it with the new lesson's id to choose between
     * restarting the player and reloading it.
     */
    private volatile String mediaId;
    /**
     * Makes register and unregister idempotent, so repeated calls never register the receiver
     * twice or unregister one that is not registered.
     */
    private volatile boolean receiverRegistered;
    // 0 = no focus, 1 = focus lost but may duck, 2 = focused
    private int audioFocusState = AudioManager.AUDIOFOCUS_NONE;
    /**
     * Position to restore when no player exists or a resume is pending; written by pause, stop, a
     * seek without a player and each completed seek.
     */
    private volatile int savedPosition;

    public LocalAudioPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        // No lesson is loaded yet, so listeners see STATE_NONE until the first play().
        this.state = PlaybackStateCompat.STATE_NONE;
    }

    @Override
    public void stop(boolean notifyListeners) {
        // Listeners are told STOPPED before teardown. The position must be saved before
        // releasePlayer(true) nulls the player, because afterwards getCurrentPosition could only
        // return the previous saved value.
        state = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && callback != null) {
            callback.onStateChanged(mediaId, state);
        }
        // Give up Audio focus
        savedPosition = getCurrentPosition();
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
        // Relax all resources
        releasePlayer(true);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // Without a player this returns the saved value: the position at stop(), a position given
        // to seekTo, or 0 for a new lesson.
        return mediaPlayer != null ? (int) mediaPlayer.getCurrentPosition() : savedPosition;
    }


    @Override
    public void play(Lesson item) {
        // Set before anything else so that onPrepared, or a later focus gain, starts the lesson
        // through applyAudioState.
        resumeOnFocus = true;
        requestAudioFocus();
        registerAudioNoisyReceiver();
        String mediaId = item.getId();
        // TextUtils.equals accepts null, so after an error has cleared mediaId any lesson counts
        // as changed. savedPosition is reset only for a new lesson, so replaying the same one
        // resumes where it left off.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, this.mediaId);
        if (mediaHasChanged) {
            this.mediaId = mediaId;
            savedPosition = 0;
        }

        // For the same media, playback restarts on an existing, non-playing player. After stop()
        // released the player, it is prepared again and resumes at the saved position.
        if (!mediaHasChanged && mediaPlayer != null) {
            // Only an idle player is started; if it is already playing, nothing changes and no
            // state is reported.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                state = PlaybackStateCompat.STATE_PLAYING;
                if (callback != null) {
                    callback.onStateChanged(mediaId, state);
                }
            }
        } else {
            try {
                // releasePlayer(false) keeps the player and only drops the Wi-Fi lock;
                // preparePlayer then resets that player or creates one, so a new data source can
                // be set.
                releasePlayer(false);
                preparePlayer();
                // BUFFERING lasts until onPrepared runs applyAudioState, which starts the player
                // or seeks to savedPosition.
                state = PlaybackStateCompat.STATE_BUFFERING;
                if (callback != null) {
                    callback.onStateChanged(this.mediaId, state);
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // A non-empty save path means the lesson was downloaded, so the local file is
                // played through a file URI and the network URL is ignored.
                if (!TextUtils.isEmpty(item.getDownloadSavePath())) {
                    String url = Uri.fromFile(new File(item.getDownloadSavePath())).toString();
                    mediaPlayer.setDataSource(url);
                } else {
                    mediaPlayer.setDataSource(item.getUrl());
                }
                // Returns at once; onPrepared fires when loading finishes, and until then only the
                // BUFFERING state is visible.
                mediaPlayer.prepareAsync();

                wifiLock.acquire();

                if (callback != null) {
                    callback.onStateChanged(this.mediaId, state);
                }
            } catch (Exception ex) {
                // As in onError, a retry of the same lesson rebuilds the data source.
                this.mediaId = null;
                if (callback != null) {
                    callback.onError(ex.getMessage());
                }
            }
        }


    }

    @Override
    public void pause() {
        // The position is recorded only if the player was actually playing; otherwise
        // savedPosition keeps its earlier value.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.savedPosition = (int) mediaPlayer.getCurrentPosition();
        }
        // With false the player stays loaded and only the Wi-Fi lock is freed, so a later play()
        // of the same lesson can simply call start().
        releasePlayer(false);
        this.state = PlaybackStateCompat.STATE_PAUSED;
        if (callback != null) {
            callback.onStateChanged(mediaId, state);
        }
        unregisterAudioNoisyReceiver();
        // Cleared last, so that a later focus gain does not restart a lesson the user paused.
        this.resumeOnFocus = false;
    }

    @Override
    public void seekTo(int position) {
        // Without a player the position is only stored. Example: seekTo(5000) after stop(), then
        // play() of the same lesson prepares a new player at 0, and applyAudioState sees 5000 != 0
        // and seeks there.
        if (mediaPlayer == null) {
            savedPosition = position;
        } else {
            // Only a playing player is marked BUFFERING, which makes onSeekComplete restart it; a
            // paused player keeps its state and the seek just moves the position.
            if (mediaPlayer.isPlaying()) {
                state = PlaybackStateCompat.STATE_BUFFERING;
            }
            registerAudioNoisyReceiver();
            mediaPlayer.seekTo(position);
            if (callback != null) {
                callback.onStateChanged(mediaId, state);
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getDuration() {
        // Returns 0 while no player exists, such as before the first play() or after stop().
        return this.mediaPlayer != null ? (int) mediaPlayer.getDuration() : 0;
    }

    private void requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // The literal 2 stands for the focused state described at the audioFocusState field; a
        // refused request leaves the player without focus.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 2;
        } else {
            audioFocusState = AudioManager.AUDIOFOCUS_NONE;
        }
    }

    private void giveUpAudioFocus() {
        // The state is reset only when the system grants the abandon request; otherwise the last
        // focus state remains.
        if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AudioManager.AUDIOFOCUS_NONE;
        }
    }

    private void applyAudioState() {
        // Without focus only a PLAYING lesson is paused. A lesson still preparing is left as it is
        // and keeps resumeOnFocus, so the next focus gain starts it.
        if (audioFocusState == AudioManager.AUDIOFOCUS_NONE) {
            // If we don't have audio focus and can't duck, pause playback.
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                pause();
                // pause() clears the flag that the focus loss has just set.
                resumeOnFocus = true;
            }
        } else { // we have audio focus
            registerAudioNoisyReceiver();
            // State 1 means a transient loss that allows ducking, so playback continues at reduced
            // volume instead of pausing.
            if (audioFocusState == 1) {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.2f, 0.2f); // we'll be relatively quiet
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f); // we can be loud
                }
            }
            if (resumeOnFocus) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    // If the player already stands at savedPosition it starts at once. Otherwise
                    // it seeks there and reports BUFFERING, and onSeekComplete starts it. Example:
                    // a player freshly prepared at 0 with savedPosition 42000 seeks to 42000
                    // first.
                    if (savedPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        state = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        mediaPlayer.seekTo(savedPosition);
                        state = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                resumeOnFocus = false;
            }
        }
        // This catches a player that kept playing, for example through a duck and a regain, so the
        // reported state reads PLAYING.
        if (isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        }
        if (callback != null) {
            callback.onStateChanged(mediaId, state);
        }
    }

    /**
     * Called by AudioManager on audio focus changes.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // noinspection ResourceType
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusState = 2;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange
                == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange
                == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Example: a transient loss while PLAYING sets the state to none and resumeOnFocus to
            // true. applyAudioState then pauses, which keeps the player at its position. On
            // AUDIOFOCUS_GAIN the positions match, so start() resumes directly.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocusState = canDuck ? 1
                    : AudioManager.AUDIOFOCUS_NONE;

            // If we were playing and lost focus without being allowed to duck,
            // remember to resume once the focus comes back.
            if (state == PlaybackStateCompat.STATE_PLAYING && audioFocusState
                    == AudioManager.AUDIOFOCUS_NONE) {
                resumeOnFocus = true;
            }
        }
        // Runs for every focus change, including values not matched above, which leave
        // audioFocusState unchanged and only reapply volume and state.
        applyAudioState();
    }

    private void preparePlayer() {
        // The player is built once and reused through reset() until stop() releases it. Listeners
        // are attached only at creation, and reset() is not shown to detach them.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();

            mediaPlayer.setLooping(false);

            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.reset();
        }

        // STOPPED is reported here, and play() follows at once with BUFFERING.
        state = PlaybackStateCompat.STATE_STOPPED;
        if (callback != null) {
            callback.onStateChanged(mediaId, state);
        }
    }

    private void releasePlayer(boolean stop) {
        // Only stop=true frees and nulls the player; pause() and a reload pass false.
        if (stop && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Checking isHeld lets every path call this whether or not play() acquired the lock.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(audioNoisyReceiver, audioNoisyIntentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(audioNoisyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {

        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        applyAudioState();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    /**
     * Only forwards the event; the state field is left as it was.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        // The media player finished playing the current media source.
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (callback != null) {
            // mediaId is cleared before the report, so listeners receive a null id together with
            // STATE_ERROR.
            mediaId = null;
            state = PlaybackStateCompat.STATE_ERROR;
            callback.onStateChanged(mediaId, state);
            callback.onError("MediaPlayer error " + what + " (" + extra + ")");
        }
        return true; // true indicates we handled the error
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Records the position the player actually reached. A start follows only when BUFFERING
        // was set by seekTo while playing or by a resume in applyAudioState.
        savedPosition = (int) mp.getCurrentPosition();
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            registerAudioNoisyReceiver();
            mediaPlayer.start();
            state = PlaybackStateCompat.STATE_PLAYING;
        }
        if (callback != null) {
            callback.onStateChanged(mediaId, state);
        }
    }
}
