/*
 * Calls the database, score-packing, time-parsing and utility helpers directly, without launching
 * an activity. Database tests open a KeepScoreDB on the Robolectric application and read results
 * through cursors, one column joined into a string. The score tests round-trip one packed event
 * through its getters and update_points. The remaining tests check parsing of trimmed, partial and
 * malformed strings, and what the shadow SmsManager and the latest toast record.
 */
package com.dortera.keepscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The public calls of KeepScoreDB, ScoreUtl, PrefTime and MiscUtl. */
public class PublicCallsTest extends AppTest {
    /**
     * Joins one column of every remaining row with '|' and closes the cursor, so callers need not
     * close it.
     */
    private static String column(Cursor c, int column) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(column)).append('|');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void teamsAreTrimmedKeptOnceListedByNameAndDeleted() {
        KeepScoreDB db = new KeepScoreDB(app());
        // Names are trimmed on insert, and a duplicate returns -1. Lookup is case sensitive, so
        // "lions" is not found.
        long lions = db.add_team("  Lions ");
        assertNotEquals(-1, lions);
        assertEquals(-1, db.add_team("Lions"));
        assertEquals(lions, db.get_team_id("Lions"));
        assertEquals(-1, db.get_team_id("lions"));
        db.add_team("bears");
        // bears comes before Lions, so the name ordering ignores case.
        assertEquals("bears|Lions|", column(db.get_all_teams(), 1));

        assertEquals(1, db.delete_team((int) lions));
        assertEquals(-1, db.get_team_id("Lions"));
        db.delete_all_teams();
        assertEquals("", column(db.get_all_teams(), 1));
    }

    @Test
    public void locationsAreTrimmedKeptOnceAndDeleted() {
        KeepScoreDB db = new KeepScoreDB(app());
        long park = db.add_location(" Park ");
        assertNotEquals(-1, park);
        assertEquals(-1, db.add_location(" Park "));
        assertEquals(-1, db.add_location("Park"));
        db.add_location("arena");
        assertEquals("arena|Park|", column(db.get_all_locations(), 1));

        // Delete returns the number of rows removed: 1 the first time, 0 once the row is gone.
        assertEquals(1, db.delete_location(db.get_location_id("Park")));
        assertEquals(0, db.delete_location((int) park));
        db.delete_all_locations();
        assertEquals("", column(db.get_all_locations(), 1));
    }

    @Test
    public void gamesAreStoredWithTheirScoreArraysAndDeleted() {
        KeepScoreDB db = new KeepScoreDB(app());
        long game = db.add_game("Lions", "Bears", "1,2", "3");
        Cursor c = db.get_all_games();
        c.moveToFirst();
        // Column 6 is empty, which gives the double space between Bears and 1,2. Column 1 holds
        // 2000 for this insert.
        assertEquals("Lions Bears  1,2 3 0 0 2000", c.getString(4) + " " + c.getString(5) + " " + c.getString(6)
                + " " + c.getString(7) + " " + c.getString(8) + " " + c.getInt(9) + " " + c.getInt(10) + " " + c.getInt(1));
        c.close();
        assertEquals(1, db.delete_game((int) game));
        db.add_game("A", "B", "", "");
        db.delete_all_games();
        assertEquals("", column(db.get_all_games(), 4));
    }

    @Test
    public void scoreEventsPackAndUnpack() {
        // Packs team, sign, points, period and seconds into one int. Each getter recovers its own
        // field, and seconds up to 65535 survive the round trip.
        int event = ScoreUtl.vals2int(ScoreUtl.TEAM_B, ScoreUtl.PT_POS, 3, 1, 10);
        assertEquals(655501, event);
        assertEquals(ScoreUtl.TEAM_B, ScoreUtl.get_team(event));
        assertEquals(3, ScoreUtl.get_points(event));
        assertEquals(1, ScoreUtl.get_period(event));
        assertEquals(10, ScoreUtl.get_seconds(event));
        assertEquals(0, ScoreUtl.get_sign(event));
        assertEquals(ScoreUtl.TEAM_A, ScoreUtl.get_team(ScoreUtl.vals2int(ScoreUtl.TEAM_A, ScoreUtl.PT_NEG, 1, 2, 65535)));
        assertEquals(65535, ScoreUtl.get_seconds(ScoreUtl.vals2int(1, 1, 1, 2, 65535)));

        // update_points changes only the points field: 3 becomes 2 and the seconds stay 10.
        int lessOne = ScoreUtl.update_points(event, -1);
        assertEquals(2, ScoreUtl.get_points(lessOne));
        assertEquals(10, ScoreUtl.get_seconds(lessOne));
        // points keep five bits
        assertEquals(1, ScoreUtl.get_points(ScoreUtl.update_points(ScoreUtl.vals2int(1, 0, 30, 1, 0), 3)));
    }

    @Test
    public void timeStringsParseAsMinutesDecimalsOrMinutesAndSeconds() {
        // A plain number counts minutes, and a decimal is a fraction of a minute: 12.5 gives
        // 12:30. The m:s form allows spaces, and missing seconds count as zero. 0.01 min is 0.6 s
        // and truncates to 0, and unparseable text gives 0.
        assertEquals(720, PrefTime.getInt("12"));
        assertEquals("12:00", PrefTime.getString("12"));
        assertEquals("12:30", PrefTime.getString("12.5"));
        assertEquals(750, PrefTime.getInt("12:30"));
        assertEquals(750, PrefTime.getInt(" 12 : 30 "));
        assertEquals(300, PrefTime.getInt("5:"));
        assertEquals(0, PrefTime.getInt("0.01"));
        assertEquals(0, PrefTime.getInt("soon"));
        assertEquals("0:00", PrefTime.getString("soon"));
    }

    @Test
    public void strToIntTrimsAndGivesMinusOneForBlank() {
        // Blank after trimming gives -1, while an inner space still fails to parse.
        assertEquals(Integer.valueOf(42), MiscUtl.strToInt(" 42 "));
        assertEquals(Integer.valueOf(-1), MiscUtl.strToInt("   "));
        assertThrows(NumberFormatException.class, () -> MiscUtl.strToInt("4 2"));
    }

    @Test
    public void sendSmsTextsEachNumberAndToastsTheList() {
        // The empty number is skipped, so the last text went to 5552. The toast lists each number
        // that was texted.
        MiscUtl.sendSMS(new String[] {"5551", "", "5552"}, "HOME 3 : AWAY 1", app());
        assertEquals("5552", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("HOME 3 : AWAY 1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("auto text sent to:\n5551\n5552\n", ShadowToast.getTextOfLatestToast());

        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // With only blank numbers nothing is sent, and the toast says so instead.
        MiscUtl.sendSMS(new String[] {""}, "x", app());
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("no valid phone numbers", ShadowToast.getTextOfLatestToast());
    }
}
