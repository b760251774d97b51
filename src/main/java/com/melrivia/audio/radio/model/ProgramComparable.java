package com.melrivia.audio.radio.model;

import java.util.Comparator;

/**
 * Orders programs by start time, earliest first.
 */
public class ProgramComparable implements Comparator<ProgramInfo> {

    @Override
    public int compare(ProgramInfo p1, ProgramInfo p2) {
        return p1.start.compareTo(p2.start);
    }
}
