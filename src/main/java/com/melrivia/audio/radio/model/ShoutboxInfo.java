package com.melrivia.audio.radio.model;

/**
 * A station's shoutbox: its URLs are Config's shoutbox URLs with "$SERVICE" and "$KEY" replaced by
 * the service and API key that the configuration gives. The list URL keeps a "%d" for the message
 * count.
 */
public class ShoutboxInfo {

    private final String service;
    private final String apiKey;

    public ShoutboxInfo(String service, String apiKey) {
        this.service = service;
        this.apiKey = apiKey;
    }

    private String fill(String url) {
        return url.replace("$SERVICE", service).replace("$KEY", apiKey);
    }

    public String getInfoUrl() {
        return fill(Config.getShoutboxInfoUrl());
    }

    public String getListUrl() {
        return fill(Config.getShoutboxGetUrl());
    }

    public String getPostUrl() {
        return fill(Config.getShoutboxPostUrl());
    }
}
