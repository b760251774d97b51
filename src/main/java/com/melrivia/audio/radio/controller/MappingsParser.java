/*
 * Turns the "data" object of a downloaded JSON response into a map from service id to the name
 * used for that service in metrics, so {"data":{"a":"b"}} gives {a=b}. It never throws. A missing
 * root or data object gives an empty map, and entries whose value cannot be read as a string are
 * skipped one by one.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;

import com.melrivia.audio.radio.utils.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingsParser extends JSONRequestParser {
    private static final String TAG = "LabelsParser";

    public MappingsParser(String url, Context context) throws IOException, JSONException {
        super(url, context);
    }

    public HashMap<String, String> parse() {
        HashMap<String, String> serviceIdComscoreNameMap = new HashMap<String, String>();

        JSONObject jsonRoot = getRootObject();
        if (jsonRoot != null) {
            try {
                JSONObject dataObj = jsonRoot.getJSONObject("data");

                // The per-entry try lets one unreadable value be skipped without dropping the
                // other mappings.
                for (Iterator<String> it = dataObj.keys(); it.hasNext(); ) {
                    try {
                        String serviceId = it.next();
                        String serviceComscoreName = dataObj.getString(serviceId);

                        serviceIdComscoreNameMap.put(serviceId, serviceComscoreName);
                        DebugLog.d(TAG, "Comscore mapping: serviceId=\"" + serviceId + "\" => comscoreName=\"" + serviceComscoreName + "\"");
                    } catch (JSONException e) {
                        // ignore
                    }
                }

            } catch (Exception e) {
                // ignore
            }
        }

        return serviceIdComscoreNameMap;
    }

}
