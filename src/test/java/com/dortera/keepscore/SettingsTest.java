/*
 * Covers the countdown buzzer, the team and location dialogs, the help popup and the Prefs screen.
 * Settings tests open Prefs from the intent MainActivity itself started, with the main activity
 * paused and stopped. On back they hand Prefs' result code and intent to MainActivity and restart
 * it, as the platform does with activity results. openSettings must run before preference(),
 * click() or back(), since all of them use prefs. The buzzer test registers the sound resource
 * with ShadowMediaPlayer before launch so playback can start.
 */
package com.dortera.keepscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The clock's buzzer, the dialogs, help and the settings screen. */
public class SettingsTest extends AppTest {
    /**
     * Set by openSettings. prefsIntent is kept so back can pass it to receiveResult as the request
     * being answered.
     */
    private ActivityController<Prefs> settingsController;
    private Prefs prefs;
    private Intent prefsIntent;

    /** Setup, then More: Prefs opens as MainActivity starts it. */
    private void openSettings() {
        tap(R.id.MenuBtnSettings);
        tap(R.id.SetupMoreBtn);
        prefsIntent = shadowOf(activity).getNextStartedActivity();
        // The main activity is paused and stopped, as when another activity covers it.
        controller.pause().stop();
        settingsController = Robolectric.buildActivity(Prefs.class, prefsIntent).setup();
        prefs = settingsController.get();
    }

    /** Back: Prefs hands its result to MainActivity, which comes to the front again. */
    private void back() {
        // onBackPressed lets Prefs set its result and finish. receiveResult passes that result to
        // MainActivity, which then restarts and resumes to apply the new settings.
        prefs.onBackPressed();
        shadowOf(activity).receiveResult(prefsIntent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
        settingsController.pause().stop().destroy();
        controller.restart().resume();
        idle();
    }

    private Preference preference(int key) {
        return prefs.findPreference(key(key));
    }

    private void click(Preference preference) {
        // Runs the preference's click handling as a user's tap would.
        preference.performClick(prefs.getPreferenceScreen());
        idle();
    }

    private static boolean premiumStored() {
        return app().getSharedPreferences(key(R.string.PREF_MISC_GROUP), 0).getBoolean(key(R.string.PREF_MISC_PREMIUM_PURCHASED), false);
    }

    @Test
    public void countdownReachingZeroSoundsTheBuzzerAtTheSetVolumeAndResets() {
        setting(R.string.PREF_KEY_COUNTDOWN, true);
        setting(R.string.PREF_KEY_TIMER_NUM, "0:02");
        setting(R.string.PREF_KEY_BUZZER_VOLUME, "50");
        // the host's part: Robolectric plays only a data source it was told about
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dortera.keepscore/" + R.raw.buzzer2),
                new ShadowMediaPlayer.MediaInfo(600, 0));
        // Collects each MediaPlayer created, to see when the buzzer starts.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
        AudioManager audio = app().getSystemService(AudioManager.class);
        // The user's volume is 3, so the test can see it raised for the buzzer and then put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertEquals("00:02", text(R.id.txtStopwatch));

        // Two-second countdown. At 1.5 s, 0.5 s remain and the display already shows 00:00, but no
        // sound plays yet. By 2.1 s the buzzer plays at 50 % of the maximum volume, and the clock
        // resets to 00:02.
        tap(R.id.txtStopwatch);
        wait(Duration.ofMillis(1_500));
        assertEquals("00:00", text(R.id.txtStopwatch));
        assertTrue(players.isEmpty());
        wait(Duration.ofMillis(600));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("00:02", text(R.id.txtStopwatch));

        // After the 600 ms sound the volume returns to 3. The clock stays at 00:02, so it is not
        // running.
        wait(Duration.ofSeconds(1));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("00:02", text(R.id.txtStopwatch));
    }

    @Test
    public void teamNamePickedOrTypedIsShownAndSavedAsATeam() {
        KeepScoreDB db = new KeepScoreDB(app());
        db.add_team("Lions");
        launch();
        tap(R.id.txtHomeLabel);
        // The field is prefilled with the current name, and the list holds the one saved team.
        // Tapping the team fills the field, and positive applies it.
        assertEquals("HOME", dialogField().getText().toString());
        ListView saved = dialog().findViewById(R.id.listView1);
        assertEquals(1, saved.getAdapter().getCount());
        saved.performItemClick(null, 0, 0);
        assertEquals("Lions", dialogField().getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lions", text(R.id.txtHomeLabel));

        tap(R.id.txtAwayLabel);
        dialogField().setText("Bears");
        // Negative discards the typed name. Positive applies it and stores it as a team.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("AWAY", text(R.id.txtAwayLabel));
        tap(R.id.txtAwayLabel);
        dialogField().setText("Bears");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bears", text(R.id.txtAwayLabel));
        assertTrue(db.get_team_id("Bears") > 0);
    }

    @Test
    public void locationPickedOrTypedIsShownAndSavedAsALocation() {
        KeepScoreDB db = new KeepScoreDB(app());
        db.add_location("Park");
        launch();
        // The location card opens the same kind of dialog. A typed location is stored as a
        // location and not as a team.
        tap(R.id.cardLocation);
        ListView saved = dialog().findViewById(R.id.listView1);
        saved.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Park", text(R.id.txtLocation));

        tap(R.id.cardLocation);
        dialogField().setText("Arena");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Arena", text(R.id.txtLocation));
        assertTrue(db.get_location_id("Arena") > 0);
        assertEquals(-1, db.get_team_id("Arena"));
    }

    private void helpShows(int picture) {
        launch();
        tap(R.id.MenuBtnHelp);
        // Help opens a popup whose image is picked by orientation. Tapping the image dismisses the
        // popup.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView image = popup.getContentView().findViewById(R.id.imgHelp);
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void helpShowsThePortraitPictureUntilTapped() {
        helpShows(R.drawable.help_p);
    }

    @Test
    @Config(qualifiers = "land")
    public void helpShowsTheLandscapePictureInLandscape() {
        helpShows(R.drawable.help_l);
    }

    @Test
    public void settingsScreenShowsTheChoicesAndTheMainScreenAppliesThem() {
        launch();
        openSettings();
        // The list preference's title shows the chosen entry, so setting 8 changes it to Tennis.
        ListPreference sport = (ListPreference) preference(R.string.PREF_KEY_SPORT);
        assertEquals("Generic", sport.getTitle());
        sport.setValue("8");
        assertEquals("Tennis", sport.getTitle());
        EditTextPreference timer = (EditTextPreference) preference(R.string.PREF_KEY_TIMER_NUM);
        // The summary shows the timer followed by "minutes". 12.5 is stored as 12:30, matching
        // PrefTime.
        assertEquals("20:00 minutes", timer.getSummary());
        timer.setText("12.5");
        assertEquals("12:30 minutes", timer.getSummary());
        assertEquals("12:30", settings().getString(key(R.string.PREF_KEY_TIMER_NUM), null));
        ((CheckBoxPreference) preference(R.string.PREF_KEY_COUNTDOWN)).setChecked(true);
        ((CheckBoxPreference) preference(R.string.PREF_KEY_GRAPH)).setChecked(false);
        assertEquals("Version 1.0", preference(R.string.PREF_KEY_VERSION).getTitle());
        assertEquals("Scoreboard", preference(R.string.PREF_KEY_VERSION).getSummary());

        // After back, the main screen shows tennis, a countdown starting at 12:30, no graph card,
        // and the setup card closed.
        back();
        assertEquals("tennis", text(R.id.MenuBtnText));
        assertEquals("12:30", text(R.id.txtStopwatch));
        assertFalse(shown(R.id.cardGraph));
        assertFalse(shown(R.id.cardSetup));
    }

    @Test
    public void buzzerVolumeIsClampedToZeroToHundredAndBadInputReverts() {
        launch();
        openSettings();
        EditTextPreference volume = (EditTextPreference) preference(R.string.PREF_KEY_BUZZER_VOLUME);
        // The default is 70. Values outside 0 to 100 are clamped, and a non-number reverts to the
        // previous value, 0.
        assertEquals("70 % of max volume", volume.getSummary());
        volume.setText("150");
        assertEquals("100", volume.getText());
        volume.setText("-5");
        assertEquals("0", volume.getText());
        volume.setText("loud");
        assertEquals("0", volume.getText());
        assertEquals("0 % of max volume", volume.getSummary());
    }

    @Test
    public void savedTeamsAndLocationsAreListedAndDeletedByATap() {
        KeepScoreDB db = new KeepScoreDB(app());
        db.add_team("Lions");
        db.add_team("Bears");
        db.add_location("Park");
        launch();
        openSettings();
        click(preference(R.string.PREF_KEY_DATA_TEAMS));
        ListView list = dialog().findViewById(R.id.listView1);
        // Teams are listed by name, so Bears comes first. A tap deletes at once, shows a toast and
        // shrinks the list, leaving Lions.
        assertEquals("Bears", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("deleted: Bears", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(-1, db.get_team_id("Bears"));
        assertTrue(db.get_team_id("Lions") > 0);

        click(preference(R.string.PREF_KEY_DATA_LOCS));
        ((ListView) dialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals("deleted: Park", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, db.get_location_id("Park"));
    }

    @Test
    public void likeOpensItsWebPage() {
        launch();
        openSettings();
        click(preference(R.string.PREF_KEY_FBLIKE));
        // The preference starts ACTION_VIEW with the page address as its data.
        Intent view = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.facebook.com/examplepage", view.getDataString());
    }

    @Test
    public void purchaseThroughTheStandInUnlocksPremiumStoresItAndDropsThePremiumCard() {
        launch();
        openSettings();
        // Premium options start disabled with an explanatory summary. Tapping buy with no purchase
        // held changes nothing and stores nothing.
        Preference buy = prefs.findPreference("purchasePremium");
        assertEquals("Purchase premium features", buy.getTitle());
        for (int key : new int[] {R.string.PREF_KEY_TENTHS, R.string.PREF_KEY_HISTORY, R.string.PREF_KEY_NOTES}) {
            assertFalse(preference(key).isEnabled());
            assertEquals("Requires premium purchase", preference(key).getSummary());
        }
        click(buy);
        assertFalse(preference(R.string.PREF_KEY_TENTHS).isEnabled());
        assertFalse(premiumStored());

        // With a purchase held, the same tap retitles the item, enables the options and stores the
        // flag.
        purchased();
        click(buy);
        assertEquals("Thank you!", buy.getTitle());
        assertTrue(preference(R.string.PREF_KEY_TENTHS).isEnabled());
        assertTrue(preference(R.string.PREF_KEY_HISTORY).isEnabled());
        assertTrue(premiumStored());

        // Back hands the purchase to the main screen, which drops the premium card and now lets
        // theme choices change.
        back();
        assertFalse(shown(R.id.cardPremium));
        tap(R.id.MenuBtnSettings);
        tap(R.id.SetupFontTypeSelect);
        assertEquals("Mono", text(R.id.SetupFontTypeSelect));
    }
}
