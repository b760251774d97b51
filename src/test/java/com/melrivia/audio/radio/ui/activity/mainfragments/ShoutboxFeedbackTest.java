/*
 * Tests the shoutbox and feedback pages against the host's fake API. For the shoutbox it covers
 * listing and coloring messages, posting them, polling that stops once the page is left, and the
 * closed-shoutbox message. For feedback it covers the multipart form and its failure case. start
 * saves the favorite before launch, which picks the station and so which of the two pages and
 * which tab and button labels appear. row builds a fresh row view from the message list adapter
 * and returns its text view.
 */
package com.melrivia.audio.radio.ui.activity.mainfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.R;
import com.melrivia.audio.radio.model.StationStyle;
import com.melrivia.audio.radio.storage.APPData;
import com.melrivia.audio.radio.storage.APPSharedParams;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoutboxFeedbackTest {

    private AppHost host;

    private void start(String favorite) throws Exception {
        host = new AppHost(true);
        APPSharedParams.getInstance(AppHost.app()).saveMyPlayingFavorite(favorite);
        host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    private ListView messages() {
        return (ListView) host.activity().findViewById(R.id.list_message);
    }

    private TextView row(int i) {
        ListView list = messages();
        return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text);
    }

    @Test
    public void shoutboxListsStyledMessagesPostsAndPollsOnlyWhileShown() throws Exception {
        start("ylex");
        // One message is added before the page opens; the list then shows two, the added user
        // message first in the shout color and the other row in the admin color.
        host.api.addShoutMessage("ylex", "Liisa", "Moi studio", false);
        host.tap("Chat");

        assertEquals(2, messages().getAdapter().getCount());
        assertTrue(row(0).getText().toString().endsWith("Liisa: Moi studio"));
        StationStyle style = APPData.getHomeStation().getStyle();
        assertEquals(Color.parseColor(style.getShoutboxShoutMsgColor()), row(0).getCurrentTextColor());
        assertEquals(Color.parseColor(style.getShoutboxAdminMsgColor()), row(1).getCurrentTextColor());
        assertTrue(row(0).getCurrentTextColor() != row(1).getCurrentTextColor());

        // Sending an empty message only shows a toast, and the API's message count stays at two.
        host.tap("Lähetä");
        assertEquals("Kirjoita ensin viesti.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, host.api.shoutMessages("ylex").size());

        // With no name typed the post goes out under the default anonymous name, the message field
        // is cleared, and the new message appears at the top.
        host.type(R.id.edit_message, "Hei kaikki");
        host.tap("Lähetä");
        assertEquals("Viesti lähetetty.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) host.activity().findViewById(R.id.edit_message)).getText().toString());
        assertTrue(row(0).getText().toString().endsWith("Nimetön: Hei kaikki"));

        host.type(R.id.edit_name, "Matti");
        host.type(R.id.edit_message, "Moi taas");
        host.tap("Lähetä");
        List<Map<String, String>> posted = host.api.shoutMessages("ylex");
        // The posted name and text are read from the last message stored by the fake API, which
        // holds every post so far.
        assertEquals("Matti", posted.get(posted.size() - 1).get("name"));
        assertEquals("Moi taas", posted.get(posted.size() - 1).get("text"));
        assertTrue(row(0).getText().toString().endsWith("Matti: Moi taas"));

        host.api.addShoutMessage("ylex", "Studio", "Kiitos!", true);
        // After 31 seconds on the page a poll has picked up the admin message added meanwhile,
        // giving five rows.
        host.waitFor(Duration.ofSeconds(31));
        assertEquals(5, messages().getAdapter().getCount());

        // The adapter is kept before leaving the page; after a minute on the favorites tab it
        // still has five rows, so no poll ran while the shoutbox was hidden.
        ListAdapter shown = messages().getAdapter();
        host.tap("Suosikit");
        host.api.addShoutMessage("ylex", "Studio", "Hiljaista", true);
        host.waitFor(Duration.ofSeconds(61));
        assertEquals(5, shown.getCount());
    }

    @Test
    public void closedShoutboxShowsItsClosedMessage() throws Exception {
        start("yle-x3m");
        host.tap("Chatt");

        // A closed shoutbox lists no messages and shows only its closed text.
        assertEquals(0, messages().getAdapter().getCount());
        assertTrue(host.texts().contains("Shoutboxen är stängd just nu. Välkommen tillbaka i morgon!"));
    }

    @Test
    public void feedbackTabPostsTheFormAsMultipart() throws Exception {
        start("yle-radio-1");
        host.tap("Palaute");

        // An empty feedback message is rejected with a toast, and nothing is posted.
        host.tap("Lähetä");
        assertEquals("Kirjoita ensin viesti.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.api.feedbackPosts("yle-radio-1").size());

        host.type(R.id.et_message, "Hyvä ohjelma");
        host.type(R.id.et_email, "liisa@example.org");
        host.tap("Lähetä");
        // Form fields arrive as parts named by their labels; the subject joins the station title
        // and the device kind, and an empty name becomes the default anonymous name.
        Map<String, String> post = host.api.feedbackPosts("yle-radio-1").get(0);
        assertEquals("Mobiilipalaute Radio 1 / Android Phone", post.get("Subject"));
        assertEquals("Hyvä ohjelma", post.get("Palaute"));
        assertEquals("Nimetön", post.get("Lähettäjä"));
        assertEquals("liisa@example.org", post.get("Lähettäjän sähköposti"));
        assertEquals("1.1.22", post.get("Application version:"));
        assertEquals("Kiitos palautteesta!", ShadowToast.getTextOfLatestToast());
        EditText message = (EditText) host.activity().findViewById(R.id.et_message);
        assertEquals("", message.getText().toString());

        // Stopping and dropping the fake API makes the next send fail; the failure toast shows and
        // the typed message is kept for another try.
        host.api.stop();
        host.api = null;
        host.type(R.id.et_message, "Toinen");
        host.tap("Lähetä");
        assertEquals("Palautteen lähetys epäonnistui.", ShadowToast.getTextOfLatestToast());
        assertEquals("Toinen", message.getText().toString());
    }
}
