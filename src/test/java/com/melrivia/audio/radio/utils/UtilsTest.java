/*
 * Checks how Utils.getLocalizedStringFrom picks a string. A plain string is returned as it is. For
 * a language map it uses the asked language, else Finnish, else Swedish, else the first entry. An
 * empty value counts as missing, and a missing key gives an empty string.
 */
package com.melrivia.audio.radio.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void localizedStringFallsBackToFinnishSwedishThenTheFirstLanguage() throws Exception {
        JSONObject o = new JSONObject("{\"plain\":\"p\",\"all\":{\"en\":\"e\",\"fi\":\"f\",\"sv\":\"s\"},"
                + "\"sv\":{\"en\":\"e\",\"sv\":\"s\"},\"en\":{\"en\":\"e\"},\"empty\":{\"en\":\"e\",\"sv\":\"\"}}");

        assertEquals("p", Utils.getLocalizedStringFrom(o, "plain", "sv"));
        assertEquals("s", Utils.getLocalizedStringFrom(o, "all", "sv"));
        assertEquals("f", Utils.getLocalizedStringFrom(o, "all", "de"));
        assertEquals("s", Utils.getLocalizedStringFrom(o, "sv", "fi"));
        assertEquals("e", Utils.getLocalizedStringFrom(o, "en", "fi"));
        // Here "sv" holds an empty string, so the lookup falls through to the "en" entry.
        assertEquals("e", Utils.getLocalizedStringFrom(o, "empty", "sv"));
        assertEquals("e", Utils.getLocalizedStringFrom(o, "en", ""));
        assertEquals("", Utils.getLocalizedStringFrom(o, "missing", "fi"));
    }
}
