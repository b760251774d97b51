package com.melrivia.audio.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.melrivia.audio.radio.media.YLEHomeMedia;
import com.melrivia.audio.radio.media.YLERegionalPreviewMedia;
import com.melrivia.audio.radio.media.YLESubReginalPreviewMedia;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import standin.StandInApi;

/**
 * The host's part of running the app under Robolectric, as a device would: the stand-in API, a
 * media source for MediaPlayer (a stream plays when the stand-in serves its address), the
 * activities and services that the app starts and stops, and the loopers run until the app
 * settles. The app itself is started from its launcher activity.
 */
public class AppHost {

    public StandInApi api;
    public final List<String> openedUrls = new ArrayList<String>();
    private final List<ActivityController<? extends Activity>> activities =
            new ArrayList<ActivityController<? extends Activity>>();
    private ServiceController<? extends Service> service;
    // AsyncTasks handed to an executor and not yet run to the end
    private final AtomicInteger tasks = new AtomicInteger();
    private VideoView preparedVideo;

    /**
     * Starts the stand-in API unless apiUp is false, and clears what a previous run in this
     * process left in the app's singletons.
     */
    public AppHost(boolean apiUp) throws Exception {
        YLEHomeMedia.release();
        YLERegionalPreviewMedia.release();
        YLESubReginalPreviewMedia.release();
        Field params = APPSharedParams.class.getDeclaredField("appSharedParams");
        params.setAccessible(true);
        params.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        if (apiUp) {
            api = StandInApi.start();
        }
        final Field address = DataSource.class.getDeclaredField("dataSource");
        address.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> served(address(address, source))
                ? new ShadowMediaPlayer.MediaInfo(3600000, 0) : null);
        // as on a device, the last connectivity change is sticky: a new receiver gets it first
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String address(Field address, DataSource source) {
        try {
            return (String) address.get(source);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stream address plays when the stand-in answers it; an RTSP one is asked for over HTTP. */
    private static boolean served(String address) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address.replaceFirst("^rtsp:", "http:"))
                    .openConnection();
            c.setRequestMethod("HEAD");
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher activity and runs it until it settles. */
    public void launch() throws Exception {
        activities.add(Robolectric.buildActivity(Splash.class).setup());
        settle();
    }

    public void networkOff() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    public void stop() {
        if (api != null) {
            api.stop();
        }
        YLEHomeMedia.release();
        YLERegionalPreviewMedia.release();
        YLESubReginalPreviewMedia.release();
    }

    /**
     * Runs the main looper and the background tasks until nothing changes for a while. The clock
     * stands still while background work is in flight, so a slow answer is no time-out.
     */
    public void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 6000 && quiet < 20; i++) {
            boolean busy = follow() | tasks.get() > 0;
            quiet = busy ? 0 : quiet + 1;
            if (busy) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                playVideo(50);
            }
            // the app's own threads (AudioPlayer's player rebuild) get real time too
            Thread.sleep(10);
        }
    }

    /**
     * Plays the front activity's VideoView as a device would when the stand-in serves its stream:
     * prepared once, then moving on with the clock.
     */
    private void playVideo(int millis) {
        VideoView video = activity() == null ? null : video(activity().getWindow().getDecorView());
        if (video == null || !video.isPlaying()) {
            return;
        }
        if (video == preparedVideo) {
            video.seekTo(video.getCurrentPosition() + millis);
        } else if (served(shadowOf(video).getVideoURIString())) {
            preparedVideo = video;
            shadowOf(video).getOnPreparedListener().onPrepared(null);
        }
    }

    private static VideoView video(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoView found = video(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof VideoView ? (VideoView) v : null;
    }

    /** Destroys and creates the front activity again, as a configuration change does. */
    public void recreate() throws Exception {
        activities.get(activities.size() - 1).recreate();
        settle();
    }

    /** Lets time pass, as when the user waits on a screen. */
    public void waitFor(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Carries out the activity and service starts and stops; true when there was one. */
    @SuppressWarnings("unchecked")
    private boolean follow() throws Exception {
        boolean changed = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing()) {
                activities.remove(i);
                c.pause();
                // the activity below comes back to the front
                if (i > 0 && i == activities.size() && !activities.get(i - 1).get().isFinishing()) {
                    activities.get(i - 1).restart().resume();
                }
                c.stop().destroy();
                changed = true;
            }
        }
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            changed = true;
            if (next.getComponent() == null) {
                openedUrls.add(next.getDataString());
                continue;
            }
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).pause().stop();
            }
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activities.add(Robolectric.buildActivity(type, next).setup());
        }
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            changed = true;
            if (service == null) {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                service = Robolectric.buildService(type, next).create();
            }
            service.startCommand(0, 1);
        }
        while (shadowOf(app()).getNextStoppedService() != null) {
            changed = true;
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        return changed;
    }

    public Activity activity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The running service, or null. */
    public Service service() {
        return service == null ? null : service.get();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What the user sees: the dialog when one shows, else the activity. */
    public View screen() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return activity() == null ? null : activity().getWindow().getDecorView();
    }

    /** The visible texts on the screen, in layout order. */
    public List<String> texts() {
        List<String> result = new ArrayList<String>();
        collect(screen(), result);
        return result;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the visible view that shows this text, or the list row that holds it. */
    public void tap(String text) throws Exception {
        View v = find(screen(), text);
        if (v == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\" on " + texts());
        }
        tap(v);
    }

    public void tap(View v) throws Exception {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)
                && !row.hasOnClickListeners() && !(row instanceof CompoundButton)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !row.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        settle();
    }

    private static View find(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into the field with this id on the screen. */
    public void type(int id, String text) throws Exception {
        ((EditText) screen().findViewById(id)).setText(text);
        settle();
    }

    public void back() throws Exception {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** Draws the screen into a PNG file. */
    public void screenshot(File file) throws Exception {
        View v = screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
