package com.melrivia.audio.radio.model;

/**
 * One now-playing entry. delta is its place relative to the song on air: negative for past songs,
 * 0 for the current one and positive for the next ones.
 */
public class SongInfo {

    public String title;
    public String performer;
    public String description;
    public String starttime;
    public String displaytime;
    public int delta;
}
