package com.melrivia.audio.radio.model;

/**
 * A station's feedback form: its post URL is Config's feedback URL with "$SERVICE" replaced by the
 * service that the configuration gives.
 */
public class FeedbackInfo {

    private final String service;

    public FeedbackInfo(String service) {
        this.service = service;
    }

    public String getPostUrl() {
        return Config.getFeedbackPostUrl().replace("$SERVICE", service);
    }
}
