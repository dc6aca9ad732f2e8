package com.elrotro.media;

import com.elrotro.media.Lesson;
import com.elrotro.media.MediaCallback;

// Binder interface of RemotePlaybackService, called through PlaybackServiceClient. The comments
// give what the service does under each name.
interface IPlaybackService {
    List<Lesson> getLessonList();
    void play();
    // Plays the lesson at this queue index.
    void seekTo(int index);
    void pause();
    void stop();
    // Seeks the current lesson to this position in ms.
    void setPlayType(int position);
    boolean isPlaying();
    void registerCallback(MediaCallback callback);
    void unregisterCallback(MediaCallback callback);
    void setLessonList(in List<Lesson> list, int index);
    void addLessons(in List<Lesson> list, int index);
    void next();
    void previous();
    Lesson getCurrentLesson();
    // Returns the playback state.
    int getCurrentPosition();
    // Returns the play mode.
    int getDuration();
    // Sets the play mode.
    void setSpeed(int playMode);
    // Removes this lesson from the queue.
    void playLesson(in Lesson lesson);
}
