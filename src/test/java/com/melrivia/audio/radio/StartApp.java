package com.melrivia.audio.radio;

import com.melrivia.audio.radio.storage.APPSharedParams;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a user does, from its launcher activity against the stand-in API, and
 * prints what each screen shows, with a screenshot under target/screens/. Not part of the test
 * run; start it with `mvn -q test -Dtest=StartApp`, and optionally:
 * <ul>
 * <li>-Dapp.favorite=ID: the station the user played last time (a service id);</li>
 * <li>-Dapp.api=down or -Dapp.network=off: start with the API down or without a network;</li>
 * <li>-Dapp.steps="A|B|...": what the user does next, each step one of: the text of a view or
 * list row to tap; back; wait:SECONDS; type:ID=TEXT (into the field with that id name);
 * network:off.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private AppHost host;
    private int shot;

    @Test
    public void start() throws Exception {
        host = new AppHost(!"down".equals(System.getProperty("app.api")));
        try {
            String favorite = System.getProperty("app.favorite");
            if (favorite != null) {
                APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite(favorite);
            }
            if ("off".equals(System.getProperty("app.network"))) {
                host.networkOff();
            }
            host.launch();
            show("start");
            String steps = System.getProperty("app.steps", "");
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
                if (step.equals("back")) {
                    host.back();
                } else if (step.equals("network:off")) {
                    host.networkOff();
                } else if (step.startsWith("wait:")) {
                    host.waitFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
                } else if (step.startsWith("type:")) {
                    String[] field = step.substring(5).split("=", 2);
                    int id = R.id.class.getField(field[0]).getInt(null);
                    host.type(id, field[1]);
                } else {
                    host.tap(step);
                }
                show(step);
            }
        } finally {
            host.stop();
        }
    }

    private void show(String step) throws Exception {
        shot++;
        System.out.println("== " + shot + ". after \"" + step + "\": "
                + (host.dialog() != null ? "dialog over " : "")
                + (host.activity() == null ? "no activity (the app has ended)"
                        : host.activity().getClass().getSimpleName()));
        if (host.screen() != null) {
            for (String text : host.texts()) {
                System.out.println("   " + text.replace('\n', ' '));
            }
            File file = new File("target/screens/" + shot + ".png");
            host.screenshot(file);
            System.out.println("   screenshot: " + file);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   last toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String url : host.openedUrls) {
            System.out.println("   opened: " + url);
        }
        host.openedUrls.clear();
    }
}
