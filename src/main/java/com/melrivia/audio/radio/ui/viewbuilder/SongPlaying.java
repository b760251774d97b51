/*
 * Drives the "playing" row: a flag label and a marquee text holding the current song. It either
 * binds to a layout already present in the activity or inflates its own. setSong builds the text
 * from the description, or else from performer and title, and setSongDefaultVaue resets the row.
 * show, hide and isVisible toggle the row, and ListSongs checks isVisible before theming it.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.SongInfo;
import com.melrivia.audio.radio.ui.custom.MarqueeText;

public class SongPlaying {

    public LinearLayout lyItem;
    public TextView tvFlag;
    public MarqueeText tvInfo;

    private Resources res;

    /**
     * Binds to an existing layout, which must contain the tv_playing_tag and tv_playing_song
     * views, or the casts get null.
     */
    public SongPlaying(Activity activity, LinearLayout lyItem){
        res = activity.getResources();
        this.lyItem = lyItem;
        tvFlag = (TextView)lyItem.findViewById(R.id.tv_playing_tag);
        tvInfo = (MarqueeText)lyItem.findViewById(R.id.tv_playing_song);
    }

    public SongPlaying(Activity activity){
        res = activity.getResources();
        lyItem = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_song_playing, null);
        tvFlag = (TextView)lyItem.findViewById(R.id.tv_playing_tag);
        tvInfo = (MarqueeText)lyItem.findViewById(R.id.tv_playing_song);
    }

    /**
     * Restores the flag text and clears the song line; ListSongs uses this when no current song is
     * known.
     */
    public void setSongDefaultVaue() {
        tvFlag.setText(res.getString(R.string.song_title_playing));
        tvInfo.setText("");
    }

    /**
     * Same text rule as the next and past rows: a non-empty description is used as is, an empty
     * performer gives just the title, and otherwise the text is "performer - title".
     * song.description must be non-null.
     */
    public void setSong(SongInfo song){
        String info = "";
        if(!song.description.equals("")){
            info = song.description;
        }
        else{
            if (TextUtils.isEmpty(song.performer)){
                info = song.title;
            }else{
                info = song.performer + " - " + song.title;
            }
        }
        tvInfo.setText(info);
    }

    public void hide() {
        lyItem.setVisibility(View.GONE);
    }

    public void show() {
        lyItem.setVisibility(View.VISIBLE);
    }

    /**
     * A single text color is applied to both the flag and the song line, over the row's
     * background.
     */
    public void setTheme(int bg_color, int text_color){
        lyItem.setBackgroundColor(bg_color);
        tvFlag.setTextColor(text_color);
        tvInfo.setTextColor(text_color);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public boolean isVisible() {
        return (lyItem.getVisibility() == View.VISIBLE);
    }
}
