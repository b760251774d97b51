package com.melrivia.audio.radio.model;

/**
 * One schedule row, as stored in the program table. start and end are "yyyy-MM-dd'T'HH:mm:ss"
 * strings, so they sort as text.
 */
public class ProgramInfo {

    public String id;
    public String title;
    public String description;
    public String day;
    public String start;
    public String end;
    public String displayTime;
    public String station;
}
