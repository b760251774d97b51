/*
 * Stand-in for the comScore streaming library, which no package registry serves. It sends nothing:
 * it keeps the labels, playlist and clip it is given, so that the getters answer with them, and
 * logs each event under the tag "StreamSense".
 */
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;

public class StreamSense {

    private static final String TAG = "StreamSense";

    /** A labelled part of a stream: the playlist or the clip. */
    public static class Part {
        private HashMap<String, String> labels = new HashMap<String, String>();

        public HashMap<String, String> getLabels() {
            return labels;
        }
    }

    private String pixelUrl;
    private HashMap<String, String> labels = new HashMap<String, String>();
    private final Part playlist = new Part();
    private final Part clip = new Part();

    public void setPixelURL(String pixelUrl) {
        this.pixelUrl = pixelUrl;
    }

    public void setLabels(HashMap<String, String> labels) {
        this.labels = new HashMap<String, String>(labels);
    }

    public void setClip(HashMap<String, String> clipLabels) {
        clip.labels = clipLabels == null ? new HashMap<String, String>()
                : new HashMap<String, String>(clipLabels);
    }

    public void notify(StreamSenseEventType type, HashMap<String, String> eventLabels, long position) {
        Log.i(TAG, type + " position=" + position + " pixelUrl=" + pixelUrl + " labels=" + eventLabels);
    }

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public Part getPlaylist() {
        return playlist;
    }

    public Part getClip() {
        return clip;
    }
}
