/*
 * Callbacks for a video's start, resume, pause and destroy events.
 */
package com.melrivia.audio.radio.media;

public interface IOnVideoStateChangedListener {
    
    void onVideoStart();
    void onVideoResume();
    void onVideoPause();
    void onVideoDestory();
}
