/*
 * Checks DBHelper's program table on a Robolectric database: inserting, updating a row by its id,
 * and looking up a station's programs around a moment as current, past or future. The table is
 * cleared first so the test starts empty, and cleared again at the end to show clearOldProgramList
 * empties it.
 */
package com.melrivia.audio.radio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melrivia.audio.radio.model.ProgramInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Builds a program on one fixed day whose start and end are given as two-digit hours.
     */
    private static ProgramInfo program(String id, String station, String start, String end) {
        ProgramInfo p = new ProgramInfo();
        p.id = id;
        p.title = "title " + id;
        p.station = station;
        p.start = "2024-03-05T" + start + ":00:00";
        p.end = "2024-03-05T" + end + ":00:00";
        return p;
    }

    private static List<String> ids(List<ProgramInfo> programs) {
        List<String> ids = new ArrayList<String>();
        for (ProgramInfo p : programs) {
            ids.add(p.id);
        }
        return ids;
    }

    @Test
    public void scheduleSplitsIntoPastCurrentAndFuture() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication()).openWrite();
        db.clearOldProgramList();
        db.insertPrograms(Arrays.asList(program("a", "ylex", "07", "08"), program("b", "ylex", "08", "10"),
                program("c", "ylex", "10", "11"), program("d", "ylex", "11", "12"),
                program("e", "ylex", "12", "13"), program("x", "yle-puhe", "09", "12")));
        // the same id again updates its row
        ProgramInfo renamed = program("c", "ylex", "10", "11");
        renamed.title = "renamed";
        db.insertPrograms(Arrays.asList(renamed));

        ProgramInfo current = db.getProgramByTime("ylex", "2024-03-05T10:30:00");
        assertEquals("renamed", current.title);
        // Future programs start after the current one, in ascending order, cut to the given count,
        // so a limit of 1 leaves just d. Past programs run newest first: b, then a.
        assertEquals(Arrays.asList("d", "e"), ids(db.getFuturePrograms("ylex", "2024-03-05T10:30:00", 5)));
        assertEquals(Arrays.asList("d"), ids(db.getFuturePrograms("ylex", "2024-03-05T10:30:00", 1)));
        assertEquals(Arrays.asList("b", "a"), ids(db.getPastPrograms("ylex", "2024-03-05T10:30:00", 5)));

        // at the end of a program it is past and the next one is current
        assertEquals("d", db.getProgramByTime("ylex", "2024-03-05T11:00:00").id);
        // At 11:00 program c has ended, so the past list now begins with c.
        assertEquals(Arrays.asList("c", "b"), ids(db.getPastPrograms("ylex", "2024-03-05T11:00:00", 2)));
        // After the last program ends there is no current program, and null is returned.
        assertNull(db.getProgramByTime("ylex", "2024-03-05T14:00:00"));

        db.clearOldProgramList();
        assertEquals(0, db.getAllPrograms("ylex").size());
    }
}
