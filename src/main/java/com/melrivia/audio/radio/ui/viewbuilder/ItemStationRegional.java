/*
 * Wraps one regional station row with a favorite button and a play button, each holding its state
 * as a drawable image level. A click flips the state and calls an overridable hook. A play click
 * first checks the network and, when offline, runs the default unavailable handler instead of
 * playing. setFavoriteStatus and setPlayerStatus change only the picture without firing hooks,
 * while favorite, unFavorite, play and pause also call onFavortite, onUnFavorite, onPlay and
 * onPause.
 */
package com.melrivia.audio.radio.ui.viewbuilder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.media.DefaultNetwerkUnavailableHandler;
import com.melrivia.audio.radio.utils.Utils;

public class ItemStationRegional {

	public ItemStationRegional(Activity context) {

		itemView = LayoutInflater.from(context).inflate(
				R.layout.item_station_regional, null);
		ct = context;
		ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
		tvText = (TextView) itemView.findViewById(R.id.tv_text);
		ibtnMarkPlayer = (ImageButton) itemView.findViewById(R.id.iv_mark_player);
        ibtnMarkFavorite = (ImageButton) itemView.findViewById(R.id.iv_mark_favorite);
		ibtnMarkFavorite.setOnClickListener(new OnClickFavoriteMarkListener());
		ibtnMarkPlayer.setOnClickListener(new OnClickPlayerMarkListener());

		// The default level 0 equals the unselected level, so a new row shows both buttons
		// unmarked.
		favoriteImageLevel = IMAGE_LEVEL_DEFAULT;
		ibtnMarkFavorite.setImageLevel(favoriteImageLevel);
		playerImageLevel = IMAGE_LEVEL_DEFAULT;
		ibtnMarkPlayer.setImageLevel(playerImageLevel);

	}

	public void setFavoriteStatus(boolean mark) {
		if (mark) {
			setFavoriteInMarkStatus();
		} else {
			setFavoriteInUnMarkStatus();
		}
	}

	public void setPlayerStatus(boolean isPlaying) {
		if (isPlaying) {
			setPlayerInPlayStatus();
		} else {
			setPlayerInPauseStatus();
		}
	}

	private void setFavoriteInMarkStatus() {
		favoriteImageLevel = IMAGE_LEVEL_SELECTED;
		ibtnMarkFavorite.setImageLevel(favoriteImageLevel );
	}
    /**
     * Marks the row and then fires onFavortite; the favorite button's click listener uses this
     * path.
     */
    public void favorite()
    {
        setFavoriteInMarkStatus();
        onFavortite();
    }
	private void setFavoriteInUnMarkStatus() {
		favoriteImageLevel = IMAGE_LEVEL_UNSELECTED;
		ibtnMarkFavorite.setImageLevel(favoriteImageLevel);
	}
    public void unFavorite()
    {
        setFavoriteInUnMarkStatus();
        onUnFavorite();
    }

	private void setPlayerInPlayStatus() {
		playerImageLevel = IMAGE_LEVEL_SELECTED;
		ibtnMarkPlayer.setImageLevel(playerImageLevel );
	}

	private void setPlayerInPauseStatus() {
		playerImageLevel = IMAGE_LEVEL_UNSELECTED;
		ibtnMarkPlayer.setImageLevel(playerImageLevel );
	}
    /**
     * Sets the play picture and then fires onPlay; the play button reaches this only when the
     * network is available.
     */
    public void play(){
        setPlayerInPlayStatus();
        onPlay();
    }
    public void pause(){
        setPlayerInPauseStatus();
        onPause();
    }
    /**
     * Reports the stored level only, not the state of any player.
     */
    public boolean isPlayerInPlayStatus(){
        return IMAGE_LEVEL_SELECTED == playerImageLevel;
    }

	/**
	 * -1 means no list position has been assigned; it is set and read only through the accessors
	 * below.
	 */
	public int itemPositionInListView = -1;
	public View itemView;

	public ImageView ivIcon;
	public TextView tvText;
	public ImageButton ibtnMarkFavorite;
	public ImageButton ibtnMarkPlayer;

	private Activity ct;

	private int favoriteImageLevel;
	private int playerImageLevel;

	/**
	 * The button drawables pick their look from these levels: 0 for default and unselected, 1 for
	 * selected.
	 */
	private static final int IMAGE_LEVEL_DEFAULT = 0;
	public static final int IMAGE_LEVEL_SELECTED = 1;
	public static final int IMAGE_LEVEL_UNSELECTED = IMAGE_LEVEL_DEFAULT;

	public int getPosOfListView() {
		return itemPositionInListView;
	}

	public void setPosOfListView(int posOfListView) {
		this.itemPositionInListView = posOfListView;
	}

	/**
	 * Empty hooks to override; each runs after the matching image level has been updated.
	 */
	public void onFavortite(){

    }

    public void onUnFavorite(){

    }

    public void onPlay(){

    }

    public void onPause(){

    }
	private class OnClickFavoriteMarkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles on the stored level, so a row marked through setFavoriteStatus(true)
			// unfavorites on its next click.
			if (IMAGE_LEVEL_SELECTED == favoriteImageLevel) {
				unFavorite();
			} else {
                favorite();
			}

		}

	}

	private class OnClickPlayerMarkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Pausing needs no network check.
			if (IMAGE_LEVEL_SELECTED == playerImageLevel) {
                pause();
			} else {
                // When offline the level stays unselected and onPlay is not called, so the next
                // click checks the network again.
                if (!Utils.isNetworkAvailable(ct)) {
                    new DefaultNetwerkUnavailableHandler(ct).onNetwerkUnavailable();
                }else {
                    play();
                }
			}
		}

	}
}
