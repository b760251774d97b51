package com.melrivia.audio.radio.model;

/**
 * One link of a station, such as its homepage or a social media page, shown on the More page.
 */
public class StationInteraction {

    public enum Type {
        UNKNOWN, PROGRAMGUIDE, HOMEPAGE, FACEBOOK, INSTAGRAM, YOUTUBE, SNAPCHAT, TWITTER, INFOPAGE
    }

    private final Type type;
    private final String name;
    private final String url;

    public StationInteraction(Type type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return url;
    }
}
