/*
 * Robolectric test of ErrorReportDialog shown over Main. An anonymous subclass records each hook
 * it runs into a list. The test then checks the dialog's visible texts in order, the details
 * toggle, and that each button closes the dialog. The expected hook order is left, dismiss, right,
 * dismiss, so every button runs its own hook before onDismiss.
 */
package com.melrivia.audio.radio.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.storage.APPSharedParams;
import com.melrivia.audio.radio.ui.activity.mainfragments.Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportDialogTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void dialogShowsItsLinesTogglesDetailsAndRunsEachButtonHook() throws Exception {
        host = new AppHost(true);
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite("yle-radio-1");
        host.launch();
        assertTrue(host.activity() instanceof Main);

        final List<String> hooks = new ArrayList<String>();
        ErrorReportDialog dialog = new ErrorReportDialog(host.activity()) {
            public void onClickLeftButton() {
                hooks.add("left");
            }
            public void onClickRightButton() {
                hooks.add("right");
            }
            public void onDismiss() {
                hooks.add("dismiss");
            }
        };
        dialog.setMessage("NullPointerException");
        dialog.setShowDetails(true);
        dialog.show();
        host.settle();
        // The version, device model and OS release lines come from Build. The message itself is
        // not listed until details are shown.
        assertEquals(List.of("Virheraportti",
                "Sovellus pysähtyi viime kerralla odottamatta. Haluatko lähettää virheraportin?",
                "Version: 1.1.22", "Device name: " + Build.MODEL, "Device version: " + Build.VERSION.RELEASE,
                "Näytä tiedot", "Lähetä raportti", "Peruuta"), host.texts());

        // Showing details adds the message line, makes sv_detail visible and relabels the toggle
        // "Piilota tiedot".
        host.tap("Näytä tiedot");
        assertTrue(host.texts().contains("Virheilmoitus: NullPointerException"));
        assertEquals(View.VISIBLE, host.dialog().findViewById(R.id.sv_detail).getVisibility());
        host.tap("Piilota tiedot");
        assertEquals(View.GONE, host.dialog().findViewById(R.id.sv_detail).getVisibility());

        // The send button runs the left hook, and a null host.dialog() shows that the dialog
        // closed.
        host.tap("Lähetä raportti");
        assertNull(host.dialog());
        // The same instance is shown again with a new right-button label, which is then tapped to
        // check the right hook.
        dialog.setBtnRightContent("Ei kiitos");
        dialog.show();
        host.settle();
        host.tap("Ei kiitos");
        assertNull(host.dialog());
        assertEquals(List.of("left", "dismiss", "right", "dismiss"), hooks);
    }
}
