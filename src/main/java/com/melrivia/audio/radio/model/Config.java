/*
 * Keeps the endpoint URLs and tracking settings as static fields that the whole process shares.
 * One setEndPoints call stores all sixteen values together, and each getter returns its field as
 * stored, with no check or default. A later setEndPoints call replaces every value. The shoutbox
 * and feedback URLs are templates: ShoutboxInfo and FeedbackInfo read them on each request and
 * fill in their placeholders. isOldAndroidVersion reads the device itself and does not depend on
 * setEndPoints.
 */
package com.melrivia.audio.radio.model;

import android.os.Build;

import java.util.ArrayList;

/**
 * Endpoint store filled by ConfigParser from the remote configuration. Every value is static and
 * stays null (or false) until setEndPoints has run.
 */
public class Config {

    private static String ninchatUrl;
    private static String servicesUrl;
    private static String nowPlayingUrl;
    private static String currentProgramUrl;
    private static String mediaUrl;
    private static String labelsUrl;
    private static String mappingsUrl;
    private static String shoutboxInfoUrl;
    private static String shoutboxGetUrl;
    private static String shoutboxPostUrl;
    private static String feedbackPostUrl;
    /**
     * Index 0 holds the Finnish URL and index 1 the Swedish one, the same indexes as the
     * application languages.
     */
    private static ArrayList<String> appInfoUrls;
    private static String comscoreUrl;
    private static boolean springEnabled;
    private static String springAppName;
    private static String springPrefix;

    /**
     * Assigns every field in one pass without checks, so null arguments are stored as they are.
     * appInfoUrls keeps the caller's list object, so later changes to that list show through
     * getAppInfoUrl.
     */
    public static void setEndPoints(String ninchatUrl, String servicesUrl, String nowPlayingUrl,
            String currentProgramUrl, String mediaUrl, String labelsUrl, String mappingsUrl,
            String shoutboxInfoUrl, String shoutboxGetUrl, String shoutboxPostUrl,
            String feedbackPostUrl, ArrayList<String> appInfoUrls, String comscoreUrl,
            boolean springEnabled, String springAppName, String springPrefix) {
        Config.ninchatUrl = ninchatUrl;
        Config.servicesUrl = servicesUrl;
        Config.nowPlayingUrl = nowPlayingUrl;
        Config.currentProgramUrl = currentProgramUrl;
        Config.mediaUrl = mediaUrl;
        Config.labelsUrl = labelsUrl;
        Config.mappingsUrl = mappingsUrl;
        Config.shoutboxInfoUrl = shoutboxInfoUrl;
        Config.shoutboxGetUrl = shoutboxGetUrl;
        Config.shoutboxPostUrl = shoutboxPostUrl;
        Config.feedbackPostUrl = feedbackPostUrl;
        Config.appInfoUrls = appInfoUrls;
        Config.comscoreUrl = comscoreUrl;
        Config.springEnabled = springEnabled;
        Config.springAppName = springAppName;
        Config.springPrefix = springPrefix;
    }

    /**
     * HLS streams need Android 3.0; older versions play RTSP only.
     */
    public static boolean isOldAndroidVersion() {
        // HONEYCOMB is API level 11. A device on API 10 gets true, and one on 11 or later gets
        // false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static String getServicesUrl() {
        return servicesUrl;
    }

    public static String getNowPlayingUrl() {
        return nowPlayingUrl;
    }

    public static String getCurrentProgramUrl() {
        return currentProgramUrl;
    }

    public static String getMediaUrl() {
        return mediaUrl;
    }

    public static String getLabelsUrl() {
        return labelsUrl;
    }

    public static String getMappingsUrl() {
        return mappingsUrl;
    }

    public static String getShoutboxInfoUrl() {
        return shoutboxInfoUrl;
    }

    public static String getShoutboxGetUrl() {
        return shoutboxGetUrl;
    }

    /**
     * Returns the raw template. ShoutboxInfo replaces $SERVICE and $KEY in it for each station.
     */
    public static String getShoutboxPostUrl() {
        return shoutboxPostUrl;
    }

    public static String getFeedbackPostUrl() {
        return feedbackPostUrl;
    }

    /**
     * languageIndex is APPData.LANGUAGE_FINNISH or APPData.LANGUAGE_SWEDISH.
     */
    public static String getAppInfoUrl(int languageIndex) {
        // With languageIndex 1 the second list entry comes back. A call before setEndPoints throws
        // because the list is null, and an index past the list's end throws as well.
        return appInfoUrls.get(languageIndex);
    }

    public static String getComscoreUrl() {
        return comscoreUrl;
    }

    public static boolean isSpringEnabled() {
        return springEnabled;
    }

    public static String getSpringAppName() {
        return springAppName;
    }

    public static String getSpringPrefix() {
        return springPrefix;
    }
}
