/*
 * Sorts favorites by subtracting their display orders: a pair with order 2 comes before one with
 * order 5, since 2 - 5 = -3.
 */
package com.melrivia.audio.radio.model;

import java.util.Comparator;

/**
 * Orders favorites by ascending display order.
 */
public class FavoriteAndDisplayedOrderPairComparable implements Comparator<FavoriteAndDisplayedOrderPair> {

    @Override
    public int compare(FavoriteAndDisplayedOrderPair p1, FavoriteAndDisplayedOrderPair p2) {
        return p1.getDisplayedOrder() - p2.getDisplayedOrder();
    }
}
