/*
 * Reads the "data" object of a downloaded JSON response into a map of metrics label keys to
 * values, one entry per key. It never throws. A missing root or data object gives an empty map,
 * and values that cannot be read as strings are skipped individually. Keys and values are stored
 * exactly as received, without any formatting or filtering.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;

import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsParser extends JSONRequestParser {
    private static final String TAG = "MetricsParser";

    public MetricsParser(String url, Context context) throws IOException, JSONException {
        super(url, context);
    }

    public HashMap<String, String> parse() {
        HashMap<String, String> labels = new HashMap<String, String>();

        JSONObject jsonRoot = getRootObject();
        if (jsonRoot != null) {
            try {
                JSONObject dataObj = jsonRoot.getJSONObject("data");

                // The per-entry try means one unreadable value drops only that label, not the rest
                // of the map.
                for (Iterator<String> it = dataObj.keys(); it.hasNext(); ) {
                    try {
                        String labelKey = it.next();
                        String labelValue = dataObj.getString(labelKey);

                        labels.put(labelKey, labelValue);
                        DebugLog.d(TAG, "Metrics label: \"" + labelKey + "\" = \"" + labelValue + "\"");
                    } catch (JSONException e) {
                        // ignore
                    }
                }

            } catch (Exception e) {
                // ignore
            }
        }

        return labels;
    }

}
