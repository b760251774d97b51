/*
 * Reads the app's remote configuration JSON, which the parent constructor has already downloaded,
 * in two steps. parseApiConfig collects the endpoint URLs and a few flags and passes them to
 * Config.setEndPoints in one call. parseServices then walks the per-service section and writes
 * shoutbox, feedback and song-info settings onto stations that APPData already knows. parse runs
 * both in that order, does nothing if the download produced no root object, and prints any JSON
 * error without rethrowing it, so a broken apiConfig section also leaves station settings
 * unapplied.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;

import com.melrivia.audio.radio.model.Config;
import com.melrivia.audio.radio.model.FeedbackInfo;
import com.melrivia.audio.radio.model.RegionalStation;
import com.melrivia.audio.radio.model.ShoutboxInfo;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser extends JSONRequestParser {
    private static final String TAG = "ConfigParser";

    /**
     * Station lookup source. It must already hold the stations when parse runs, because service
     * ids it cannot find are skipped.
     */
    APPData appData = null;

    public ConfigParser(String url, Context context, APPData appData) throws IOException, JSONException {
        super(url, context);
        this.appData = appData;
    }

    private void parseApiConfig(JSONObject apiConfigObj) throws JSONException {
        // programs API
        JSONObject programsApiObj = apiConfigObj.getJSONObject("programsApi");
        String servicesUrl = programsApiObj.getString("servicesUrl");
        String nowPlayingUrl = programsApiObj.getString("nowPlayingUrl");
        String currentProgramUrl = programsApiObj.getString("currentProgramUrl");

        // media API
        JSONObject mediaApiObj = apiConfigObj.getJSONObject("mediaApi");
        String mediaUrl = mediaApiObj.getString("playoutsUrl");

        // shoutbox API
        JSONObject shoutboxApiObj = apiConfigObj.getJSONObject("shoutboxApi");
        String shoutboxInfoUrl = shoutboxApiObj.getString("infoUrl");
        String shoutboxGetUrl = shoutboxApiObj.getString("getUrl");
        String shoutboxPostUrl = shoutboxApiObj.getString("postUrl");

        // feedback API
        JSONObject feedbackApiObj = apiConfigObj.getJSONObject("feedbackApi");
        String feedbackPostUrl = feedbackApiObj.getString("postUrl");

        // ninchat
        JSONObject ninchatObj = apiConfigObj.getJSONObject("ninchat");
        String ninchatUrl = ninchatObj.getString("channelUrl");

        // appinfo
        JSONObject appInfoObj = apiConfigObj.getJSONObject("appInfo");
        // The info URL exists in Finnish and Swedish variants; the list keeps the Finnish one at
        // index 0 and the Swedish one at index 1.
        String appInfoUrlFI = Utils.getLocalizedStringFrom(appInfoObj, "infoUrl", "fi");
        String appInfoUrlSV = Utils.getLocalizedStringFrom(appInfoObj, "infoUrl", "sv");

        ArrayList<String> appInfoUrls = new ArrayList<String>();
        appInfoUrls.add(appInfoUrlFI);
        appInfoUrls.add(appInfoUrlSV);

        // metrics api
        JSONObject metricsApiObj = apiConfigObj.getJSONObject("metricsApi");
        String labelsUrl = metricsApiObj.getString("labelsUrl");
        String mappingsUrl = metricsApiObj.getString("mappingsUrl");

        // comscore
        JSONObject comscoreObj = apiConfigObj.getJSONObject("comscore");
        String pixelUrl = comscoreObj.getString("pixelUrl");
        
        // other stuff
        boolean springEnabled = apiConfigObj.optBoolean("useSpring");
        String springAppName = apiConfigObj.optString("springAppName");
        String springPrefix = apiConfigObj.optString("springPrefix");

        // Many of these arguments are Strings, so a swapped position would still compile. The
        // order must match setEndPoints' parameter list.
        Config.setEndPoints(ninchatUrl, servicesUrl, nowPlayingUrl, currentProgramUrl,
                mediaUrl, labelsUrl, mappingsUrl, shoutboxInfoUrl, shoutboxGetUrl,
                shoutboxPostUrl, feedbackPostUrl, appInfoUrls, pixelUrl, springEnabled,
                springAppName, springPrefix);
    }

    private void parseServices(JSONObject servicesObj) throws JSONException {
        // Each key of the services object is a service id, matched against the stations in
        // APPData.
        for (Iterator<String> it = servicesObj.keys(); it.hasNext(); ) {
            String serviceId = it.next();

            // get station object
            RegionalStation station = appData.findStation(serviceId);
            // Config entries for unknown stations are ignored, not created.
            if (station == null) {
                DebugLog.d(TAG, "Skipping non-existing station: " + serviceId);
                continue;
            }

            // parse service object
            JSONObject serviceObj = servicesObj.getJSONObject(serviceId);

            // parse shoutbox
            ShoutboxInfo sbinfo = null;
            JSONObject shoutboxObj = serviceObj.optJSONObject("shoutbox");

            // The shoutbox section is optional, but once present both service and apikey are
            // required. A missing one throws and stops processing of the remaining services.
            if (shoutboxObj != null) {
                String sboxService = shoutboxObj.getString("service");
                String sboxApiKey = shoutboxObj.getString("apikey");
                sbinfo = new ShoutboxInfo(sboxService, sboxApiKey);
            }

            // parse feedback
            FeedbackInfo fbinfo = null;
            JSONObject feedbackObj = serviceObj.optJSONObject("feedback");

            if (feedbackObj != null) {
                String feedbackService = feedbackObj.getString("service");
                fbinfo = new FeedbackInfo(feedbackService);
            }

            // parse songinfo
            boolean songInfo = serviceObj.optBoolean("songinfo", true);

            // set parsed fields for given service object
            station.setConfigFields(sbinfo, fbinfo, songInfo);
        }
    }

    public void parse() {
        JSONObject jsonObj = getRootObject();
        // A null root means the constructor's download hit an unknown host. parse is then a no-op.
        if (jsonObj != null) {
            try {
                // parse API config
                DebugLog.d(TAG, "Parsing API config..");
                JSONObject apiConfigObj = jsonObj.getJSONObject("apiConfig");
                parseApiConfig(apiConfigObj);

                // parse services config
                DebugLog.d(TAG, "Parsing services..");
                JSONObject servicesObj = jsonObj.getJSONObject("services");
                parseServices(servicesObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
