package com.melrivia.audio.radio.utils;

import android.content.Context;

import de.spring.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;

public class SpringSingleton {
    /**
     * Created eagerly when the class loads. init must still run before any event is sent.
     */
    private static SpringSingleton ourInstance = new SpringSingleton();

    private boolean enabled;
    private SpringMobile spring;
    private boolean started; // Indicates whether analytics started session has been sent to Spring server

    public static SpringSingleton getInstance() {
        return ourInstance;
    }

    private SpringSingleton() { }

    /**
     * Inits the SpringMobile service instance.
     * @param context Context
     * @param appName Name used by Spring
     */
    public void init(Context context, String appName) {
        // Later calls are ignored, so the appName from the first call is kept.
        if(spring == null) {
            // The application context is kept, so the service does not hold on to an Activity.
            spring = new SpringMobile("yle", appName, context.getApplicationContext());
            spring.setDebug(false);
        }
    }

    /**
     * Is analytics enabled.
     * @param enabled boolean, default=false
     */
    public void setEnabled(boolean enabled){
        this.enabled= enabled;
    }

    /**
     * Sends spring analytics session start event.
     */
    public void sendStartEvent() {
        // Sent at most once per process. If it is called before init or while disabled, nothing is
        // sent and a later call can still send it.
        if(spring != null && enabled && !started){
            Map<String, Object> map = new HashMap<>();
            map.put("ac", "spring.STARTED");
            spring.commit(map);
            started = true;
        }
    }

    /**
     * Send analytics page transition event.
     * @param pageName Page name / id
     */
    public void sendPageEvent(String pageName) {
        // Page events are dropped silently until init has run and setEnabled(true) is set.
        if(spring != null && enabled){
            Map<String, Object> map = new HashMap<>();
            map.put("ac", pageName);
            spring.commit(map);
        }
    }
}
