package com.melrivia.audio.radio.model;

/**
 * A favorite's service id with the display order of its station.
 */
public class FavoriteAndDisplayedOrderPair {

    private final String favoriteServiceId;
    private final int displayedOrder;

    public FavoriteAndDisplayedOrderPair(String favoriteServiceId, int displayedOrder) {
        this.favoriteServiceId = favoriteServiceId;
        this.displayedOrder = displayedOrder;
    }

    public String getFavoriteServiceId() {
        return favoriteServiceId;
    }

    public int getDisplayedOrder() {
        return displayedOrder;
    }
}
