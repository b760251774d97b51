/*
 * Renders one upcoming or past song as a single text line. The text is the song's description, or
 * else "performer - title", or just the title. An optional leading time is colored with timeColor
 * through a span, and setTheme sets that color along with the main text color.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.SongInfo;

public class SongNextOrPast {

    public TextView vItem;
    /**
     * Read when setSong builds the span, so setTheme must run before setSong for the time color to
     * apply. Before that it is 0.
     */
    public int timeColor;

    public SongNextOrPast(Activity activity) {
        vItem = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_song_next, null);
    }

    /**
     * song.description must be non-null, since equals is called on it. A non-empty description
     * wins over performer and title.
     */
    public void setSong(SongInfo song, boolean showTime) {
        String info = "";

        if (!song.description.equals(""))
            info = song.description;
        else if (TextUtils.isEmpty(song.performer))
            info = song.title;
        else
            info = song.performer + " - " + song.title;

        if (showTime) {
            int timeLength = song.displaytime.length();
            SpannableString sp = new SpannableString(song.displaytime + " " + info);
            // The span covers only the time characters. For displaytime "14:05" it colors indices
            // 0 to 5, leaving the space and the info in the view's text color.
            sp.setSpan(new ForegroundColorSpan(timeColor), 0, timeLength, 0);
            vItem.setText(sp, TextView.BufferType.SPANNABLE);
        }
        else {
            vItem.setText(info);
        }
    }

    public void hide() {
        vItem.setVisibility(View.GONE);
    }

    public void show() {
        vItem.setVisibility(View.VISIBLE);
    }

    public void setTheme(int time_tag_color, int info_text_color) {
        timeColor = time_tag_color;
        vItem.setTextColor(info_text_color);
    }
}
