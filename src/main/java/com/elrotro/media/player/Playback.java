/*
 * Contract that LocalAudioPlayer implements: play a Lesson, pause, stop, seek and query position,
 * duration and state. Its nested Callback is how a player reports state, progress, play mode,
 * errors and completion to one listener.
 */
package com.elrotro.media.player;

import com.elrotro.media.Lesson;

public interface Playback {

    void play(Lesson item);

    void pause();

    void stop(boolean notifyListeners);

    void seekTo(int position);

    void setCallback(Callback callback);

    int getCurrentPosition();

    int getState();

    boolean isPlaying();

    int getDuration();

    interface Callback {
        /**
         * On current media changed
         */
        void setCurrentMediaId(String mediaId);

        /**
         * On playback progress changed
         */
        void onProgress(int position, int duration);

        /**
         * LocalAudioPlayer passes PlaybackStateCompat STATE_* values here, and a null mediaId
         * after an error.
         */
        void onStateChanged(String mediaId, int state);

        void onPlayModeChanged(int playMode);

        /**
         * On playback error
         */
        void onError(String error);

        void onCompletion();
    }
}
