/*
 * Base for the JSON parsers. The constructor downloads the given URL, reads the whole response as
 * UTF-8 text and parses it into a JSONObject, which subclasses read through getRootObject. If the
 * host cannot be resolved, it shows a centered no-connection toast and leaves the root null
 * instead of throwing. Other I/O and JSON errors propagate out of the constructor.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequestParser {
    private static final String TAG = "JSONRequestParser";
    private JSONObject jsonObj = null;

    public JSONRequestParser(String url, Context context) throws IOException, JSONException {
        super();

        try {
            DebugLog.d(TAG, "Requesting JSON from URL: " + url);
            // The download happens inside the constructor, so creating any parser completes the
            // full request before returning.
            InputStream is = Utils.getInputStream(url);

            if (is != null) {
                try {
                    jsonObj = readJson(is);
                } finally {
                    // The finally block closes the stream even when reading or JSON parsing
                    // throws.
                    is.close();
                }
            } else {
                // A null stream is turned into an IOException so the caller sees a failed
                // construction.
                throw new IOException();
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();

            // notify no connection to server
            Toast toast = CustomToast.getCenterInstance(
                    context.getApplicationContext(), Toast.LENGTH_SHORT);
            toast.setText(R.string.toast_no_connection_to_server_check_your_internet);
            toast.show();
        }

    }

    public JSONObject getRootObject() {
        return jsonObj;
    }

    public JSONObject readJson(InputStream input) throws IOException, JSONException {
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        // readLine drops line breaks and the lines are joined without a separator. JSON tolerates
        // this between tokens, but a raw line break inside a string value would be lost.
        while ((inputStr = streamReader.readLine()) != null) {
            responseStrBuilder.append(inputStr);
        }

        return new JSONObject(responseStrBuilder.toString());
    }

}
