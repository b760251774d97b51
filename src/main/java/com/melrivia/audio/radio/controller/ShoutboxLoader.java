/*
 * Fetches shoutbox data from a URL and turns the JSON reply into either a ShoutboxStatus or a list
 * of ShoutMessage. Both public methods follow the same pattern. They return null for an empty URL,
 * open a stream through Utils.getInputStream, and show a centered toast when the host cannot be
 * resolved. They then read the whole body as one JSON object, require its "status" field to be
 * 200, and return null on any exception. The class keeps no state.
 */
package com.melrivia.audio.radio.controller;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.ShoutMessage;
import com.melrivia.audio.radio.model.ShoutboxStatus;
import com.melrivia.audio.radio.ui.custom.CustomToast;
import com.melrivia.audio.radio.utils.DateUtils;
import com.melrivia.audio.radio.utils.DebugLog;
import com.melrivia.audio.radio.utils.StringUtils;
import com.melrivia.audio.radio.utils.Utils;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoutboxLoader {

    private static final String TAG = "ShoutboxLoader";
    /**
     * Pattern used to read message timestamps; it has no time zone or fraction part.
     */
    public static final String FORMAT_SERVER_DATE =  "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Returns null when the URL is empty, when no stream opens, when status is not 200, or on any
     * parse error. When the shoutbox is open, closedMessage is set to "". When it is closed,
     * "closedMessage" must be present, or the JSONException makes the whole result null.
     */
    public static ShoutboxStatus getShoutboxStatus(String url, Context context) {
        DebugLog.d(TAG, "Getting shoutbox status: URL=" + url);

        ShoutboxStatus result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        InputStream is = null;
        try {
            is = Utils.getInputStream(url);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // The application context is used for the toast. The stream stays null afterwards, so
            // the method still returns null.
            Toast toa = CustomToast.getCenterInstance(context.getApplicationContext(), Toast.LENGTH_SHORT);
            toa.setText(R.string.toast_no_connection_to_server_check_your_internet);
            toa.show();
        }

        if (is == null) {
            return result;
        }

        try {
            // The object is created before the status check, but a non-200 status returns null
            // rather than this empty status.
            result = new ShoutboxStatus();
            JSONObject objinfo = new JSONObject(Utils.stream2String(is));
            int res = objinfo.getInt("status");
            if (res != 200) {
                DebugLog.d("shoutbox", "shoutbox.getShoutboxStatus status: " + res);
                return null;
            } else {
                if (objinfo.getBoolean("open")) {
                    DebugLog.d("shoutbox", "shoutbox.getShoutboxStatus: open!");
                    result.setOpen(true);
                    result.setClosedMessage("");
                } else {
                    DebugLog.d("shoutbox", "shoutbox.getShoutboxStatus: closed");
                    result.setOpen(false);
                    result.setClosedMessage(objinfo.getString("closedMessage"));
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Each message needs id, name, role, text, timestamp and timestampAsMillis. One malformed
     * message makes the whole result null, because the catch is outside the loop. A 200 reply with
     * an empty "messages" array gives an empty list, not null.
     */
    public static ArrayList<ShoutMessage> getShoutMsgList(String url, Context context) {
        DebugLog.d(TAG, "Getting shoutbox messages: URL=" + url);

        ArrayList<ShoutMessage> result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        InputStream is = null;
        try {
            is = Utils.getInputStream(url);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Toast toa = CustomToast.getCenterInstance(context.getApplicationContext(), Toast.LENGTH_SHORT);
            toa.setText(R.string.toast_no_connection_to_server_check_your_internet);
            toa.show();
        }

        if (is == null) {
            return result;
        }

        try {
            JSONObject obj = new JSONObject(Utils.stream2String(is));
            int res = obj.getInt("status");
            if (res != 200) {
                return null;
            }

            result = new ArrayList<ShoutMessage>();
            JSONArray msgs = obj.getJSONArray("messages");
            int len = msgs.length();
            int i;
            for (i = 0; i < len; i++) {
                JSONObject o = (JSONObject) msgs.get(i);
                ShoutMessage data = new ShoutMessage();
                data.id = o.getString("id");
                // Html.fromHtml turns markup and entities in name and text into plain display
                // strings.
                data.name = Html.fromHtml(o.getString("name")).toString();
                data.role = o.getString("role");
                data.text = Html.fromHtml(o.getString("text")).toString();

                data.time = o.getString("timestamp");
                data.timeMillis = o.getLong("timestampAsMillis");

                data.displayTime = format(data.time);

                result.add(data);
            }

            DebugLog.d(TAG, "Got " + result.size() + " messages!");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Returns "" for an empty input or an unparseable timestamp. Otherwise it returns the date
     * rewritten from FORMAT_SERVER_DATE into DateUtils' client display pattern.
     */
    private static String format(String dateStr) {
        String result = "";
        if (!StringUtils.isEmpty(dateStr)) {
            try {
                result = DateUtils.convertDateFormat(dateStr, FORMAT_SERVER_DATE, DateUtils.FORMAT_CLIENT_DISPLAY_DATE);
            } catch (ParseException e) {
                // Unparseable dates are shown as empty.
            }
        }

        return result;
    }

}
