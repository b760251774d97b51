/*
 * Stand-in for the New Relic monitoring agent, which no package registry serves as a plain jar.
 * It monitors nothing: it logs the start under the tag "NewRelic".
 */
package com.newrelic.agent.android;

import android.app.Application;
import android.util.Log;

public class NewRelic {

    private final String token;

    private NewRelic(String token) {
        this.token = token;
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic(token);
    }

    public void start(Application application) {
        Log.i("NewRelic", "start " + application.getPackageName() + " token=" + token);
    }
}
