/*
 * Holds a message's fields as public values. isAdmin compares role with "admin" case-sensitively,
 * and a null role gives false.
 */
package com.melrivia.audio.radio.model;

/**
 * One shoutbox message as ShoutboxLoader reads it.
 */
public class ShoutMessage {

    public static final String ROLE_ADMIN = "admin";

    public String id;
    public String name;
    public String role;
    public String text;
    public String time;
    public long timeMillis;
    public String displayTime;

    public boolean isAdmin() {
        return ROLE_ADMIN.equals(role);
    }
}
