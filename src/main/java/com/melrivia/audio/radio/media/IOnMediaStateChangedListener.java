/*
 * Callbacks that a player fires as its media starts and times out preparing, becomes prepared,
 * starts, pauses, stops, fails or reports buffering progress.
 */
package com.melrivia.audio.radio.media;

import android.media.MediaPlayer;

public interface IOnMediaStateChangedListener {
    
    void onMediaStartPrepare();
    void onMediaPrepareTimeOut();
    void onMediaPause();
    void onMediaStart();
    void onMediaStop();
    void onMediaError(MediaPlayer mp, int what, int extra);
    void onMediaPrepared(MediaPlayer mp);
    void onBuffered(MediaPlayer mp, int percent);
    
}
