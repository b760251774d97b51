package com.melrivia.audio.radio.model;

/**
 * Whether a shoutbox is open, and the message to show while it is closed.
 */
public class ShoutboxStatus {

    private boolean open;
    private String closedMessage;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getClosedMessage() {
        return closedMessage;
    }

    public void setClosedMessage(String closedMessage) {
        this.closedMessage = closedMessage;
    }
}
