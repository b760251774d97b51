/*
 * Wraps one national sub-station row with a favorite button, whose state is held as an image
 * level, and a regional marker image that fires onPlay when tapped. Every state change, whether
 * from a click or from setMark, goes through favorite or unFavorite, so the hooks fire each time.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;

public class ItemSubStation {

    public ItemSubStation(Context context) {

        itemView = LayoutInflater.from(context).inflate(
                R.layout.item_station_national_sub, null);

        ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
        tvText = (TextView) itemView.findViewById(R.id.tv_text);
        // The marker image is used only as a tap target for the onPlay hook.
        ivMarkRegional = (ImageView) itemView.findViewById(R.id.iv_mark_reginal);
        ibtnMarkFavorite = (ImageButton) itemView.findViewById(R.id.iv_mark_favorite);
        ibtnMarkFavorite.setOnClickListener(new OnClickFavoriteMarkListener());

        // The tap changes no state here; it only calls the overridable onPlay.
        ivMarkRegional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });

        imageLevel = IMAGE_LEVEL_DEFAULT;
        ibtnMarkFavorite.setImageLevel(imageLevel);

    }

    /**
     * Unlike a silent status setter, this fires the hooks; for example, setMark(true) on a row
     * already marked still calls onFavortite.
     */
    public void setMark(boolean mark) {
        if (mark) {
            favorite();
        } else {
            unFavorite();
        }
    }

    public void favorite() {
        imageLevel = IMAGE_LEVEL_SELECTED;
        ibtnMarkFavorite.setImageLevel(imageLevel);
        onFavortite();
    }

    public void unFavorite() {
        imageLevel = IMAGE_LEVEL_UNSELECTED;
        ibtnMarkFavorite.setImageLevel(imageLevel);
        onUnFavorite();
    }

    public void onPlay() {
    }

    public void onFavortite() {
    }

    public void onUnFavorite() {
    }

    public View itemView;

    public ImageView ivIcon;
    public TextView tvText;
    public ImageButton ibtnMarkFavorite;
    public ImageView ivMarkRegional;

    private int imageLevel;

    /**
     * Instance constants: 0 is unselected and default, 1 is selected.
     */
    private final int IMAGE_LEVEL_UNSELECTED = 0;
    private final int IMAGE_LEVEL_SELECTED = 1;
    private final int IMAGE_LEVEL_DEFAULT = IMAGE_LEVEL_UNSELECTED;


    private class OnClickFavoriteMarkListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Toggles on the stored level: 1 leads to unFavorite, anything else to favorite.
            if (IMAGE_LEVEL_SELECTED == imageLevel ) {
                unFavorite();
            } else {
                favorite();
            }

        }

    }
}
