package com.elrotro.media;

// Events RemotePlaybackService sends to each registered client. Not oneway: a callback raised
// during a client's own call runs nested in that call, on the caller's thread.
interface MediaCallback {
    // The current lesson completed; the next one is already chosen.
    void onStart();
    // Playback state change (PlaybackStateCompat STATE_ values) of the given media id.
    void onError(String mediaId, int state);
    // Error message.
    void onTitleChanged(String message);
    // Current media id.
    void onMessage(String mediaId);
    // Position and duration in ms.
    void onBufferingUpdate(int position, int duration);
    // Play mode changed (2 list, 1 one lesson, 4 shuffle).
    void onProgress(int playMode);
}
