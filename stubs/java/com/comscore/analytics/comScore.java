/*
 * Stand-in for the comScore analytics library, which no package registry serves. It sends nothing:
 * it keeps the labels of the last page view, so that getLabels answers with them, and logs each
 * call under the tag "comScore".
 */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class comScore {

    private static final String TAG = "comScore";
    private static HashMap<String, String> labels = new HashMap<String, String>();

    public static void setAppContext(Context context) {
        Log.i(TAG, "setAppContext " + context.getPackageName());
    }

    public static void setAppName(String appName) {
        Log.i(TAG, "setAppName " + appName);
    }

    public static void setPublisherSecret(String secret) {
        Log.i(TAG, "setPublisherSecret");
    }

    public static void setPixelURL(String pixelUrl) {
        Log.i(TAG, "setPixelURL " + pixelUrl);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void view(HashMap<String, String> viewLabels) {
        labels = new HashMap<String, String>(viewLabels);
        Log.i(TAG, "view " + labels);
    }

    public static HashMap<String, String> getLabels() {
        return labels;
    }
}
