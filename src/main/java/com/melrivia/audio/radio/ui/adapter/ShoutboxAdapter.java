/*
 * Shows chat messages in a list. The constructor reads the station style once into a row
 * background, two text colors and an admin typeface. getView renders each message as bold time and
 * name followed by the text, styled by whether the sender is an admin. setData swaps the backing
 * list, and getCount treats a null list as empty.
 */
package com.melrivia.audio.radio.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.ShoutMessage;
import com.melrivia.audio.radio.model.StationStyle;

import java.util.ArrayList;

public class ShoutboxAdapter extends BaseAdapter {

    private LayoutInflater inf;
    /**
     * Scratch reference reassigned on every getView call; each row keeps its own TextView as its
     * view tag.
     */
    private TextView tvText;
    private int msgItemBackground;
    private int adminColor, shoutColor;
    private Typeface adminTypeface;

    private ArrayList<ShoutMessage> data;

    public ShoutboxAdapter(Context c, StationStyle style, ArrayList<ShoutMessage> d) {
        data = d;
        inf = LayoutInflater.from(c);
        msgItemBackground = style.getShoutboxMsgBgResource();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // style color makes construction fail.
        adminColor = Color.parseColor(style.getShoutboxAdminMsgColor());
        shoutColor = Color.parseColor(style.getShoutboxShoutMsgColor());
        adminTypeface = style.getShoutboxAdminMsgTypeface();
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * Replaces the list reference only, so the caller notifies observers for the list to redraw.
     */
    public void setData(ArrayList<ShoutMessage> d) {
        data = d;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inf.inflate(R.layout.item_shoutbox, null);

            tvText = (TextView) convertView.findViewById(R.id.text);
            // The background is set only when a row is inflated, and recycled rows keep it.
            tvText.setBackgroundResource(msgItemBackground);

            convertView.setTag(tvText);
        } else {
            tvText = (TextView)convertView.getTag();
        }

        ShoutMessage sbd = data.get(position);
        // Each field is HTML-encoded before being wrapped in markup, so message text shows as
        // typed and cannot add formatting. For example, "A&B" becomes "A&amp;B" and displays as
        // "A&B".
        tvText.setText(Html.fromHtml("<b>" + encode(sbd.displayTime)
                + " " + encode(sbd.name) + "</b>: " + encode(sbd.text)));
        // Both typeface and color are set in each branch because a recycled row may still carry
        // the other style from its previous message.
        if (sbd.isAdmin()) {
            tvText.setTypeface(adminTypeface);
            tvText.setTextColor(adminColor);
        } else {
            tvText.setTypeface(Typeface.DEFAULT);
            tvText.setTextColor(shoutColor);
        }
        return convertView;
    }

    private static String encode(String s) {
        // A null field shows as the literal text null instead of failing.
        return s != null ? TextUtils.htmlEncode(s) : "null";
    }
}
