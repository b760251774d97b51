/*
 * Stand-in for the comScore streaming library's event types (no package registry serves it).
 */
package com.comscore.streaming;

public enum StreamSenseEventType {
    BUFFER, PLAY, PAUSE, END
}
