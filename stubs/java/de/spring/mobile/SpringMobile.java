/*
 * Stand-in for the Spring mobile analytics library, which no package registry serves. It sends
 * nothing: it logs each committed event under the tag "SpringMobile".
 */
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {

    private static final String TAG = "SpringMobile";
    private final String site;
    private final String appName;
    private boolean debug;

    public SpringMobile(String site, String appName, Context context) {
        this.site = site;
        this.appName = appName;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void commit(Map<String, Object> event) {
        Log.i(TAG, site + "/" + appName + " " + event);
    }
}
