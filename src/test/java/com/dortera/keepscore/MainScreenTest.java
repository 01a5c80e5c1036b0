/*
 * Tests the main scoreboard screen from end to end. Each test seeds the default and last-game
 * preferences, launches MainActivity, acts through taps and dialogs, and then checks displayed
 * text, visibility, window flags and the stored event string. The sport is picked by writing a
 * numeric code to the sport preference before launch or relaunch, because layout and rules are
 * read when the activity is created. Premium behavior is switched on by calling purchased() before
 * launch. Clock tests depend on wait() moving the looper's clock, so the stopwatch readings are
 * exact.
 */
package com.dortera.keepscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The main screen: scores, periods, timeouts, the clock, sharing, the cards, and the rules they rest on. */
public class MainScreenTest extends AppTest {
    /**
     * Codes stored as strings in the sport preference. Some tests also pass 11 directly.
     */
    private static final int GENERIC = 1, BASEBALL = 2, BASKETBALL = 3, FOOTBALL = 4, HOCKEY = 6, TENNIS = 8;

    static void sport(int sport) {
        setting(R.string.PREF_KEY_SPORT, String.valueOf(sport));
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. The parts are not zero-padded, matching
        // the share subject and text.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
    }

    Intent shared() {
        // The app is expected to wrap its ACTION_SEND in a chooser. The send intent itself travels
        // in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Game score " + today(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send;
    }

    @Test
    public void opensWithSavedGameThemeAndSportLayoutAndThePremiumCard() {
        sport(BASKETBALL);
        setting(R.string.PREF_KEY_THEME_BACKK_COLOR, "4");
        // Seeds a saved game: home name and score, one home event of 2 points in period 1, one of
        // 3 points in period 2, and current period 2.
        lastGame().edit().putString(key(R.string.PREF_LAST_HOME_NAME), "Lions").putInt(key(R.string.PREF_LAST_HOME_SCORE), 5)
                .putString(key(R.string.PREF_LAST_TENNISSCORE), ",1-2-1-0,1-3-2-0").putInt(key(R.string.PREF_LAST_PERIOD), 2).commit();
        launch();
        assertEquals("Lions", text(R.id.txtHomeLabel));
        assertEquals("5", text(R.id.homeScore));
        assertEquals("2", text(R.id.txtPeriod));
        // The seeded event string comes back unchanged after launch and save.
        assertEquals(",1-2-1-0,1-3-2-0", events());
        assertEquals("basketball", text(R.id.MenuBtnText));
        assertEquals("Half", text(R.id.txtPeriodLabel));
        // In basketball only the +2 and +3 rows show. The +1 and +6 buttons stay hidden.
        assertTrue(shown(R.id.btnHomeUp3) && shown(R.id.btnAwayUp2) && !shown(R.id.btnHomeUp6) && !shown(R.id.btnHomeUp1));
        assertEquals("White", text(R.id.SetupBackgroundColorSetup));
        // Theme value 4 is labeled White and paints viewMain with this exact ARGB color.
        assertEquals(0xFFDDDDDD, ((ColorDrawable) activity.findViewById(R.id.viewMain).getBackground()).getColor());
        assertTrue(shown(R.id.cardPremium));
        assertFalse(shown(R.id.cardSetup));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHidesTheExtraCards() {
        launch();
        assertTrue(shown(R.id.cardScore));
        for (int card : new int[] {R.id.cardGame, R.id.cardTime, R.id.cardLocation, R.id.cardGraph, R.id.cardPremium}) {
            assertFalse(shown(card));
        }
    }

    @Test
    public void scoringButtonsFollowTheSportAndTheShowButtonsSetting() {
        sport(FOOTBALL);
        launch();
        assertTrue(shown(R.id.btnHomeUp3) && shown(R.id.btnHomeUp6) && shown(R.id.btnAwayUp6));
        assertFalse(shown(R.id.btnHomeUp2) || shown(R.id.btnHomeUp1) || shown(R.id.btnHomeDown1));
        // Football trace: home +6, then a tap on the away score adds one, then away +3. That gives
        // 6 to 4, and events team 1 +6, team 2 +1 and team 2 +3, all in period 1 at second 0.
        tap(R.id.btnHomeUp6);
        tap(R.id.awayScore);
        tap(R.id.btnAwayUp3);
        assertEquals("6", text(R.id.homeScore));
        assertEquals("4", text(R.id.awayScore));
        assertEquals(",1-6-1-0,2-1-1-0,2-3-1-0", events());

        sport(GENERIC);
        // With the buttons setting on, the generic sport shows the ±1 rows and the larger steps,
        // and no timeout label.
        setting(R.string.PREF_KEY_BTNS, true);
        relaunch();
        assertTrue(shown(R.id.btnHomeUp1) && shown(R.id.btnHomeDown1) && shown(R.id.btnHomeUp5) && shown(R.id.btnAwayUp10));
        assertFalse(shown(R.id.btnHomeUp3) || shown(R.id.txtTimeout));
    }

    @Test
    public void quartersLocationAndKeepScreenOnSettingsApply() {
        sport(BASKETBALL);
        setting(R.string.PREF_KEY_PER, true);
        setting(R.string.PREF_KEY_SCREEN, true);
        setting(R.string.PREF_KEY_LOC, false);
        launch();
        assertEquals("Quarter", text(R.id.txtPeriodLabel));
        // In quarters mode three taps go from 1 to 4, and the fourth tap wraps back to 1.
        tap(R.id.txtPeriod, 3);
        assertEquals("4", text(R.id.txtPeriod));
        tap(R.id.txtPeriod);
        assertEquals("1", text(R.id.txtPeriod));
        assertFalse(shown(R.id.cardLocation));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aScoreNeverGoesPastTheSportsMaximum() {
        sport(FOOTBALL);
        // Seeded at 97. A +3 would make 100 and is refused outright rather than clamped, while
        // single taps stop at 99.
        lastGame().edit().putInt(key(R.string.PREF_LAST_HOME_SCORE), 97).commit();
        launch();
        tap(R.id.btnHomeUp3);
        assertEquals("97", text(R.id.homeScore));
        tap(R.id.homeScore, 3);
        assertEquals("99", text(R.id.homeScore));
    }

    @Test
    public void minusOneAsksFirstThenTakesAPointOffThatSidesLatestEvent() {
        sport(BASKETBALL);
        launch();
        // Home 3, away 2, home 2 gives home 5. The first long press only opens a confirm dialog.
        // Positive takes one point from the latest home event, so 1-2 becomes 1-1 and the score
        // becomes 4.
        tap(R.id.btnHomeUp3);
        tap(R.id.btnAwayUp2);
        tap(R.id.btnHomeUp2);
        longPress(R.id.homeScore);
        assertEquals("5", text(R.id.homeScore));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4", text(R.id.homeScore));
        assertEquals(",1-3-1-0,2-2-1-0,1-1-1-0", events());

        // Negative also takes the point. The home event that had one point then drops out
        // entirely, and the don't-warn flag is stored as 1.
        longPress(R.id.homeScore);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(",1-3-1-0,2-2-1-0", events());
        assertEquals(1, lastGame().getInt(key(R.string.PREF_LAST_WARNDEC), 0));

        // no more warning: the away side's latest event loses a point at once
        longPress(R.id.awayScore);
        assertEquals("1", text(R.id.awayScore));
        assertEquals(",1-3-1-0,2-1-1-0", events());
    }

    @Test
    public void minusOneDoesNothingAtZero() {
        // With the warning already off, a long press on a home score of 0 changes nothing and
        // leaves the single away event in place.
        lastGame().edit().putInt(key(R.string.PREF_LAST_WARNDEC), 1).commit();
        launch();
        tap(R.id.awayScore);
        longPress(R.id.homeScore);
        assertEquals("0", text(R.id.homeScore));
        assertEquals(",2-1-1-0", events());
    }

    @Test
    public void undoTakesBackTheLastEvent() {
        sport(BASKETBALL);
        launch();
        tap(R.id.btnHomeUp3);
        tap(R.id.btnAwayUp2);
        // Undo removes the newest event first (away +2). The second undo removes home +3, and the
        // third finds an empty list and leaves it empty.
        tap(R.id.MenuBtnUndo);
        assertEquals("3", text(R.id.homeScore));
        assertEquals("0", text(R.id.awayScore));
        assertEquals(",1-3-1-0", events());
        tap(R.id.MenuBtnUndo, 2);
        assertEquals("0", text(R.id.homeScore));
        assertEquals("", events());
    }

    @Test
    public void newGameAsksThenClearsEverything() {
        sport(BASKETBALL);
        lastGame().edit().putString(key(R.string.PREF_LAST_LOCATION), "Park").putString(key(R.string.PREF_LAST_HOME_NAME), "Lions")
                .putString(key(R.string.PREF_LAST_NOTES), "cold").commit();
        launch();
        tap(R.id.btnHomeUp3);
        // Builds up score, a timeout, a period change and a running clock, so the reset can be
        // checked for each of them.
        tap(R.id.timeoutH);
        tap(R.id.txtPeriod);
        tap(R.id.txtStopwatch);
        wait(Duration.ofSeconds(5));
        tap(R.id.MenuBtnNewGame);
        // Negative cancels, and nothing is cleared.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3", text(R.id.homeScore));

        tap(R.id.MenuBtnNewGame);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.homeScore));
        assertEquals("", events());
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, lastGame().getInt(key(R.string.PREF_LAST_HOME_TIMEOUTS), -1));
        assertEquals("1", text(R.id.txtPeriod));
        assertEquals("HOME", text(R.id.txtHomeLabel));
        assertEquals("", text(R.id.txtLocation));
        assertEquals("", text(R.id.editNotes));
        assertEquals("00:00", text(R.id.txtStopwatch));
        // The clock is stopped as well as zeroed: two more seconds still show 00:00.
        wait(Duration.ofSeconds(2));
        assertEquals("00:00", text(R.id.txtStopwatch));

        sport(TENNIS);
        relaunch();
        tap(R.id.MenuBtnNewGame);
        press(DialogInterface.BUTTON_POSITIVE);
        // In tennis a new game names the sides Player 1 and Player 2 instead of HOME and AWAY.
        assertEquals("Player 1", text(R.id.txtHomeLabel));
        assertEquals("Player 2", text(R.id.txtAwayLabel));
    }

    @Test
    public void periodStepsUpWrapsAfterTheMaximumAndStepsDownNotBelowOne() {
        sport(HOCKEY);
        launch();
        // Hockey trace: two taps go 1 to 3, the next wraps to 1, and a long press never goes below
        // 1. The last tap leaves period 2, which the new event records as 1-1-2-0.
        tap(R.id.txtPeriod, 2);
        assertEquals("3", text(R.id.txtPeriod));
        tap(R.id.txtPeriod);
        assertEquals("1", text(R.id.txtPeriod));
        longPress(R.id.txtPeriod);
        assertEquals("1", text(R.id.txtPeriod));
        tap(R.id.txtPeriod);
        longPress(R.id.txtPeriod);
        assertEquals("1", text(R.id.txtPeriod));
        tap(R.id.txtPeriod);
        tap(R.id.homeScore);
        assertEquals(",1-1-2-0", events());
    }

    private int markers(int group) {
        int n = 0;
        for (int marker : new int[] {R.id.imgTimeout1, R.id.imgTimeout2, R.id.imgTimeout3}) {
            // The same marker ids exist in both timeout groups, so the search starts at the group.
            // isShown also needs every ancestor visible.
            n += activity.findViewById(group).findViewById(marker).isShown() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void timeoutMarkersCycleToThreeOrTwoInVolleyball() {
        sport(BASEBALL);
        launch();
        // Baseball labels the markers outs and cycles 1, 2, 3, then back to 0. Only the tapped
        // side changes.
        assertEquals("outs", text(R.id.txtTimeout));
        assertEquals(0, markers(R.id.timeoutH));
        for (int expected : new int[] {1, 2, 3, 0}) {
            tap(R.id.timeoutH);
            assertEquals(expected, markers(R.id.timeoutH));
        }
        assertEquals(0, markers(R.id.timeoutA));

        // Sport 11 labels them timeouts and wraps after two markers.
        sport(11);
        relaunch();
        assertEquals("timeouts", text(R.id.txtTimeout));
        for (int expected : new int[] {1, 2, 0}) {
            tap(R.id.timeoutA);
            assertEquals(expected, markers(R.id.timeoutA));
        }
    }

    @Test
    public void clockStartsPausesResumesAndIsSetWhenStopped() {
        launch();
        assertEquals("00:00", text(R.id.txtStopwatch));
        // 65.5 s of looper time shows 01:05, so fractions of a second are dropped.
        tap(R.id.txtStopwatch);
        wait(Duration.ofMillis(65_500));
        assertEquals("01:05", text(R.id.txtStopwatch));
        // While the clock runs, a long press opens no dialog. getLatestDialog stays null because
        // none was shown in this test.
        longPress(R.id.txtStopwatch);
        assertNull(dialog());

        // The second tap pauses the clock, and 30 s pass with no change. An event scored now
        // records the 65 elapsed seconds.
        tap(R.id.txtStopwatch);
        wait(Duration.ofSeconds(30));
        assertEquals("01:05", text(R.id.txtStopwatch));
        tap(R.id.homeScore);
        assertEquals(",1-1-1-65", events());

        longPress(R.id.txtStopwatch);
        // A long press on the stopped clock opens the set dialog. 2:30 is read as minutes:seconds,
        // and the clock counts up from there: 10.5 s later it shows 02:40.
        assertEquals("Default value is 00:00 (min:sec)", dialogMessage());
        dialogField().setText("2:30");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("02:30", text(R.id.txtStopwatch));
        tap(R.id.txtStopwatch);
        wait(Duration.ofMillis(10_500));
        assertEquals("02:40", text(R.id.txtStopwatch));

        // Setting 0 zeroes the clock. Setting 1:00 and then running 10.5 s gives 01:10, so a set
        // value replaces the old time rather than adding to it.
        tap(R.id.txtStopwatch);
        longPress(R.id.txtStopwatch);
        dialogField().setText("0");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("00:00", text(R.id.txtStopwatch));
        longPress(R.id.txtStopwatch);
        dialogField().setText("1:00");
        press(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.txtStopwatch);
        wait(Duration.ofMillis(10_500));
        assertEquals("01:10", text(R.id.txtStopwatch));
    }

    @Test
    public void countdownStartsFromTheTimerValueWithTenths() {
        // Countdown and tenths need premium. 90.0 s less 10.5 s is 79.5, or 01:19.5. The pattern
        // accepts .4 to .6, allowing for where the last tick lands.
        purchased();
        setting(R.string.PREF_KEY_COUNTDOWN, true);
        setting(R.string.PREF_KEY_TIMER_NUM, "1:30");
        setting(R.string.PREF_KEY_TENTHS, true);
        launch();
        assertEquals("01:30.0", text(R.id.txtStopwatch));
        tap(R.id.txtStopwatch);
        wait(Duration.ofMillis(10_500));
        assertTrue(text(R.id.txtStopwatch), text(R.id.txtStopwatch).matches("01:19\\.[4-6]"));
    }

    @Test
    public void theGameSurvivesPauseAndRestartWithARunningClockCarryingTheTimeAway() {
        purchased();
        sport(BASKETBALL);
        setting(R.string.PREF_KEY_NOTES, true);
        launch();
        tap(R.id.btnHomeUp2);
        tap(R.id.btnAwayUp3);
        tap(R.id.timeoutA);
        tap(R.id.txtPeriod);
        ((TextView) activity.findViewById(R.id.txtLocation)).setText("Park");
        ((TextView) activity.findViewById(R.id.txtHomeLabel)).setText("Lions");
        ((EditText) activity.findViewById(R.id.editNotes)).setText("windy");
        tap(R.id.txtStopwatch);
        // Runs 5.5 s, then 3 more with the activity paused. Resume shows 00:08 (8.5 s dropping the
        // fraction), so time kept counting through the pause.
        wait(Duration.ofMillis(5_500));

        controller.pause();
        wait(Duration.ofSeconds(3));
        controller.resume();
        idle();
        assertEquals("00:08", text(R.id.txtStopwatch));

        // After the relaunch, two more seconds show 00:10 (8.5 + 2 = 10.5), so the clock came back
        // still running from the same start.
        relaunch();
        assertEquals("Lions", text(R.id.txtHomeLabel));
        assertEquals("2", text(R.id.homeScore));
        assertEquals("3", text(R.id.awayScore));
        assertEquals(",1-2-1-0,2-3-1-0", events());
        assertEquals(1, markers(R.id.timeoutA));
        assertEquals("2", text(R.id.txtPeriod));
        assertEquals("Park", text(R.id.txtLocation));
        assertEquals("windy", text(R.id.editNotes));
        wait(Duration.ofSeconds(2));
        assertEquals("00:10", text(R.id.txtStopwatch));
    }

    @Test
    public void tennisCountsPointsWithDeuceAndAdvantageThenGames() {
        sport(TENNIS);
        launch();
        // Tennis hides the period number and shows the set score group instead.
        assertFalse(shown(R.id.txtPeriod));
        assertTrue(shown(R.id.tennisScoreGrp));
        // Three points each is 40-40. A home point gives Ad, an away point returns to 40-40, and
        // two home points win the game. Points reset to 0 0 and home's first-set cell becomes 1.
        // An empty set cell holds one space, which gives the trailing spaces.
        tap(R.id.homeScore, 3);
        tap(R.id.awayScore, 3);
        assertEquals("40 40", text(R.id.homeScore) + " " + text(R.id.awayScore));
        tap(R.id.homeScore);
        assertEquals("Ad 40", text(R.id.homeScore) + " " + text(R.id.awayScore));
        tap(R.id.awayScore);
        assertEquals("40 40", text(R.id.homeScore) + " " + text(R.id.awayScore));
        tap(R.id.homeScore, 2);
        assertEquals("0 0", text(R.id.homeScore) + " " + text(R.id.awayScore));
        assertEquals("1 0  ", text(R.id.tennisSet1h) + " " + text(R.id.tennisSet1a) + " " + text(R.id.tennisSet2h));
    }

    @Test
    public void tennisSetsCloseAtSixByTwoOrByATiebreak() {
        sport(TENNIS);
        launch();
        // Four straight points win a game: five home games, four away, then a sixth home game.
        // That closes set one 6-4 and opens set two at 0-0.
        tap(R.id.homeScore, 4 * 5);
        tap(R.id.awayScore, 4 * 4);
        tap(R.id.homeScore, 4);
        assertEquals("6-4 0-0", text(R.id.tennisSet1h) + "-" + text(R.id.tennisSet1a) + " "
                + text(R.id.tennisSet2h) + "-" + text(R.id.tennisSet2a));
        // Alternating games reach 6-6 in set two, which starts a tiebreak counted in single
        // points. Seven points give 6-1, and the eighth home point wins it 7-1, writing 7-6 into
        // set two.
        for (int game = 0; game < 6; game++) {
            tap(R.id.homeScore, 4);
            tap(R.id.awayScore, 4);
        }
        assertEquals("TIEBREAK", text(R.id.txtPeriodLabel));
        tap(R.id.homeScore, 6);
        tap(R.id.awayScore);
        assertEquals("6 1", text(R.id.homeScore) + " " + text(R.id.awayScore));
        tap(R.id.homeScore);
        assertEquals("", text(R.id.txtPeriodLabel));
        assertEquals("7-6 0-0", text(R.id.tennisSet2h) + "-" + text(R.id.tennisSet2a) + " "
                + text(R.id.tennisSet3h) + "-" + text(R.id.tennisSet3a));
    }

    @Test
    public void volleyballSetsGoToTwentyFiveWonByTwo() {
        sport(11);
        launch();
        // At 24-24 a home point gives 25-24 but no set, since a two-point lead is needed, and set
        // one stays blank. The next point closes it 26-24. Then 25 unanswered away points close
        // set two 0-25.
        tap(R.id.homeScore, 24);
        tap(R.id.awayScore, 24);
        tap(R.id.homeScore);
        assertEquals("25 24", text(R.id.homeScore) + " " + text(R.id.awayScore));
        assertEquals(" ", text(R.id.tennisSet1h));
        tap(R.id.homeScore);
        assertEquals("0 0", text(R.id.homeScore) + " " + text(R.id.awayScore));
        assertEquals("26-24", text(R.id.tennisSet1h) + "-" + text(R.id.tennisSet1a));
        tap(R.id.awayScore, 25);
        assertEquals("0-25", text(R.id.tennisSet2h) + "-" + text(R.id.tennisSet2a));
    }

    @Test
    public void shareUnpaidSendsTheScoreLine() {
        sport(BASEBALL);
        lastGame().edit().putString(key(R.string.PREF_LAST_LOCATION), "Park").commit();
        launch();
        // Baseball calls the period an inning. The unpaid share is one line: score, period, date,
        // then the location after @.
        tap(R.id.homeScore);
        tap(R.id.MenuBtnShare);
        assertEquals("HOME 1 : AWAY 0, inning 1, " + today() + ", @ Park", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharePremiumAsksAndAddsNotesAndHistory() {
        purchased();
        sport(BASKETBALL);
        setting(R.string.PREF_KEY_NOTES, true);
        lastGame().edit().putString(key(R.string.PREF_LAST_NOTES), "windy").commit();
        launch();
        tap(R.id.btnAwayUp3);
        // With premium, share asks first. Positive sends the short line, with no location since
        // none was set. Negative sends the long form with notes and the history list.
        tap(R.id.MenuBtnShare);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("HOME 0 : AWAY 3, period 1, " + today(), shared().getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.MenuBtnShare);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("HOME 0 : AWAY 3\nperiod 1\n" + today() + "\n\nGame Notes:\nwindy\n\nGame History:\n"
                + " 1  ----         AWAY  +  3 (0-3)\n", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTextFollowsTheSport() {
        sport(TENNIS);
        launch();
        // Six home games and then one away game give set one 6-0 and set two 0-1, followed by the
        // names.
        tap(R.id.homeScore, 4 * 6);
        tap(R.id.awayScore, 4);
        tap(R.id.MenuBtnShare);
        assertEquals("6-0 0-1 (HOME vs AWAY), " + today(), shared().getStringExtra(Intent.EXTRA_TEXT));

        sport(11);
        relaunch();
        // New game clears the tennis games kept by the relaunch. Then 25 home points close a set
        // 25-0, and two away points are the current 0-2. The shared text puts current points first
        // and finished sets in brackets.
        tap(R.id.MenuBtnNewGame);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.homeScore, 25);
        tap(R.id.awayScore, 2);
        tap(R.id.MenuBtnShare);
        assertEquals("0-2 [ 25-0 ] (HOME vs AWAY), " + today(), shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void historyCardListsTheEventsNewestFirstPerSport() {
        purchased();
        sport(BASKETBALL);
        setting(R.string.PREF_KEY_HISTORY, true);
        launch();
        assertTrue(shown(R.id.cardHistory));
        // Basketball history lists events newest first, numbered by period, with team, points and
        // the running score. Hockey redraws the same saved events with the team in its own column
        // and no point count.
        tap(R.id.btnHomeUp3);
        tap(R.id.txtPeriod);
        tap(R.id.btnAwayUp2);
        assertEquals(" 2  ----         AWAY  +  2 (3-2)\n 1  ----         HOME  +  3 (3-0)\n", text(R.id.txtHistory));

        sport(HOCKEY);
        relaunch();
        assertEquals(" 2  ----                 AWAY (3-2)\n 1  ----       HOME           (3-0)\n", text(R.id.txtHistory));
    }

    @Test
    public void notesCardKeepsItsTextWithTheGame() {
        purchased();
        setting(R.string.PREF_KEY_NOTES, true);
        launch();
        assertTrue(shown(R.id.cardNotes));
        ((EditText) activity.findViewById(R.id.editNotes)).setText("rain delay");
        // The text was set straight into the view, so its survival shows the notes are saved when
        // the activity is torn down.
        relaunch();
        assertEquals("rain delay", text(R.id.editNotes));
    }

    @Test
    public void graphShowsTheMarginWithPeriodBreaksAndTapTogglesItsInfo() {
        sport(BASKETBALL);
        launch();
        assertTrue(shown(R.id.cardGraph));
        GraphView graph = activity.findViewById(R.id.view1);
        List<Float> lines = new ArrayList<>();
        // Records the startY of each line drawn. With no events only the middle axis, at height /
        // 2, is drawn.
        graph.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(startY);
            }
        });
        assertEquals("[" + graph.getHeight() / 2f + "]", lines.toString());
        tap(R.id.btnHomeUp3);
        tap(R.id.txtPeriod);
        tap(R.id.btnAwayUp2);
        tap(R.id.btnAwayUp2);
        // py holds the margin after each event: 3, then 3 - 2 = 1, then 1 - 2 = -1. breaks holds
        // index 1, the first event in the new period.
        assertEquals("[3.0, 1.0, -1.0]", ReflectionHelpers.getField(graph, "py").toString());
        assertEquals("[1]", ReflectionHelpers.getField(graph, "breaks").toString());
        assertFalse((Boolean) ReflectionHelpers.getField(graph, "show_info"));
        tap(R.id.view1);
        assertTrue((Boolean) ReflectionHelpers.getField(graph, "show_info"));

        setting(R.string.PREF_KEY_GRAPH, false);
        relaunch();
        assertFalse(shown(R.id.cardGraph));
    }

    @Test
    public void setupCardResizesFontsAndCyclesThemesOnlyWithPremium() {
        launch();
        tap(R.id.MenuBtnSettings);
        assertTrue(shown(R.id.cardSetup));
        // Score font starts at 80 and steps by 5. getTextSize reads the applied size as 85. Two
        // steps down give 75, and reset restores 80 and sets the other font to 18.
        tap(R.id.SetupFontSizeUp);
        assertEquals("85", text(R.id.SetupFontSizeNum));
        assertEquals(85, settings().getInt(key(R.string.PREF_KEY_THEME_FONT_SIZE_SCORE), 0));
        assertEquals(85f, ((TextView) activity.findViewById(R.id.homeScore)).getTextSize(), 0.01f);
        tap(R.id.SetupFontSizeDown, 2);
        assertEquals("75", text(R.id.SetupFontSizeNum));
        tap(R.id.SetupFontSizeReset);
        assertEquals("80", text(R.id.SetupFontSizeNum));
        assertEquals(18, settings().getInt(key(R.string.PREF_KEY_THEME_FONT_SIZE_OTHER), 0));

        // Without premium the color stays Black and a dialog explains why. A second settings tap
        // hides the card.
        tap(R.id.SetupBackgroundColorSetup);
        assertEquals("Changing the background color requires purchasing the Premium Features upgrade.", dialogMessage());
        assertEquals("Black", text(R.id.SetupBackgroundColorSetup));
        tap(R.id.MenuBtnSettings);
        assertFalse(shown(R.id.cardSetup));

        purchased();
        relaunch();
        tap(R.id.MenuBtnSettings);
        // With premium each tap moves to the next choice. After relaunch the background and font
        // choices are still there.
        tap(R.id.SetupBackgroundColorSetup);
        tap(R.id.SetupScoreColorSelect);
        tap(R.id.SetupFontTypeSelect);
        assertEquals("Dark gray", text(R.id.SetupBackgroundColorSetup));
        assertEquals("Blue", text(R.id.SetupScoreColorSelect));
        assertEquals("Mono", text(R.id.SetupFontTypeSelect));
        relaunch();
        assertEquals("Dark gray", text(R.id.SetupBackgroundColorSetup));
        assertEquals("Mono", text(R.id.SetupFontTypeSelect));
    }

    @Test
    public void moreOpensTheSettingsScreen() {
        launch();
        tap(R.id.MenuBtnSettings);
        tap(R.id.SetupMoreBtn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A default of true in the getter makes a missing extra fail the check.
        assertEquals(Prefs.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("premiumPurchased", true));
    }

    @Test
    public void premiumCardHidesOnTapAndIsGoneOncePurchased() {
        launch();
        // Tapping the note hides the card. After a purchase it stays hidden and the premium flag
        // is stored in the misc preferences.
        tap(R.id.txtPremiumNote);
        assertFalse(shown(R.id.cardPremium));

        purchased();
        relaunch();
        assertFalse(shown(R.id.cardPremium));
        assertTrue(app().getSharedPreferences(key(R.string.PREF_MISC_GROUP), 0)
                .getBoolean(key(R.string.PREF_MISC_PREMIUM_PURCHASED), false));
    }
}
