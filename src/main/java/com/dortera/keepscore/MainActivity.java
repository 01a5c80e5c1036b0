/*
 * Runs the whole scoreboard screen: taps on the score, period, timeout and clock views change this
 * activity's fields, and each score increment appends one ScoreUtl-encoded event to score_list.
 * updateScore rebuilds what is shown from that list: the graph margins, the history text and, for
 * tennis and volleyball, the game, set and tiebreak state. A Handler reposts the startTimer
 * runnable to drive a count-up or countdown clock. onPause saves the game to SharedPreferences and
 * onResume restores it. changeSport, getThemeSettings and UpdateTheme apply layout and colors from
 * preferences, and a Play Billing query decides whether the premium options are unlocked.
 */
package com.dortera.keepscore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/******************************************************************************************************
 * Main view of the score keeping app
 *****************************************************************************************************/

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag used by the startup, lifecycle and billing messages below.
     */
    public static final String TAG = "MainActivity";

    public static final boolean TEST_MODE = false;
    public static final boolean SHOW_WHATSNEW = false;
    private static final boolean SHOW_TOAST = false;

    // Sport Constants
    private final int SPORT_GENERIC = 1;
    /**
     * Sport codes are compared with the integer parsed from the sport preference string in
     * changeSport, so the stored preference values must use these same numbers; any other value
     * matches no case and leaves the layout as it was.
     */
    private final int SPORT_BASEBALL = 2;
    private final int SPORT_BASKETBALL = 3;
    private final int SPORT_FOOTBALL = 4;
    private final int SPORT_FLAG_FOOTBALL = 5;
    private final int SPORT_HOCKEY = 6;
    private final int SPORT_SOCCER = 7;
    private final int SPORT_TENNIS = 8;
    private final int SPORT_RUGBY_UNION = 9;
    private final int SPORT_RUGBY_LEAGUE = 10;
    private final int SPORT_VOLLEYBALL = 11;

    // Theme constants
    private final int THEME_BKCOLOR_BLACK = 1;
    /**
     * Background theme codes run 1 to 4. The background button cycles through them, and
     * UpdateTheme uses the value minus one as an index into R.array.bkColorArray, so the stored
     * value must stay in 1..4.
     */
    private final int THEME_BKCOLOR_DKGRAY = 2;
    private final int THEME_BKCOLOR_LTGRAY = 3;
    private final int THEME_BKCOLOR_WHITE = 4;
    /**
     * Score color codes run 1 to 7. The color button cycles through them, and UpdateTheme reads
     * R.array.txtColorArray at the value minus one, so the stored value must stay in 1..7.
     */
    private final int THEME_COLOR_ORANGE = 1;
    private final int THEME_COLOR_ICSBLUE = 2;
    private final int THEME_COLOR_DKBLUE = 3;
    private final int THEME_COLOR_YELLOW = 4;
    private final int THEME_COLOR_GREEN = 5;
    private final int THEME_COLOR_DKGRAY = 6;
    private final int THEME_COLOR_LTGRAY = 7;
    /**
     * Set by UpdateTheme for the two light backgrounds. It is read when coloring the tennis set
     * cells, the timeout backgrounds and the stopwatch tap flash.
     */
    public boolean LT_THEME = false;
    /**
     * Decided once in onCreate by comparing screen height with width. When false, the landscape
     * layout hides every optional card, and changeSport keeps them hidden whatever the preferences
     * say.
     */
    public boolean PORT_LAYOUT = true;

    // other constants
    private final int ACT_CODE_PREFS = 101;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms. restoreGame resets a forward-running clock whose elapsed
     * time, including the time spent away, passes this limit.
     */
    private final int MAX_TIME = 6*60*60*1000;      // 6 hours max timer limit
    /**
     * Delay in milliseconds between runs of startTimer while the clock is running, so the display
     * updates about ten times a second.
     */
    private final int REFRESH_RATE = 100;
    /**
     * Starting highlight color. UpdateTheme replaces hglt_color with the chosen score color, so
     * these constants only act as initial values.
     */
    private final int HGLT_COLOR = 0x99FF6600;
    private final int HGLT_COLOR_LT = 0x99060CF9;
    private final int HGLT_COLOR_ICS = 0x99177BBD;
    /**
     * Starting text colors. Like the highlight colors, text_color is overwritten with the score
     * color in UpdateTheme.
     */
    private final int TEXT_COLOR = 0xFFFF6600;
    private final int TEXT_COLOR_LT = 0xFF060CF9;
    private final int TEXT_COLOR_ICS = 0xFF177BBD;
    /**
     * Set limit for tennis and volleyball. Once cur_set reaches 3 the match is over: incHomeScore
     * and incAwayScore ignore taps, and updateScore skips its set recount until undo lowers
     * cur_set again.
     */
    private final int MAX_SETS = 3;
    /**
     * Default sizes for the score digits and for the other text. They are used when no size
     * preference is stored and by the size reset button; resizeFonts changes them in steps of 5
     * and 1.
     */
    private final int DEFAULT_THEME_FONT_SIZE_SCORE = 80;
    private final int DEFAULT_THEME_FONT_SIZE_OTHER = 18;

    // input type constants for labels
    public static final int INPUT_TYPE_NAME = 1;
    /**
     * Chooses which database list feeds the autocomplete in editLabel, and into which list a saved
     * value is added.
     */
    public static final int INPUT_TYPE_LOC = 2;

    /**
     * Product id that queryPurchases looks for among the owned in-app products.
     */
    public static final String SKU_PREMIUM = "sku_keepscore_premium";

    /**
     * Seeded in onCreate from the cached preference, then replaced by the billing query or set by
     * the Prefs result. It gates the theme buttons and the share-with-history choice.
     */
    boolean mIsPremium = false;

    // database
    private KeepScoreDB db;
    /**
     * Cursor reused by editLabel. It is closed right after its rows are copied into a plain string
     * list.
     */
    private Cursor cx;

    // list of all scoring events of the current game
    private ArrayList<Integer> score_list = new ArrayList<Integer>();

    // Variables for storing the current user's preferences
    private int sport = -1;
    /**
     * Current period, counted from 1. incPeriod wraps it back to 1 after max_period, and
     * changeSport clamps it down when a sport with fewer periods is chosen.
     */
    private int period;
    /**
     * Timeout or out markers used, 0 to 3 (0 to 2 in volleyball). Each tap on the markers adds
     * one, and a tap past the limit wraps back to 0.
     */
    private int to_home;
    private int to_away;
    /**
     * Highest running total a team may reach in the current sport. incHomeScore and incAwayScore
     * refuse an increment that would pass it. Tennis and volleyball set it to 0 because they
     * rebuild their scores from the event list.
     */
    private int max_score;
    /**
     * Running totals for most sports. For tennis and volleyball, updateScore overwrites them with
     * the points of the current game or set, where 88 stands for an advantage and is shown as
     * "Ad".
     */
    private int score_home;
    private int score_away;
    /**
     * Theme values are -1 or 0 until getThemeSettings reads the preferences. Font type is a
     * 0-based index into font_list; the two color codes are 1-based.
     */
    private int theme_score_color = -1;
    private int theme_bk_color = -1;
    private int theme_font_type = -1;
    /**
     * Current text sizes handed to setTextSize. resizeFonts changes them, and saveThemeData
     * persists them.
     */
    private int theme_font_size_score = 0;
    private int theme_font_size_other = 0;
    /**
     * Whether basketball and soccer count quarters instead of halves. changeSport compares it with
     * the preference to decide whether the labels and limits must be rebuilt.
     */
    private boolean useQuarters = false;
    /**
     * Highest period before incPeriod wraps to 1. It is 0 for tennis and volleyball, which also
     * hides the period field.
     */
    private int max_period;
    /**
     * Total games won across all sets (for volleyball, total set points). Both are recomputed on
     * every updateScore and cleared by resetGame.
     */
    private int tennis_games_a;
    private int tennis_games_h;
    // below variables are the previous tennis games values (needed for highlighting changes)
    private int last_tennis_games_a;
    /**
     * Cleared by resetGame together with the current game totals.
     */
    private int last_tennis_games_h;
    private RelativeLayout main_view;

    private RelativeLayout hdr_group;
    private ImageButton hdr_new;
    private ImageButton hdr_undo;
    private ImageButton hdr_pref;
    private ImageButton hdr_share;
    private ImageButton hdr_help;
    private TextView hdr_sport_name;
    private RelativeLayout card_setup;
    private Button setup_more;
    private TextView setup_size_label;
    private ImageButton setup_size_down;
    private ImageButton setup_size_up;
    private TextView setup_size_reset;
    private TextView setup_font_size;
    private TextView setup_back_label;
    private TextView setup_back_color;
    private TextView setup_score_color;
    private TextView setup_font_label;
    private TextView setup_font_type;
    private RelativeLayout card_game;
    private TextView new_home_score;
    private TextView new_away_score;
    private TextView txt_period;
    private TextView home_team_name;
    private TextView txt_per_lbl;
    private TextView away_team_name;
    private TextView txt_clock;
    private TextView txt_clock_lbl;
    private RelativeLayout card_score;
    private TextView btn_hd1;
    private TextView btn_hu1;
    private TextView btn_hu2;
    private TextView btn_hu3;
    private TextView btn_hu4;
    private TextView btn_hu5;
    private TextView btn_hu6;
    private TextView btn_hu10;
    private TextView btn_ad1;
    private TextView btn_au1;
    private TextView btn_au2;
    private TextView btn_au3;
    private TextView btn_au4;
    private TextView btn_au5;
    private TextView btn_au6;
    private TextView btn_au10;
    private RelativeLayout card_time;
    private TextView timeout_text;
    private LinearLayout timeout_view_H;
    private TextView timeout_H1;
    private TextView timeout_H2;
    private TextView timeout_H3;
    private LinearLayout timeout_view_A;
    private TextView timeout_A1;
    private TextView timeout_A2;
    private TextView timeout_A3;
    private LinearLayout tennis_view;
    private LinearLayout tennis_view_grp;
    private TextView tennis_h1;
    private TextView tennis_h2;
    private TextView tennis_h3;
    private TextView tennis_a1;
    private TextView tennis_a2;
    private TextView tennis_a3;
    private RelativeLayout card_loc;
    private TextView location_text;
    private TextView location_lbl;
    private RelativeLayout card_graph;
    private GraphView drawView;
    private RelativeLayout card_hist;
    private TextView txt_history;
    private RelativeLayout card_notes;
    private EditText edit_notes;
    private RelativeLayout card_premium;
    private TextView txt_premium;

    private int cur_set = 0;            // current tennis set (0-based index)
    private int prev_cur_set = 0;       // previous current set (for highlighting purposes)

    //default color values, will be overriden when preferences are loaded
    int last_sw_color;
    /**
     * Highlight and score text colors. UpdateTheme sets both to the selected score color, and the
     * tennis and volleyball code uses hglt_color to mark the cell of a game or set just won.
     */
    private int hglt_color = HGLT_COLOR;
    private int text_color = TEXT_COLOR;
    private int menu_icon_color = 0xFFCCCCCC;

    // support for the top bar stopwatch
    private Handler mHandler = new Handler();
    /**
     * Wall-clock anchor in epoch milliseconds. When counting up it is the moment the clock would
     * have read zero. When counting down it is the moment the clock reaches zero. startTimer
     * derives elapsedTime from it on every tick.
     */
    private long startTime;
    /**
     * Milliseconds shown on the clock. Counting up this is the time elapsed; counting down it is
     * the time remaining. It is saved on pause, and incHomeScore/incAwayScore stamp events with it
     * in seconds.
     */
    private long elapsedTime;
    /**
     * Scratch values that updateTimer fills while formatting the clock text.
     */
    private long secs;
    private long mins;
    private long hrs;
    private String milliseconds;
    private String seconds;
    private String minutes;
    private String hours;
    /**
     * Clock and display options copied from preferences by changeSport.
     */
    private boolean countDown = false;
    private boolean showTenths = false;
    private boolean showHistory = false;
    private boolean showNotes = false;
    private boolean soundBuzzer = true;
    /**
     * Buzzer volume as a percentage of the music stream's maximum, parsed from a preference string
     * (default "70").
     */
    private int buzzerVol = -1;
    /**
     * Countdown start value in seconds, read through PrefTime. It is 0 when countdown is off, so
     * resetTimer then shows 00:00.
     */
    private int timerVal = -1;
    /**
     * Raised by changeSport when the countdown mode or countdown value changes in the Prefs
     * screen. restoreGame consumes it once and resets the clock.
     */
    private boolean pref_stop_timer = false;

    /**
     * Together these encode the clock state. Not running and paused means reset; running and not
     * paused means ticking; running and paused means stopped partway.
     */
    private boolean timer_running;
    private boolean timer_paused;

    // used to change fonts on the text
    Typeface font_list[] = new Typeface[6];

    // Delay timers to reset text color after a score update
    private CountDownTimer tennis_delay_timer;
    /**
     * A 500 ms timer that restores the stopwatch color after the tap flash. The running flag keeps
     * a second tap within that window from capturing the flash color as the color to restore.
     */
    private CountDownTimer sw_delay_timer;
    private boolean sw_delay_timer_running = false;

    /**
     * Created only when the cached premium flag is false. The connection is ended after setup
     * fails or after the purchase query returns.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is laid out edge to edge before the layout is inflated; every findViewById below
        // depends on setContentView having run.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // read in the layout view objects
        main_view = (RelativeLayout) findViewById(R.id.viewMain);
        hdr_group = (RelativeLayout) findViewById(R.id.headTable);
        hdr_sport_name = (TextView) findViewById(R.id.MenuBtnText);
        hdr_new = (ImageButton) findViewById(R.id.MenuBtnNewGame);
        hdr_undo = (ImageButton) findViewById(R.id.MenuBtnUndo);
        hdr_share = (ImageButton) findViewById(R.id.MenuBtnShare);
        hdr_pref = (ImageButton) findViewById(R.id.MenuBtnSettings);
        hdr_help = (ImageButton) findViewById(R.id.MenuBtnHelp);
        setup_more = (Button) findViewById(R.id.SetupMoreBtn);
        setup_size_label = (TextView) findViewById(R.id.SetupFontSizeLabel);
        setup_size_down = (ImageButton) findViewById(R.id.SetupFontSizeDown);
        setup_size_up = (ImageButton) findViewById(R.id.SetupFontSizeUp);
        setup_size_reset = (TextView) findViewById(R.id.SetupFontSizeReset);
        setup_font_size = (TextView) findViewById(R.id.SetupFontSizeNum);
        setup_back_label = (TextView) findViewById(R.id.SetupBackgroundColorLabel);
        setup_back_color = (TextView) findViewById(R.id.SetupBackgroundColorSetup);
        setup_score_color = (TextView) findViewById(R.id.SetupScoreColorSelect);
        setup_font_label = (TextView) findViewById(R.id.SetupFontTypeLabel);
        setup_font_type = (TextView) findViewById(R.id.SetupFontTypeSelect);
        txt_period = (TextView) findViewById(R.id.txtPeriod);
        home_team_name = (TextView) findViewById(R.id.txtHomeLabel);
        txt_per_lbl = (TextView) findViewById(R.id.txtPeriodLabel);
        away_team_name = (TextView) findViewById(R.id.txtAwayLabel);
        txt_clock = (TextView) findViewById(R.id.txtStopwatch);
        txt_clock_lbl = (TextView) findViewById(R.id.txtStopwatchLabel);
        btn_hd1 = (TextView) findViewById(R.id.btnHomeDown1);
        btn_hu1 = (TextView) findViewById(R.id.btnHomeUp1);
        btn_hu2 = (TextView) findViewById(R.id.btnHomeUp2);
        btn_hu3 = (TextView) findViewById(R.id.btnHomeUp3);
        btn_hu4 = (TextView) findViewById(R.id.btnHomeUp4);
        btn_hu5 = (TextView) findViewById(R.id.btnHomeUp5);
        btn_hu6 = (TextView) findViewById(R.id.btnHomeUp6);
        btn_hu10 = (TextView) findViewById(R.id.btnHomeUp10);
        btn_ad1 = (TextView) findViewById(R.id.btnAwayDown1);
        btn_au1 = (TextView) findViewById(R.id.btnAwayUp1);
        btn_au2 = (TextView) findViewById(R.id.btnAwayUp2);
        btn_au3 = (TextView) findViewById(R.id.btnAwayUp3);
        btn_au4 = (TextView) findViewById(R.id.btnAwayUp4);
        btn_au5 = (TextView) findViewById(R.id.btnAwayUp5);
        btn_au6 = (TextView) findViewById(R.id.btnAwayUp6);
        btn_au10 = (TextView) findViewById(R.id.btnAwayUp10);
        timeout_text = (TextView) findViewById(R.id.txtTimeout);
        timeout_view_H = (LinearLayout) findViewById(R.id.timeoutH);
        // Both timeout groups contain children with the same ids, so each marker is looked up
        // inside its own parent layout instead of through the activity.
        timeout_H1 = (TextView) timeout_view_H.findViewById(R.id.imgTimeout1);
        timeout_H2 = (TextView) timeout_view_H.findViewById(R.id.imgTimeout2);
        timeout_H3 = (TextView) timeout_view_H.findViewById(R.id.imgTimeout3);
        timeout_view_A = (LinearLayout) findViewById(R.id.timeoutA);
        timeout_A1 = (TextView) timeout_view_A.findViewById(R.id.imgTimeout1);
        timeout_A2 = (TextView) timeout_view_A.findViewById(R.id.imgTimeout2);
        timeout_A3 = (TextView) timeout_view_A.findViewById(R.id.imgTimeout3);
        tennis_view = (LinearLayout) findViewById(R.id.tennisScoreGrp);
        tennis_view_grp = (LinearLayout) findViewById(R.id.layoutTennisScoreGrp);
        // Set cells sit inside tennis_view. They show tennis game counts per set, or volleyball
        // points per finished set.
        tennis_h1 = (TextView) tennis_view.findViewById(R.id.tennisSet1h);
        tennis_h2 = (TextView) tennis_view.findViewById(R.id.tennisSet2h);
        tennis_h3 = (TextView) tennis_view.findViewById(R.id.tennisSet3h);
        tennis_a1 = (TextView) tennis_view.findViewById(R.id.tennisSet1a);
        tennis_a2 = (TextView) tennis_view.findViewById(R.id.tennisSet2a);
        tennis_a3 = (TextView) tennis_view.findViewById(R.id.tennisSet3a);
        location_text = (TextView) findViewById(R.id.txtLocation);
        location_lbl = (TextView) findViewById(R.id.txtLocationLbl);
        drawView = (GraphView) findViewById(R.id.view1);
        txt_history = (TextView) findViewById(R.id.txtHistory);
        edit_notes = (EditText) findViewById(R.id.editNotes);
        card_setup = (RelativeLayout) findViewById(R.id.cardSetup);
        card_game = (RelativeLayout) findViewById(R.id.cardGame);
        card_score = (RelativeLayout) findViewById(R.id.cardScore);
        card_time = (RelativeLayout) findViewById(R.id.cardTime);
        card_loc = (RelativeLayout) findViewById(R.id.cardLocation);
        card_graph = (RelativeLayout) findViewById(R.id.cardGraph);
        card_hist = (RelativeLayout) findViewById(R.id.cardHistory);
        card_notes = (RelativeLayout) findViewById(R.id.cardNotes);
        card_premium = (RelativeLayout) findViewById(R.id.cardPremium);
        txt_premium = (TextView) findViewById(R.id.txtPremiumNote);
        new_home_score = (TextView) findViewById(R.id.homeScore);
        new_away_score = (TextView) findViewById(R.id.awayScore);

        // load fonts
        font_list[0] = Typeface.createFromAsset(getAssets(), "fonts/scoreboard.ttf");
        // The six typefaces are indexed 0 to 5 by theme_font_type. The font button wraps from 5
        // back to 0 to stay inside this array.
        font_list[1] = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");
        font_list[2] = Typeface.createFromAsset(getAssets(), "fonts/dot_matrix.ttf");
        font_list[3] = Typeface.createFromAsset(getAssets(), "fonts/indented.ttf");
        font_list[4] = Typeface.createFromAsset(getAssets(), "fonts/curvy_filled.ttf");
        font_list[5] = Typeface.createFromAsset(getAssets(), "fonts/curvy_hollow.ttf");

        // hide the setup panel
        card_setup.setVisibility(View.GONE);

        // premium purchase data
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_MISC_GROUP), 0);
        // The cached purchase flag lets startup decide on premium features before any billing
        // result arrives.
        mIsPremium = prefs.getBoolean(getString(R.string.PREF_MISC_PREMIUM_PURCHASED), false);
        Log.d(TAG, (mIsPremium ? "startup: IAB item purchased" : "startup: IAB item not purchased"));

        // Billing is only contacted when the cache says not premium. A confirmed premium install
        // never queries again.
        if (!mIsPremium) {
            setupBilling();
        }

        // on starting a new activity and we may have focus in a text field
        resetFocus();

        // open the database
        db = new KeepScoreDB(this);

        // set a monospaced font for the score history view
        int histFontSize = 12;
        // A monospaced font is needed because getHistoryStr pads team names and totals with spaces
        // to form columns.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");
        txt_history.setTypeface(tf);
        txt_history.setTextSize(histFontSize);

        // add the score button labels
        btn_hd1.setText(" - ");
        // Only the labels are set here. changeSport decides which of these buttons are visible for
        // the chosen sport.
        btn_hu1.setText(" + ");
        btn_hu2.setText("+2");
        btn_hu3.setText("+3");
        btn_hu4.setText("+4");
        btn_hu5.setText("+5");
        btn_hu6.setText("+6");
        btn_hu10.setText("+10");
        btn_ad1.setText(" - ");
        btn_au1.setText(" + ");
        btn_au2.setText("+2");
        btn_au3.setText("+3");
        btn_au4.setText("+4");
        btn_au5.setText("+5");
        btn_au6.setText("+6");
        btn_au10.setText("+10");

        // compare the last used version with the current one
        prefs = getSharedPreferences(getString(R.string.PREF_LAST_GROUP), 0);
        String last_version = prefs.getString(getString(R.string.PREF_LAST_VERSION), "");
        last_version.equals(getVersionStr());

        // Arrange the widgets on the main view depending upon the display and screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height greater than width is treated as portrait; anything else, including a square
        // screen, uses the landscape arrangement.
        int viewHeight = metrics.heightPixels;
        int viewWidth = metrics.widthPixels;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //the multiplier used for converting pixels <=> DIP
        float scaleFactor = metrics.density;

        // Resize the graph view
        RelativeLayout.LayoutParams paramsGraph = (RelativeLayout.LayoutParams) card_graph.getLayoutParams();
        // Adjust the graph card height and width
        if (viewHeight > viewWidth) {
            // In portrait the graph spans the screen minus its side margins, with a 2:1 shape. For
            // example, 1080 px wide with 16 px margins gives 1048 by 524.
            paramsGraph.width=viewWidth-paramsGraph.leftMargin-paramsGraph.rightMargin;
            paramsGraph.height = paramsGraph.width / 2;
            PORT_LAYOUT = true;
        } else {
            // In landscape the graph takes 40% of the width, again 2:1. For example, 2400 px wide
            // gives 960 by 480.
            paramsGraph.width= (int)(viewWidth / 2.5);
            paramsGraph.height = paramsGraph.width / 2;
            PORT_LAYOUT = false;
        }

        // show/hide cards
        card_premium.setVisibility(((PORT_LAYOUT && !mIsPremium) ? View.VISIBLE : View.GONE));
        // Landscape keeps only the header, score and setup areas; every other card is hidden here
        // and again in changeSport.
        card_game.setVisibility((PORT_LAYOUT ? View.VISIBLE : View.GONE));
        card_time.setVisibility((PORT_LAYOUT ? View.VISIBLE : View.GONE));
        card_loc.setVisibility((PORT_LAYOUT ? View.VISIBLE : View.GONE));
        card_notes.setVisibility((PORT_LAYOUT ? View.VISIBLE : View.GONE));
        card_hist.setVisibility((PORT_LAYOUT ? View.VISIBLE : View.GONE));
        card_graph.setVisibility((PORT_LAYOUT ? View.VISIBLE : View.GONE));

        // finalize the view params
        card_graph.setLayoutParams(paramsGraph);

        // reload the current theme
        getThemeSettings();

        // Load the sport preference setting -- this will set the layout properly
        // we don't use the value here but we check it just so we get the proper layout initially
        changeSport(false);

        // Each tap adds one marker and wraps after the limit: 0, 1, 2, 3, 0 normally, or 0, 1, 2,
        // 0 in volleyball.
        timeout_view_H.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                int numTO = 3;
                if (sport == SPORT_VOLLEYBALL) { numTO = 2; }
                to_home = (to_home < numTO ? to_home+1 : 0);
                updateHomeTimeouts();
            }
        });

        timeout_view_A.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                int numTO = 3;
                if (sport == SPORT_VOLLEYBALL) { numTO = 2; }
                to_away = (to_away < numTO ? to_away+1 : 0);
                updateAwayTimeouts();
            }
        });

        // Create a list of functions for handling each of the menu bar buttons
        hdr_new.setOnClickListener(new View.OnClickListener() {
            // Only asks for confirmation; the game is cleared in resetGame when the user chooses
            // Yes.
            public void onClick(View view) {
                resetFocus();
                askNewGame();
            }
        });

        // Undo pops the newest event and subtracts its points from the running total of team 1
        // (home) or team 2 (away). For tennis and volleyball those totals are rebuilt by
        // updateScore anyway.
        hdr_undo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                if (score_list.size()>0) {
                    int t = ScoreUtl.get_team(score_list.get(score_list.size()-1));
                    int p = ScoreUtl.get_points(score_list.get(score_list.size()-1));
                    score_list.remove(score_list.size()-1);

                    if (1==t) {
                        score_home-=p;
                    } else if (2==t) {
                        score_away-=p;
                    }

                    // if we're looking at game 3 of a match, manually decrement the game counter since it can pause after a
                    // set ends and have no other way to reset back into the 2nd set.
                    if ((sport == SPORT_TENNIS) && (cur_set == MAX_SETS)) { cur_set--; }
                    if ((sport == SPORT_VOLLEYBALL) && (cur_set == MAX_SETS)) { cur_set--; }

                    // updateScore only recounts tennis and volleyball sets while cur_set is below
                    // MAX_SETS, which is why the finished-match case lowers cur_set first.
                    updateScore();

                }
            } });

        // askShareType decides between a score-only share and one with history, depending on
        // premium.
        hdr_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                askShareType();
            } });

        // Toggles the inline setup card; the full preferences screen is opened from its More
        // button.
        hdr_pref.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                card_setup.setVisibility((card_setup.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
            } });

        hdr_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                showHelpPopup();
            } });

        ///////////////////
        // setup view actions
        ///////////////////

        setup_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                // The Prefs screen learns the premium state through this extra. Its reply arrives
                // in onActivityResult under ACT_CODE_PREFS.
                Intent i = new Intent(view.getContext(), Prefs.class);
                // tell Prefs whether the premium features are purchased
                i.putExtra("premiumPurchased", mIsPremium);
                startActivityForResult(i, ACT_CODE_PREFS);
            } });

        // Each step adds 5 to the score size and 1 to the other text, then saves. For example,
        // 80/18 becomes 85/19, and the down button reverses it.
        setup_size_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resizeFonts(1);
                saveThemeData();
            } });

        setup_size_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resizeFonts(-1);
                saveThemeData();
            } });

        // Restores both default sizes; resizeFonts(0) then applies them without adding a step.
        setup_size_reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                theme_font_size_score = DEFAULT_THEME_FONT_SIZE_SCORE;
                theme_font_size_other = DEFAULT_THEME_FONT_SIZE_OTHER;
                resizeFonts(0);
                saveThemeData();
            } });
        setup_back_color.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mIsPremium) {
                    // Cycles the background 1, 2, 3, 4, 1 and redraws the theme. Without premium
                    // only a message is shown and nothing changes.
                    theme_bk_color = (theme_bk_color == THEME_BKCOLOR_WHITE ? THEME_BKCOLOR_BLACK : theme_bk_color + 1);
                    UpdateTheme();
                    saveThemeData();
                } else {
                    messageDialog("Changing the background color requires purchasing the Premium Features upgrade.");
                }
            } });
        setup_score_color.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mIsPremium) {
                    // Cycles the score color through 1 to 7 and back to 1, the range UpdateTheme
                    // indexes its name array with.
                    theme_score_color = (theme_score_color == THEME_COLOR_LTGRAY ? THEME_COLOR_ORANGE : theme_score_color + 1);
                    UpdateTheme();
                    saveThemeData();
                } else {
                    messageDialog("Changing the text color requires purchasing the Premium Features upgrade.");
                }
            } });
        setup_font_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mIsPremium) {
                    // Cycles the font 0 to 5 and back to 0, matching the six entries of font_list.
                    theme_font_type = (theme_font_type == 5 ? 0 : theme_font_type + 1);
                    UpdateTheme();
                    saveThemeData();
                } else {
                    messageDialog("Changing the font type requires purchasing the Premium Features upgrade.");
                }
            } });

        ////////////////////
        // premium tab view actions
        ////////////////////
        txt_premium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hides the premium note for this session only. onCreate and updateUi show it
                // again while premium is not owned.
                card_premium.setVisibility(View.GONE);
            } });

        ///////////////////
        // graph view actions
        ///////////////////
        drawView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                // Tapping the graph lets GraphView switch its own info display.
                drawView.ToggleInfoDisplay();
            } });

        ///////////////////
        // h/a score actions
        ///////////////////
        new_home_score.setOnClickListener(new View.OnClickListener() {
            // Tapping the big score adds one point, the only way to score in tennis, where every
            // score button is hidden.
            public void onClick(View view) {
                incHomeScore(1);
                resetFocus();
            }
        });
        // Minus buttons go through warnDecScore, which may confirm before decrementing.
        btn_hd1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                warnDecScore(ScoreUtl.TEAM_A);
                resetFocus();
            }
        });
        btn_hu1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(1);
                resetFocus();
            }
        });
        btn_hu2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(2);
                resetFocus();
            }
        });
        btn_hu3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(3);
                resetFocus();
            }
        });
        btn_hu4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(4);
                resetFocus();
            }
        });
        btn_hu5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(5);
                resetFocus();
            }
        });
        btn_hu6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(6);
                resetFocus();
            }
        });
        btn_hu10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incHomeScore(10);
                resetFocus();
            }
        });

        new_away_score.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(1);
                resetFocus();
            } });
        btn_ad1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                warnDecScore(ScoreUtl.TEAM_B);
                resetFocus();
            } });
        btn_au1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(1);
                resetFocus();
            } });
        btn_au2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(2);
                resetFocus();
            } });
        btn_au3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(3);
                resetFocus();
            } });
        btn_au4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(4);
                resetFocus();
            } });
        btn_au5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(5);
                resetFocus();
            } });
        btn_au6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(6);
                resetFocus();
            } });
        btn_au10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                incAwayScore(10);
                resetFocus();
            } });

        ////////////////////////////
        // period text field actions
        ////////////////////////////
        txt_period.setOnClickListener(new View.OnClickListener() {
            // A tap advances the period with wrap-around, and a long press moves it back.
            public void onClick(View view) {
                incPeriod();
                resetFocus();
            }
        });

        ///////////////////////////////
        // misc action listeners for various items
        ///////////////////////////////
        card_loc.setOnClickListener(new View.OnClickListener() {
            // The location text is edited by id, so the dialog writes the result back into
            // location_text.
            public void onClick(View view) {
                resetFocus();
                int id = location_text.getId();
                editLabel(id, INPUT_TYPE_LOC);
            }
        });

        // The tapped view's own id is passed on, so the same dialog can edit either team name.
        home_team_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                int id = view.getId();
                editLabel(id, INPUT_TYPE_NAME);
            }
        });

        away_team_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetFocus();
                int id = view.getId();
                editLabel(id, INPUT_TYPE_NAME);
            }
        });

        // A long press on a score is the same as the minus button, including the warning dialog.
        new_home_score.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                resetFocus();
                warnDecScore(ScoreUtl.TEAM_A);
                return(true);
            } });

        new_away_score.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                resetFocus();
                warnDecScore(ScoreUtl.TEAM_B);
                return(true);
            } });

        // A long press steps the period back, never below 1.
        txt_period.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                resetFocus();
                decPeriod();
                return(true);
            } });

        ////////////////////////
        // setup stopwatch
        ////////////////////////

        // action listeners for the stopwatch

        txt_clock.setOnClickListener(new View.OnClickListener() {
            // A tap flashes the clock text, then starts, pauses or resumes the clock depending on
            // timer_running and timer_paused.
            public void onClick(View view) {
                resetFocus();

                // briefly change the text color to indicate user interaction
                if (!sw_delay_timer_running) {
                    // The current color is kept so sw_delay_timer can put it back after 500 ms.
                    last_sw_color = txt_clock.getCurrentTextColor();
                    txt_clock.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE);
                    sw_delay_timer.start();
                    sw_delay_timer_running = true;
                }

                if (timer_running) {
                    if (timer_paused) {

                        // Resuming rebases startTime so the clock continues from elapsedTime. For
                        // example, paused counting up at 65,000 ms gives startTime = now - 65,000;
                        // paused counting down with 30,000 ms left gives startTime = now + 30,000.
                        if (countDown) {
                            // we're running backwards
                            startTime = System.currentTimeMillis() + elapsedTime;
                        } else {
                            // we're running forwards
                            startTime = System.currentTimeMillis() - elapsedTime;
                        }

                        timer_running = true;
                        timer_paused = false;
                        // Removing pending callbacks first keeps only one chain of startTimer runs
                        // alive, so the clock is not updated twice per tick.
                        mHandler.removeCallbacks(startTimer);
                        mHandler.postDelayed(startTimer, 0);
                    } else {
                        pauseTimer();
                    }
                } else {

                    // if we're counting down, set up the start time relative to the initial countdown value,
                    // otherwise use current time as the start
                    if (countDown) {
                        // A fresh countdown ends timerVal seconds from now. For example, 300
                        // seconds gives an end time of now + 300,000 ms.
                        startTime = System.currentTimeMillis() + timerVal*1000;
                    } else {
                        startTime = System.currentTimeMillis();
                    }

                    timer_running = true;
                    timer_paused = false;
                    mHandler.removeCallbacks(startTimer);
                    mHandler.postDelayed(startTimer, 0);
                }
            }
        });

        // The reset dialog is only offered while paused. A reset clock also counts as paused, so
        // it can still be set to a starting value.
        txt_clock.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (timer_paused) { chooseClockReset(); }
                resetFocus();
                return(true);
            } });

        ////////////////////////
        // setup delay timers
        ///////////////////////

        // allocate the delay timers

        tennis_delay_timer = new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {
                // nothing to do
            }
            // After one second the set cell colors are redrawn, removing the highlight put on the
            // cell of the game or set just won.
            public void onFinish() {
                updateTennisSetColors();
            }
        };

        // Half-second timer that ends the tap flash on the stopwatch.
        sw_delay_timer = new CountDownTimer(500, 250) {
            public void onTick(long millisUntilFinished) {
                // nothing to do
            }
            public void onFinish() {
                updateStopwatchColors();
                sw_delay_timer_running = false;
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Start of main flow methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        // The game is saved before the clock is paused, so a clock that was running is stored as
        // running. restoreGame then adds the time spent away instead of treating the clock as
        // stopped.
        saveGameData();
        if (timer_running && !timer_paused) { pauseTimer(); }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The game is rebuilt from preferences on every resume, including the first start right
        // after onCreate.
        restoreGame();
        resetFocus();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "MainActivity onDestroy");
    }

    // some helper functions

    private void hideWhatsNewItem(View view, int labelID, int textID) {
        TextView lbl = (TextView) view.findViewById(labelID);
        lbl.setText("");
        lbl.setVisibility(android.view.View.GONE);
        TextView txt = (TextView) view.findViewById(textID);
        txt.setText("");
        txt.setVisibility(android.view.View.GONE);
    }

    private void showWhatsNewItem(View view, int labelID, int textID, String labelStr, String textStr) {
        TextView lbl = (TextView) view.findViewById(labelID);
        lbl.setText(labelStr);
        TextView txt = (TextView) view.findViewById(textID);
        txt.setText(textStr);
    }

    ///////////////////////////////////////////////////////////////////////
    // When Button on screen is pressed, this displays a popup window
    // which allows you to change the label text.
    ///////////////////////////////////////////////////////////////////////
    public void editLabel(final int id, final int input_type) {

        // Shows a dialog prefilled with the text of the TextView with this id, plus a list of
        // earlier names or locations from the database. On Save it writes the text back, refreshes
        // the graph and history labels, and records the value in the database.
        String addlg_title = "Edit Item";

        TextView tv = (TextView) findViewById(id);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The dialog layout is inflated against R.id.layout_root, but its views are read through
        // dialog_view.
        final View dialog_view = inflater.inflate(R.layout.edit_label,(ViewGroup) findViewById(R.id.layout_root));

        final EditText input = (EditText) dialog_view.findViewById(R.id.editText1);
        input.setText(tv.getText());

        // add in the autocomplete list
        ListView list_view = (ListView) dialog_view.findViewById(R.id.listView1);
        ArrayList<String> items_list =  new ArrayList<String>();

        // The cursor is chosen by input type. Column 1 of each row holds the text shown in the
        // suggestion list.
        if (INPUT_TYPE_NAME==input_type) {
            cx = db.get_all_teams();
            addlg_title = "Edit Name";
        } else if (INPUT_TYPE_LOC==input_type) {
            cx = db.get_all_locations();
            addlg_title = "Edit Location";
        }

        // moveToFirst is false for an empty result, so no earlier entries simply means an empty
        // suggestion list.
        if (cx.moveToFirst()) {
            do {
                int id_num = cx.getInt(0);
                items_list.add(cx.getString(1));
            } while (cx.moveToNext());
        }

        // The cursor is closed after its rows are copied, so the adapter holds plain strings
        // rather than a live cursor.
        if (cx != null && !cx.isClosed()) {
            cx.close();
        }

        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, items_list);
        list_view.setAdapter(adapter);

        // listener handler for user clicking item on the list: populate the text field
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Picking a suggestion only fills the edit box; nothing is stored until Save is
                // pressed.
                String  itemValue    = a.getItemAtPosition(position).toString();
                input.setText(itemValue);
            }
        });

        // show the dialog to edit the item
        new AlertDialog.Builder(this)
                .setTitle(addlg_title)
                .setView(dialog_view)
                .setCancelable(true)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Whatever is typed, even an empty string, replaces the label and is also
                        // passed to the database.
                        String val = input.getText().toString();
                        TextView tv = (TextView) findViewById(id);
                        tv.setText(val);
                        // refresh the graph labels
                        drawView.SetTeamNames(home_team_name.getText().toString(), away_team_name.getText().toString());
                        // History rows include team names, so they are rebuilt after a rename.
                        showScoreHistory();
                        // add items to the list of teams
                        if (INPUT_TYPE_NAME==input_type) { db.add_team(val); }
                        else if (INPUT_TYPE_LOC==input_type) { db.add_location(val); }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
    /////////////////////////////////////////////////////
    // When the Clock button on screen is pressed, this displays a popup window
    // which allows you to change the text on the clock.
    /////////////////////////////////////////////////////

    public void chooseClockReset() {

        // In countdown mode the default shown is the configured timer value; in forward mode it is
        // 00:00. For example, 125 seconds is shown as "02:05".
        int curSecs = 0;
        if (countDown) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String s = prefs.getString(getString(R.string.PREF_KEY_TIMER_NUM), "20");
            curSecs = PrefTime.getInt(s);
        }

        final EditText input = new EditText(this);
        input.setText(String.format("%02d:%02d", curSecs/60, curSecs%60));
        String msg = String.format("Default value is %02d:%02d (min:sec)", curSecs/60, curSecs%60);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Set time")
                .setMessage(msg)
                .setCancelable(true)
                .setView(input)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String val = input.getText().toString();
                        // The typed text goes through the same PrefTime.getInt parser as the timer
                        // preference, and the result is used as seconds.
                        int intVal = PrefTime.getInt(val);
                        if (countDown) {
                            // In countdown mode the new value becomes the start value, and
                            // resetTimer redraws the clock stopped at that value.
                            timerVal = intVal;
                            resetTimer();
                        } else {
                            // In forward mode 0 resets the clock. Any other value sets the elapsed
                            // time without starting the clock; it counts as started and paused, so
                            // the next tap carries on from that value.
                            if (intVal == 0) {
                                resetTimer();
                            } else {
                                // For example, 90 seconds gives elapsedTime 90,000 and startTime
                                // 90,000 ms in the past; pauseTimer marks the clock running and
                                // paused, and updateTimer shows "01:30".
                                elapsedTime = intVal*1000;
                                startTime = System.currentTimeMillis() - elapsedTime;
                                pauseTimer();
                                updateTimer(elapsedTime);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void askNewGame() {
        // The user must confirm; only the Yes button calls resetGame.
        String msg = String.format("All data from the current game will be lost.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog Message
        builder
                .setMessage(msg)
                .setTitle("Start a new game?")
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                resetGame();
                            } })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            } });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void askShareType() {
        // non-premium, just share basic score
        if (!mIsPremium) { shareGame(false); return; }
        // Premium users choose between the plain score and the score with notes and history; the
        // two buttons call shareGame with false or true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the Alert Dialog Message
        builder
                .setTitle("What do you want to share?")
                .setCancelable(true)
                .setPositiveButton("Only Score",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                shareGame(false);
                            } })
                .setNegativeButton("Score plus history",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                shareGame(true);
                            } });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void warnDecScore(final int team) {
        // When the warning has been turned off, the decrement happens at once without a dialog.
        if (hideDecScoreWarning()) {
            // warning for this event is disabled, just go ahead and do it
            if (team == ScoreUtl.TEAM_A) { decHomeScore(); } else { decAwayScore(); }
            return;
        }
        // Both buttons decrement; "Don't show again" also stores the flag. Cancelling the dialog
        // leaves the score unchanged.
        String msg = String.format("Using -1 can do weird things to the score history. You really should use the undo button instead.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the Alert Dialog Message
        builder
                .setTitle("Warning!")
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (team == ScoreUtl.TEAM_A) { decHomeScore(); } else { decAwayScore(); }
                            } })
                .setNegativeButton("Don't show again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                if (team == ScoreUtl.TEAM_A) { decHomeScore(); } else { decAwayScore(); }
                                // Storing the flag makes hideDecScoreWarning return true from now
                                // on.
                                dismissDecScoreWarning();
                            } });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // did the user turn off this individual warning dialog?
    private boolean hideDecScoreWarning() {
        // Any nonzero stored value means the user chose not to see the warning again; 0 or no
        // entry shows it.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_LAST_GROUP), 0);
        return (prefs.getInt(getString(R.string.PREF_LAST_WARNDEC), 0) != 0);
    }

    // disables this individual warning dialog
    private void dismissDecScoreWarning() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_LAST_GROUP), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.PREF_LAST_WARNDEC), 1);
        // commit writes synchronously, so the flag is stored before the next tap can read it.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the Prefs screen returns. It may unlock premium, then closes the setup card
        // and reapplies every preference.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACT_CODE_PREFS) {
            if (!mIsPremium) {
                // Only read while premium is not yet owned, so this path can turn premium on but
                // never off.
                mIsPremium = data.getExtras().getBoolean("premium");
                if (mIsPremium) {
                    // if the purchase is successful, then actually release the premium content
                    Log.i(TAG, "IAB premium content purchased!");
                    // Unlocking hides the premium note through updateUi.
                    updateUi();
                }
            }
            card_setup.setVisibility(View.GONE);
            // Passing true lets changeSport set pref_stop_timer when the countdown settings
            // changed. The following onResume then resets the clock in restoreGame.
            changeSport(true);
        }
    }

    ////////////////////////////////////////////////////
    // help popup methods
    public void showHelpPopup() {
        // set up the dimensions of the popup window
        DisplayMetrics metrics = new DisplayMetrics();
        // The popup covers the full screen size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int popup_width = metrics.widthPixels;
        int popup_height = metrics.heightPixels;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View help_layout = inflater.inflate(R.layout.help, null, false);

        // A focusable popup takes touch and key input until dismissed; tapping the image dismisses
        // it.
        final PopupWindow pw = new PopupWindow(help_layout, popup_width, popup_height, true);

        ImageView img = (ImageView) help_layout.findViewById(R.id.imgHelp);
        // A separate help image is used for each orientation, chosen by PORT_LAYOUT.
        if (PORT_LAYOUT) { img.setImageResource(R.drawable.help_p); }
        else { img.setImageResource(R.drawable.help_l); }

        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        pw.showAtLocation((View) findViewById(R.id.viewMain), Gravity.CENTER, 0, 0);
    }

    ////////////////////////////////////////////////////
    // score handlers

    public void incHomeScore(int amt) {
        // The event is stamped with the 1-based set number for tennis and volleyball, otherwise
        // with the period. The time stamp is elapsedTime in seconds whenever the clock is running
        // or paused. In countdown mode that is the time remaining; it is 0 after a reset.
        int p = (sport == SPORT_TENNIS || sport == SPORT_VOLLEYBALL ? cur_set+1 : period);
        int t = (int) (timer_running ? elapsedTime/1000 : 0);
        // Once the third set is finished (cur_set == MAX_SETS) score taps are ignored until undo
        // or a new game.
        if ((sport == SPORT_TENNIS) && (cur_set == MAX_SETS)) { return; }
        if ((sport == SPORT_VOLLEYBALL) && (cur_set == MAX_SETS)) { return; }
        // An increment that would pass the cap is dropped whole. For example, 98 + 2 = 100 > 99 is
        // ignored, while 98 + 1 is accepted.
        if ((sport != SPORT_TENNIS) && (sport != SPORT_VOLLEYBALL) && (score_home + amt > max_score)) { return; }
        // Team 1 marks a home event. For tennis and volleyball only this event matters, because
        // updateScore recomputes score_home from the list.
        score_list.add(new Integer(ScoreUtl.vals2int(1, 0, amt, p, t)));
        if ((sport != SPORT_TENNIS) && (sport != SPORT_VOLLEYBALL)) { score_home+=amt; }
        updateScore();
    }

    public void incAwayScore(int amt) {
        // Away twin of incHomeScore, recording team 2.
        int p = (sport == SPORT_TENNIS || sport == SPORT_VOLLEYBALL ? cur_set+1 : period);
        int t = (int) (timer_running ? elapsedTime/1000 : 0);
        if ((sport == SPORT_TENNIS) && (cur_set == MAX_SETS)) { return; }
        if ((sport == SPORT_VOLLEYBALL) && (cur_set == MAX_SETS)) { return; }
        if ((sport != SPORT_TENNIS) && (sport != SPORT_VOLLEYBALL) && (score_away + amt > max_score)) { return; }
        score_list.add(new Integer(ScoreUtl.vals2int(2, 0, amt, p, t)));
        if ((sport != SPORT_TENNIS) && (sport != SPORT_VOLLEYBALL)) { score_away+=amt; }
        updateScore();
    }

    ////////////////////////////////////////////////////
    // methods for changing the period; incrementing loops back to 1 if
    // you try to go past the maximum.

    public void incPeriod() {
        // The period wraps to 1 after the last one. For example, with max_period 4: 3 → 4 → 1.
        // With max_period 0 (tennis, volleyball) every tap sets 1, but the field is hidden then.
        if (period < max_period) {
            period++;
        } else {
            period=1;
        }
        updatePeriod();
    }

    public void decHomeScore() {
        // Scans from the newest event back to the latest home event and takes one point off it. A
        // 1-point event is removed; for example, a +3 event becomes +2. Nothing happens when the
        // home total is 0 or the list is empty.
        if ((score_home>0) && (score_list.size() > 0)) {

            for (int c=1; c<=score_list.size(); c++) {
                int i = score_list.size()-c;
                int t = ScoreUtl.get_team(score_list.get(i));
                int p = ScoreUtl.get_points(score_list.get(i));

                // look for the last home team entry; decrement it, and then break out of the loop
                if (1 == t) {
                    if (p == 1) {
                        score_list.remove(i);
                    } else {
                        score_list.set(i,ScoreUtl.update_points(score_list.get(i), -1));
                    }

                    score_home--;
                    break;
                }
            }
        }
        // updateScore runs even when nothing was removed, so the display always matches the list.
        updateScore();
    }

    public void decAwayScore() {
        if ((score_away>0) && (score_list.size() > 0)) {

            for (int c=1; c<=score_list.size(); c++) {
                int i = score_list.size()-c;
                int t = ScoreUtl.get_team(score_list.get(i));
                int p = ScoreUtl.get_points(score_list.get(i));

                // look for the last away team entry; decrement it, and then break out of the loop
                if (2 == t) {
                    if (p == 1) {
                        score_list.remove(i);
                    } else {
                        score_list.set(i,ScoreUtl.update_points(score_list.get(i), -1));
                    }

                    score_away--;
                    break;
                }
            }
        }
        updateScore();
    }

    public void decPeriod() {
        // The period never goes below 1.
        if (period > 1) { period--; }
        updatePeriod();
    }

    public void updateHomeTimeouts() {
        // With n timeouts used, the first n of the three markers are visible. INVISIBLE rather
        // than GONE keeps the row layout fixed.
        timeout_H1.setVisibility((to_home > 0) ? View.VISIBLE : View.INVISIBLE);
        timeout_H2.setVisibility((to_home > 1) ? View.VISIBLE : View.INVISIBLE);
        timeout_H3.setVisibility((to_home > 2) ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateAwayTimeouts() {
        timeout_A1.setVisibility((to_away > 0) ? View.VISIBLE : View.INVISIBLE);
        timeout_A2.setVisibility((to_away > 1) ? View.VISIBLE : View.INVISIBLE);
        timeout_A3.setVisibility((to_away > 2) ? View.VISIBLE : View.INVISIBLE);
    }

    public void showScoreHistory() {
        // Does nothing while the history card is turned off in preferences.
        if ( !showHistory) { return; }
        String hist_txt = getHistoryStr(false);
        txt_history.setText(hist_txt);
    }

    // returns the text for the score notes
    private String getNotesStr(boolean is_html) {
        // Returns "" when notes are turned off or empty. The HTML variant turns each newline into
        // a <br>.
        if (!showNotes) { return(""); }

        String note_txt = edit_notes.getText().toString();
        String notes_title = "";
        String html_title = "";

        if (!note_txt.isEmpty()) {
            notes_title += "Game Notes:\n" + note_txt;
            html_title += "<h3>Game Notes</h3><p>";
            html_title += note_txt.replace("\n", "\n<br>");
            html_title += "</p><br>";
        }
        return(is_html ? html_title : notes_title);
    }

    // returns the text for the score history table
    // if "is_html" is set, the string contains special html markup
    private String getHistoryStr(boolean is_html) {
        // Builds the plain-text and HTML history side by side, newest event first. Running totals
        // start at the current score and are rolled back after each row, so every row shows the
        // score right after its event. For example, home +3 then away +2 gives rows "away +2
        // (3-2)" then "home +3 (3-0)".
        String hist_txt = "";
        String hist_txt_html = "";

        // create the score table's headers
        if (sport == SPORT_GENERIC || sport == SPORT_BASKETBALL ||
                sport == SPORT_FOOTBALL || sport == SPORT_FLAG_FOOTBALL ||
                sport == SPORT_RUGBY_LEAGUE || sport == SPORT_RUGBY_UNION) {
            hist_txt_html += "\n<table id=\"table_main\"><tr><td id=\"td_title\">Period</td><td id=\"td_title\">Time</td><td id=\"td_title\">Team</td><td id=\"td_title\">Score</td><td id=\"td_title\">Total</td></tr>";
        } else if (sport == SPORT_TENNIS || sport == SPORT_VOLLEYBALL) {
            // Tennis and volleyball tables have no total column, matching the rows below, which
            // skip the running total for them.
            hist_txt_html += "\n<table id=\"table_main\"><tr><td id=\"td_title\">Set</td><td id=\"td_title\">Time</td><td id=\"td_title\"></td><td id=\"td_title\"></td></tr>";
        } else { // baseball, hockey, soccer
            hist_txt_html += "\n<table id=\"table_main\"><tr><td id=\"td_title\">Period</td><td id=\"td_title\">Time</td><td id=\"td_title\"></td><td id=\"td_title\"></td><td id=\"td_title\">Total</td></tr>";
        }

        String ht = home_team_name.getText().toString();
        String at = away_team_name.getText().toString();
        int total_score_h = score_home;
        int total_score_a = score_away;

        // iterate through the scores, starting with the most recent one
        for (int z = 1; z<=score_list.size(); z++) {
            // Walks the list backwards so the latest event is printed first.
            int i = score_list.size()-z;
            Integer val = score_list.get(i);
            hist_txt_html += "\n<tr>";
            int team = ScoreUtl.get_team(val);
            int pts = ScoreUtl.get_points(val);
            int per = ScoreUtl.get_period(val);
            int sec = ScoreUtl.get_seconds(val);
            // Period right-aligned in two characters, e.g. " 2".
            String per_s = String.format("%2d", per);
            hist_txt += per_s;
            hist_txt_html += "<td>" + per_s.trim() + "</td>";
            // A stamp of 0 seconds, recorded while the clock was reset, prints as "----".
            // Otherwise it prints as minutes:seconds, e.g. 125 → " 2:05".
            String sec_s = ( sec == 0 ? " ----" : String.format("%2d:%02d", sec/60, sec%60));
            hist_txt += " " + sec_s + " ";
            hist_txt_html += "<td>" + sec_s.trim() + "</td>";
            if (sport == SPORT_GENERIC || sport == SPORT_BASKETBALL || sport == SPORT_FOOTBALL ||
                    sport == SPORT_FLAG_FOOTBALL || sport == SPORT_RUGBY_LEAGUE || sport == SPORT_RUGBY_UNION) {
                // add the team name, and the number of points for the event
                String x = String.format("%12.10s", (2 == team ? at : ht));      // use first 10 team chars
                // "%12.10s" keeps at most 10 characters, right-aligned in 12. For example,
                // "Wildcats United" becomes "  Wildcats U".
                hist_txt += x;
                hist_txt_html += "<td>" + x.trim() + "</td>";
                x = "  + " + String.format("%2d", pts);
                hist_txt += x;
                hist_txt_html += "<td>" + x.trim() + "</td>";
                // Formatting an empty string with %1s yields one space before the "(home-away)"
                // totals.
                x = String.format("%1s(%d-%d)", "", total_score_h, total_score_a);
                hist_txt += x;
                hist_txt_html += "<td>" + x.trim() + "</td>";
            } else {    // baseball, hockey, soccer, tennis, volleyball
                // print the team name on the left or right side
                if (1 == team) {
                    // Home rows put the name in a 10-wide column at the left; away rows below use
                    // a 20-wide field, so their names sit further right.
                    String x = String.format("%10.8s", ht);      // use first 8 team chars
                    hist_txt += x;
                    hist_txt_html += "<td>" + x.trim() + "</td>";
                    hist_txt_html += "<td></td>";
                    // tennis and volleyball don't show the running total
                    if (sport != SPORT_TENNIS && sport != SPORT_VOLLEYBALL) {
                        // Eleven spaces after the 10-wide home name reach offset 21, the same
                        // place where the 20-wide away name plus one space ends. The totals
                        // therefore line up for both teams.
                        x = String.format("%11s(%d-%d)", "", total_score_h, total_score_a);
                        hist_txt += x;
                        hist_txt_html += "<td>" + x.trim() + "</td>";
                    }
                } else {
                    String x = String.format("%20.8s", at);      // use first 8 team chars
                    hist_txt += x;
                    hist_txt_html += "<td></td>";
                    hist_txt_html += "<td>" + x.trim() + "</td>";
                    if (sport != SPORT_TENNIS && sport != SPORT_VOLLEYBALL) {
                        x = String.format("%1s(%d-%d)", "", total_score_h, total_score_a);
                        hist_txt += x;
                        hist_txt_html += "<td>" + x.trim() + "</td>";
                    }
                }
            }

            hist_txt += "\n";
            hist_txt_html += "</tr>";

            // Rolls the totals back by this event so the next, older row shows the score before
            // it.
            if (2 == team) {
                total_score_a-=pts;
            } else {
                total_score_h-=pts;
            }
        }

        // Only the HTML form closes its table; the plain form is already complete.
        if (is_html) {
            hist_txt_html += "\n</table>";
            return(hist_txt_html);
        } else {
            return(hist_txt);
        }
    }

    // call when score updated
    public void updateScore() {

        // Builds one margin per event, home total minus away total after that event. For example,
        // events home +2, away +3, home +1 give margins 2, -1, 0 for the graph.
        ArrayList<Integer> margins = new ArrayList<Integer>();
        margins.clear();
        int diff = 0;
        int t_home = 0;
        int t_away = 0;

        // Calculate what the margins are for the draw score view
        Iterator itr = score_list.iterator();
        while (itr.hasNext()) {
            Object i = itr.next();
            if (1 == ScoreUtl.get_team((Integer) i)) {
                t_home+=ScoreUtl.get_points((Integer) i);
            } else if (2 == ScoreUtl.get_team((Integer) i)) {
                t_away+=ScoreUtl.get_points((Integer) i);
            }
            diff = t_home - t_away;
            margins.add(new Integer(diff));
        }

        // Calculate the set counters for the tennis games

        if ((sport == SPORT_TENNIS) && (cur_set < MAX_SETS)) {

            // Tennis replays every event from zero each time, counting each event as one point
            // whatever its points field holds.
            score_home = 0;
            score_away = 0;

            // The set in progress before this update is kept so the cell of a game or set just won
            // can be highlighted even after cur_set moves on.
            prev_cur_set = cur_set;
            cur_set = 0;

            boolean is_tiebreak = false;
            int[] set_score_h = { 0, 0, 0 };
            int[] set_score_a = { 0, 0, 0 };

            // save the last team that scored a point for highlighting purposes
            int last_team_scored = 0;
            // The newest event's team decides whether the home or away cell is highlighted.
            if (score_list.size() > 0) {
                last_team_scored = ScoreUtl.get_team(score_list.get(score_list.size()-1));
            }

            // loop through the score and track who is winning each set
            int ldiff = 0;
            for (Integer i : score_list) {

                // current set is over, we are now in the tiebreak for the set:
                // (1) search for winner of tiebreak, (2) create new set, and return to normal play
                if (is_tiebreak) {

                    // In a tiebreak the first side to reach at least 7 points with a 2-point lead
                    // wins the set, counted as one more game. 7-5 ends it, 7-6 does not, 8-6 does.
                    if (1 == ScoreUtl.get_team(i)) {

                        score_home++;
                        ldiff = score_home - score_away;
                        if (score_home >= 7 && ldiff >= 2) {
                            set_score_h[cur_set]++;
                            is_tiebreak = false;
                            cur_set++;
                            score_home = 0;
                            score_away = 0;
                        }

                    } else if (2 == ScoreUtl.get_team(i)) {

                        score_away++;
                        ldiff = score_away - score_home;
                        if (score_away >=7 && ldiff >=2) {
                            set_score_a[cur_set]++;
                            is_tiebreak = false;
                            cur_set++;
                            score_home = 0;
                            score_away = 0;
                        }
                    }

                } else {
                    // A game is won at 4 or more points with a lead of 2; for example, 4-2 wins.
                    // After each game the point counts restart at 0.
                    if (1 == ScoreUtl.get_team(i)) {
                        score_home++;
                        ldiff = score_home - score_away;
                        if (score_home >= 4) {
                            if (ldiff >= 2) {
                                set_score_h[cur_set]++;
                                // At 6-6 in games a tiebreak begins. Otherwise a set ends at 6 or
                                // more games with a 2-game lead, such as 6-4 or 7-5. 6-5 keeps the
                                // set going.
                                if (set_score_h[cur_set] == 6 && set_score_a[cur_set] == 6) {
                                    is_tiebreak = true;
                                } else {
                                    if (set_score_h[cur_set] >= 6 && set_score_h[cur_set] - set_score_a[cur_set] >= 2) {
                                        cur_set++;
                                    }
                                }
                                score_home = 0;
                                score_away = 0;
                            } else {
                                // At 4-4 both counts drop to 3-3, so the counts never pass 4 and a
                                // 4 means advantage. For example, deuce 3-3, home 4-3 (Ad), away
                                // 4-4 → back to 3-3.
                                if (score_home == 4 && score_away == 4) {
                                    score_home--;
                                    score_away--;
                                }
                            }
                        }
                    } else if (2 == ScoreUtl.get_team(i)) {
                        score_away++;
                        ldiff = score_away - score_home;
                        if (score_away >= 4) {
                            if (ldiff >= 2) {
                                set_score_a[cur_set]++;
                                if (set_score_h[cur_set] == 6 && set_score_a[cur_set] == 6) {
                                    is_tiebreak = true;
                                } else {
                                    if (set_score_a[cur_set] >= 6 && set_score_a[cur_set] - set_score_h[cur_set] >= 2) {
                                        cur_set++;
                                    }
                                }
                                score_home = 0;
                                score_away = 0;
                            } else {
                                if (score_away == 4 && score_home == 4) {
                                    score_home--;
                                    score_away--;
                                }
                            }
                        }
                    }
                }
            }

            // if not tiebreak, display "pretty score" 0/15/30/40/Ad
            if (!is_tiebreak) {
                // Outside a tiebreak the counts 0-4 map to 0, 15, 30, 40 and 88, which is
                // displayed as "Ad". Tiebreak points are shown as plain numbers.
                switch (score_home) {
                    case 0: score_home = 0; break;
                    case 1: score_home = 15; break;
                    case 2: score_home = 30; break;
                    case 3: score_home = 40; break;
                    case 4: score_home = 88; break;     // shown as "Ad"
                    default: break;
                }

                switch (score_away) {
                    case 0: score_away = 0; break;
                    case 1: score_away = 15; break;
                    case 2: score_away = 30; break;
                    case 3: score_away = 40; break;
                    case 4: score_away= 88; break;
                    default: break;
                }
            }

            // update the fields that show the tennis game scores
            tennis_h1.setText(cur_set >= 0 ? Integer.toString(set_score_h[0]) : " ");
            // The first set column is always shown. Later columns appear once play reaches that
            // set, so the games of the set in progress are visible.
            tennis_h2.setText(cur_set >= 1 ? Integer.toString(set_score_h[1]) : " ");
            tennis_h3.setText(cur_set >= 2 ? Integer.toString(set_score_h[2]) : " ");
            tennis_a1.setText(cur_set >= 0 ? Integer.toString(set_score_a[0]) : " ");
            tennis_a2.setText(cur_set >= 1 ? Integer.toString(set_score_a[1]) : " ");
            tennis_a3.setText(cur_set >= 2 ? Integer.toString(set_score_a[2]) : " ");

            // Game totals add up all three sets.
            tennis_games_h = set_score_h[0] + set_score_h[1] + set_score_h[2];
            tennis_games_a = set_score_a[0] + set_score_a[1] + set_score_a[2];

            // Resets every set cell to its normal colors before any new highlight is applied.
            updateTennisSetColors();
            // The period label doubles as the tiebreak indicator, since tennis has no periods.
            txt_per_lbl.setText(is_tiebreak ? "TIEBREAK" : "");

            // start the delay timer to remove the highlighting (note that whatever timer was running previously
            // is cancelled and a new one is started, so you can have the current set still highlighted above)
            tennis_delay_timer.cancel();
            // Both game scores at 0 with events recorded means the last point ended a game (or a
            // tiebreak). Only then is the cell of that set and team highlighted, and the timer
            // later clears it. The previous highlight timer was cancelled above, so an older timer
            // cannot clear this new highlight early.
            if ((0 == score_home) && (0 == score_away) && (score_list.size() > 0)) {
                if ((0 == prev_cur_set) && (1 == last_team_scored)) {
                    tennis_h1.setBackgroundColor(hglt_color);
                } else if ((0 == prev_cur_set) && (2 == last_team_scored)) {
                    tennis_a1.setBackgroundColor(hglt_color);
                } else if ((1 == prev_cur_set) && (1 == last_team_scored)) {
                    tennis_h2.setBackgroundColor(hglt_color);
                } else if ((1 == prev_cur_set) && (2 == last_team_scored)) {
                    tennis_a2.setBackgroundColor(hglt_color);
                } else if ((2 == prev_cur_set) && (1 == last_team_scored)) {
                    tennis_h3.setBackgroundColor(hglt_color);
                } else if ((2 == prev_cur_set) && (2 == last_team_scored)) {
                    tennis_a3.setBackgroundColor(hglt_color);
                }
                tennis_delay_timer.start();
            }
        }

        // Calculate the set counters for the volleyball games

        if ((sport == SPORT_VOLLEYBALL) && (cur_set < MAX_SETS)) {

            // Volleyball also replays the whole list, one point per event. Unlike tennis, its set
            // cells store the final points of each finished set rather than game counts.
            score_home = 0;
            score_away = 0;

            // As in tennis, the set before the update picks the cell to highlight when a set ends.
            prev_cur_set = cur_set;
            cur_set = 0;

            int[] set_score_h = { 0, 0, 0 };
            int[] set_score_a = { 0, 0, 0 };

            // save the last team that scored a point for highlighting purposes
            int last_team_scored = 0;
            if (score_list.size() > 0) {
                last_team_scored = ScoreUtl.get_team(score_list.get(score_list.size()-1));
            }

            // loop through the score and track who is winning each set
            // a set ends when score is 25 or greater, and team has a 2 point margin
            int ldiff = 0;
            // Each event adds one point to its team. The lead is measured from the scorer's side,
            // so the end-of-set test below checks the team that just scored.
            for (Integer i : score_list) {

                // update the scores and look for end of sets (we won't score points if the set ended)
                if (1 == ScoreUtl.get_team(i)) {

                    score_home++;
                    ldiff = score_home - score_away;

                } else if (2 == ScoreUtl.get_team(i)) {

                    score_away++;
                    ldiff = score_away - score_home;
                }

                // found end of a set
                if (((score_home >= 25) || (score_away >= 25)) && (ldiff >= 2)) {
                    // A set ends when either side has 25 or more points with a 2-point lead: 25-23
                    // ends it, 25-24 does not, 26-24 does. Its final score is stored, and the next
                    // set starts at 0-0.
                    set_score_h[cur_set] = score_home;
                    set_score_a[cur_set] = score_away;
                    cur_set++;
                    score_home = 0;
                    score_away = 0;
                }
            }

            // update the fields that show the game scores
            tennis_h1.setText(cur_set > 0 ? Integer.toString(set_score_h[0]) : " ");
            // Volleyball shows a set column only after that set is finished, so during the first
            // set all three cells are blank.
            tennis_h2.setText(cur_set > 1 ? Integer.toString(set_score_h[1]) : " ");
            tennis_h3.setText(cur_set > 2 ? Integer.toString(set_score_h[2]) : " ");
            tennis_a1.setText(cur_set > 0 ? Integer.toString(set_score_a[0]) : " ");
            tennis_a2.setText(cur_set > 1 ? Integer.toString(set_score_a[1]) : " ");
            tennis_a3.setText(cur_set > 2 ? Integer.toString(set_score_a[2]) : " ");

            // For volleyball these totals add up the points of the finished sets.
            tennis_games_h = set_score_h[0] + set_score_h[1] + set_score_h[2];
            tennis_games_a = set_score_a[0] + set_score_a[1] + set_score_a[2];

            updateTennisSetColors();
            txt_per_lbl.setText("");    // clear out the "TIEBREAK" text (not used for volleyball)

            // start the delay timer to remove the highlighting (see comment in tennis code above)
            tennis_delay_timer.cancel();
            // Here both scores at 0 after at least one event means a set just ended, so the cell
            // of that set and its winner is highlighted.
            if ((0 == score_home) && (0 == score_away) && (score_list.size() > 0)) {
                if ((0 == prev_cur_set) && (1 == last_team_scored)) {
                    tennis_h1.setBackgroundColor(hglt_color);
                } else if ((0 == prev_cur_set) && (2 == last_team_scored)) {
                    tennis_a1.setBackgroundColor(hglt_color);
                } else if ((1 == prev_cur_set) && (1 == last_team_scored)) {
                    tennis_h2.setBackgroundColor(hglt_color);
                } else if ((1 == prev_cur_set) && (2 == last_team_scored)) {
                    tennis_a2.setBackgroundColor(hglt_color);
                } else if ((2 == prev_cur_set) && (1 == last_team_scored)) {
                    tennis_h3.setBackgroundColor(hglt_color);
                } else if ((2 == prev_cur_set) && (2 == last_team_scored)) {
                    tennis_a3.setBackgroundColor(hglt_color);
                }
                tennis_delay_timer.start();
            }
        }

        // always clear out graph data and re-populate it from our "margins" array
        drawView.ClearData();
        // The graph is rebuilt from nothing on every call, so undo and decrements redraw it
        // correctly.
        drawView.SetTeamNames(home_team_name.getText().toString(), away_team_name.getText().toString());
        // add the current diff to the graph display
        int per_min = 1;
        // The margins list has one entry per event, so index i in margins and score_list refer to
        // the same event.
        int num_margins = margins.size();
        for (int i=0; i<num_margins; i++) {
            drawView.AddDataPt(i, margins.get(i));
            // A period break line is drawn at the first event of each higher period. For example,
            // events in periods 1, 1, 2, 2, 3 get breaks at indexes 2 and 4.
            int per_pos = ScoreUtl.get_period(score_list.get(i));
            // draw a line separating each period on the graph
            if (per_pos > per_min) {
                drawView.AddBreak(i);
                per_min = per_pos;
            }
        }
        drawView.DrawData();

        // Update the score text views
        //////

        // update the displayed scores; sport specific logic for tennis
        if (sport==SPORT_TENNIS) {
            // Only tennis translates 88 into "Ad"; every other sport prints the number as is.
            String hs = (score_home == 88 ? "Ad" : String.valueOf(score_home));
            String as = (score_away == 88 ? "Ad" : String.valueOf(score_away));
            new_home_score.setText(hs);
            new_away_score.setText(as);
        } else {
            // For volleyball these are the points of the current set, set by the recount above.
            new_home_score.setText(String.valueOf(score_home));
            new_away_score.setText(String.valueOf(score_away));
        }

        // The history text follows every score change while the history card is on.
        showScoreHistory();
    }

    public void updateTennisSetColors() {
        // The current set gets a lighter cell background than the other sets. The choice depends
        // on LT_THEME, and calling this clears any win highlight.
        int x = (LT_THEME ? Color.WHITE : 0xFF333333);
        int y = (LT_THEME ? 0xFFAAAAAA : 0xFF666666);
        tennis_h1.setBackgroundColor(cur_set == 0 ? y : x);
        tennis_a1.setBackgroundColor(cur_set == 0 ? y : x);
        tennis_h2.setBackgroundColor(cur_set == 1 ? y : x);
        tennis_a2.setBackgroundColor(cur_set == 1 ? y : x);
        tennis_h3.setBackgroundColor(cur_set == 2 ? y : x);
        tennis_a3.setBackgroundColor(cur_set == 2 ? y : x);
        tennis_h1.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE );
        tennis_a1.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE );
        tennis_h2.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE );
        tennis_a2.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE );
        tennis_h3.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE );
        tennis_a3.setTextColor(LT_THEME ? Color.BLACK : Color.WHITE );
    }

    public void updateStopwatchColors() {
        // Puts back the color captured when the clock was tapped.
        txt_clock.setTextColor(last_sw_color);
    }

    public void updatePeriod() {
        String pv = String.valueOf(period);
        txt_period.setText(pv);
    }

    public void resetGame() {
        // The list and cur_set are cleared before updateScore, because the tennis and volleyball
        // recount only runs while cur_set is below MAX_SETS.
        score_home = 0;
        score_away = 0;
        tennis_games_h = 0;
        tennis_games_a = 0;
        last_tennis_games_h = 0;
        last_tennis_games_a = 0;
        score_list.clear();
        cur_set = 0;
        prev_cur_set = 0;
        updateScore();
        to_home = 0;
        to_away = 0;
        updateHomeTimeouts();
        updateAwayTimeouts();
        period = 1;
        updatePeriod();
        // Tennis starts with player labels; every other sport, volleyball included, starts with
        // HOME and AWAY.
        String defName_h = (sport == SPORT_TENNIS ? "Player 1" : "HOME");
        String defName_a = (sport == SPORT_TENNIS ? "Player 2" : "AWAY");
        home_team_name.setText(defName_h);
        away_team_name.setText(defName_a);
        location_text.setText("");
        edit_notes.setText("");
        // pauseTimer removes pending ticks but marks the clock running, so resetTimer has to come
        // last to leave it in the reset state (not running, paused, 0 ms).
        timer_running = false;
        timer_paused = true;
        pauseTimer();
        resetTimer();
        drawView.SetTeamNames(home_team_name.getText().toString(), away_team_name.getText().toString());
    }

    public void restoreGame() {

        // read in the saved game data
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_LAST_GROUP), 0);
        // Defaults apply when nothing has been saved yet: HOME, AWAY, empty location and notes,
        // 0-0, period 1.
        String s = prefs.getString(getString(R.string.PREF_LAST_HOME_NAME), "HOME");
        home_team_name.setText(s);
        s = prefs.getString(getString(R.string.PREF_LAST_AWAY_NAME), "AWAY");
        away_team_name.setText(s);
        s = prefs.getString(getString(R.string.PREF_LAST_LOCATION), "");
        location_text.setText(s);
        edit_notes.setText(prefs.getString(getString(R.string.PREF_LAST_NOTES), ""));
        // set the team names for the draw score graph
        drawView.SetTeamNames(home_team_name.getText().toString(), away_team_name.getText().toString());
        // For most sports these saved totals stay as they are; for tennis and volleyball
        // updateScore overwrites them from the rebuilt list.
        score_home = prefs.getInt(getString(R.string.PREF_LAST_HOME_SCORE), 0);
        score_away = prefs.getInt(getString(R.string.PREF_LAST_AWAY_SCORE), 0);

        // clear out any existing score list and repopulate it from the work string of CSV data
        String work = prefs.getString(getString(R.string.PREF_LAST_TENNISSCORE), "");
        // The saved list is a comma-separated string such as ",1-3-2-125,2-2-2-140", each entry
        // being team-points-period-seconds. StringTokenizer skips the empty token before the
        // leading comma.
        score_list.clear();
        StringTokenizer strToken = new StringTokenizer(work, ",");
        while (strToken.hasMoreElements()) {
            try {
                String s1 = strToken.nextElement().toString();
                String[] str = s1.split("-");
                Integer s_idx = Integer.parseInt(str[0]);
                Integer s_pts = Integer.parseInt(str[1]);
                Integer s_per = Integer.parseInt(str[2]);
                Integer s_sec = Integer.parseInt(str[3]);
                // Entries are rebuilt with the same 0 second argument that new events use in
                // incHomeScore and incAwayScore.
                score_list.add(new Integer(ScoreUtl.vals2int(s_idx, 0, s_pts, s_per, s_sec)));
            } catch (Exception e) {
                  // On the first bad entry a message is shown and parsing stops. The events read
                  // so far are kept.
                  Toast.makeText(getApplicationContext(), "Game restore failed", Toast.LENGTH_SHORT).show();
                  break;
            }
        }
        // updateScore redraws the scores, graph and history from the restored list.
        updateScore();

        // restore home and away timeouts
        to_home = prefs.getInt(getString(R.string.PREF_LAST_HOME_TIMEOUTS), 0);
        to_away = prefs.getInt(getString(R.string.PREF_LAST_AWAY_TIMEOUTS), 0);
        updateHomeTimeouts();
        updateAwayTimeouts();

        // restore current period info
        period = prefs.getInt(getString(R.string.PREF_LAST_PERIOD), 1);
        updatePeriod();

        // restore timer data
        timer_running = prefs.getBoolean(getString(R.string.PREF_LAST_RUNNING), false);
        // A missing entry restores the clock as reset: not running and paused.
        timer_paused = prefs.getBoolean(getString(R.string.PREF_LAST_PAUSED), true);
        long saved_time_elapsed = prefs.getLong(getString(R.string.PREF_LAST_TIME_ELAPSED), 0);
        // Both times come from SystemClock.elapsedRealtime in saveGameData, so their difference
        // measures the time away on a clock that keeps counting through sleep.
        long saved_time_exit = prefs.getLong(getString(R.string.PREF_LAST_TIME_EXIT), 0);
        long time_since_exit = 0;

        time_since_exit = SystemClock.elapsedRealtime() - saved_time_exit;

        // A countdown change made in the Prefs screen wins over the saved clock. The flag is
        // cleared so it acts once.
        if (pref_stop_timer) {
            pref_stop_timer = false;
            pauseTimer();
            resetTimer();
        } else if (timer_running) {
            // A paused clock shows exactly the saved time, with no time added for the absence.
            elapsedTime = saved_time_elapsed;
            if (timer_paused) {
                // past the stop, so just update to the stopped time
                updateTimer(saved_time_elapsed);
            } else if (countDown) {
                // count down the time spent away; reset the timer if it has run out
                elapsedTime = saved_time_elapsed - time_since_exit;
                // A countdown loses the time spent away. For example, 120,000 ms saved and 45,000
                // ms away leaves 75,000 ms. With 130,000 ms away the result is -10,000, so the
                // clock is reset rather than restarted.
                startTime = System.currentTimeMillis() + elapsedTime;
                if (elapsedTime <= 0) {
                    pauseTimer();
                    resetTimer();
                    return;
                }
                mHandler.removeCallbacks(startTimer);
                mHandler.postDelayed(startTimer, 0);
            } else {
                // count forwards and start running again
                elapsedTime = saved_time_elapsed + time_since_exit;
                // A forward clock gains the time spent away. For example, 600,000 + 30,000 =
                // 630,000 ms. Past MAX_TIME (6 hours) it is reset instead.
                startTime = System.currentTimeMillis() - elapsedTime;
                if (elapsedTime > MAX_TIME) {
                    pauseTimer();
                    resetTimer();
                    return;
                }
                mHandler.removeCallbacks(startTimer);
                mHandler.postDelayed(startTimer, 0);
            }
        } else {
            // A reset clock is redrawn showing the countdown start value, or 00:00 when counting
            // up.
            resetTimer();
        }

    }

    // build a string to share the current score
    private String getShareText(boolean allow_newlines) {

        // get current date for the display
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months start at 0, hence the +1. The date is printed as month/day/year without
        // leading zeros.
        String date = String.format("%d/%d/%d", c.get(java.util.Calendar.MONTH)+1, c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.YEAR));

        // build the text of the report
        String loc = location_text.getText().toString();
        String ht = home_team_name.getText().toString();
        String at = away_team_name.getText().toString();
        // The clock's displayed text is reused; it is appended further down only when
        // PrefTime.getInt reads it as more than zero.
        String clock_time = txt_clock.getText().toString();
        String myTxt = "";
        if (sport==SPORT_TENNIS) {
            // Blank set cells contain spaces, and stripping them makes unused sets disappear from
            // the text.
            String h1 = tennis_h1.getText().toString().replaceAll("\\s","");
            String h2 = tennis_h2.getText().toString().replaceAll("\\s","");
            String h3 = tennis_h3.getText().toString().replaceAll("\\s","");
            String a1 = tennis_a1.getText().toString().replaceAll("\\s","");
            String a2 = tennis_a2.getText().toString().replaceAll("\\s","");
            String a3 = tennis_a3.getText().toString().replaceAll("\\s","");
            // For example, cells 6/3, 4/6 and a blank third set give "6-3 4-6 (Player 1 vs Player
            // 2)". The dash and space of a set are added only when its home cell is not empty.
            myTxt = String.format("%s-%s%s%s%s%s%s%s%s%s (%s vs %s)", h1,a1,(h2.length()==0 ? "" : " "), h2, (h2.replaceAll("\\s","").length()==0 ? "" : "-"), a2,(h3.length()==0 ? "" : " "), h3, (h3.replaceAll("\\s","").length()==0 ? "" : "-"), a3, ht, at);
        } else if (sport==SPORT_VOLLEYBALL) {
            // games scored plus score for each set in [ ]
            String h1 = tennis_h1.getText().toString().replaceAll("\\s","");
            String h2 = tennis_h2.getText().toString().replaceAll("\\s","");
            String h3 = tennis_h3.getText().toString().replaceAll("\\s","");
            String a1 = tennis_a1.getText().toString().replaceAll("\\s","");
            String a2 = tennis_a2.getText().toString().replaceAll("\\s","");
            String a3 = tennis_a3.getText().toString().replaceAll("\\s","");
            // For example, one finished set of 25-20 with the current set at 10-8 gives "10-8 [
            // 25-20 ] (HOME vs AWAY)": current set points first, then each finished set in
            // brackets.
            myTxt = String.format("%d-%d [%s%s%s%s%s%s%s%s%s%s%s%s ] (%s vs %s)", score_home, score_away, (h1.length()==0 ? "" : " "), h1, (h1.replaceAll("\\s","").length()==0 ? "" : "-"), a1,(h2.length()==0 ? "" : " "), h2, (h2.replaceAll("\\s","").length()==0 ? "" : "-"), a2,(h3.length()==0 ? "" : " "), h3, (h3.replaceAll("\\s","").length()==0 ? "" : "-"), a3, ht, at);
        } else {
            // Newlines are used when history will follow; otherwise the parts are joined with ", "
            // on one line.
            String newline = (allow_newlines ? "\n" : ", ");
            String period_txt = (sport==SPORT_BASEBALL) ? "inning" : "period";
            // For example, "HOME 21 : AWAY 14, period 3". Baseball says "inning".
            myTxt = String.format("%s %d : %s %d%s%s %d", ht, score_home, at, score_away, newline, period_txt, period);
            if (PrefTime.getInt(clock_time) > 0) { myTxt += String.format(", %s", clock_time); }
        }
        // add the current date to the score string
        myTxt += (allow_newlines ? "\n" : ", ") + String.format("%s", date);
        // The location is added only when its card is shown and contains more than spaces.
        if (card_loc.isShown() && !loc.replace(" ", "").isEmpty() ) {
            myTxt += (allow_newlines ? "\n" : ", ") + String.format("@ %s", loc);
        }
        return(myTxt);
    }

    public void shareGame(boolean need_history) {

        // first get the score text; this generates the top of the report
        String myTxt = getShareText(need_history);

        // get current date for the report
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The date here goes only into the share subject line.
        String date = String.format("%d/%d/%d", c.get(java.util.Calendar.MONTH)+1, c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.YEAR));

        // prepare to share
        Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);

        // append the notes and/or scoring history in text format
        if (need_history) {
            // history requires \n characters throughout
            String note_txt = getNotesStr(false);
            // Notes and history are attached only on request. The score text above is then built
            // with newlines too.
            if (!note_txt.isEmpty()) { myTxt += "\n\n" + note_txt; }
            myTxt += "\n\nGame History:\n" + getHistoryStr(false);
        }

        // The subject carries the date and the body carries the full text, both sent as plain
        // text.
        mIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Game score %s", date));
        mIntent.putExtra(Intent.EXTRA_TEXT, myTxt);
        mIntent.setType("text/plain");
        // A chooser lets the user pick the app that receives the text.
        startActivity(Intent.createChooser(mIntent, "Share using:"));
    }

    public void getThemeSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults are the first entries of the preference value arrays.
        String temp_textColor = getResources().getStringArray(R.array.txtColorVals)[0];
        String temp_backColor = getResources().getStringArray(R.array.bkColorVals)[0];
        String temp_fontType = getResources().getStringArray(R.array.fontVals)[0];
        // Theme choices are stored as strings and parsed into the integer codes UpdateTheme
        // switches on. Font sizes are stored as ints.
        theme_score_color = Integer.parseInt(prefs.getString(getString(R.string.PREF_KEY_THEME_TEXT_COLOR), temp_textColor));
        theme_bk_color = Integer.parseInt(prefs.getString(getString(R.string.PREF_KEY_THEME_BACKK_COLOR), temp_backColor));
        theme_font_type = Integer.parseInt(prefs.getString(getString(R.string.PREF_KEY_THEME_FONT_TYPE), temp_fontType));

        theme_font_size_score = prefs.getInt(getString(R.string.PREF_KEY_THEME_FONT_SIZE_SCORE), DEFAULT_THEME_FONT_SIZE_SCORE);
        theme_font_size_other = prefs.getInt(getString(R.string.PREF_KEY_THEME_FONT_SIZE_OTHER), DEFAULT_THEME_FONT_SIZE_OTHER);

        // Colors and fonts are applied first, then resizeFonts(0) applies the stored sizes without
        // adding a step.
        UpdateTheme();
        resizeFonts(0);
    }

    public void changeSport(boolean is_from_prefs_view) {
        // Reads every display preference, shows or hides cards and score buttons for the chosen
        // sport, and rebuilds labels and limits only when the sport or the quarters option
        // changed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defSport = getResources().getStringArray(R.array.sportsVals)[0];
        // The sport preference is a numeric string matched against the SPORT_ constants.
        int newSport = Integer.parseInt(prefs.getString(getString(R.string.PREF_KEY_SPORT), defSport));
        boolean showBtn = prefs.getBoolean(getString(R.string.PREF_KEY_BTNS), false);
        boolean usePer = prefs.getBoolean(getString(R.string.PREF_KEY_PER), false);
        boolean keepScreenAwake = prefs.getBoolean(getString(R.string.PREF_KEY_SCREEN), false);
        boolean showLoc = prefs.getBoolean(getString(R.string.PREF_KEY_LOC), true);
        boolean newCntDwn = prefs.getBoolean(getString(R.string.PREF_KEY_COUNTDOWN), false);
        showTenths = prefs.getBoolean(getString(R.string.PREF_KEY_TENTHS), false);
        boolean showgrph = prefs.getBoolean(getString(R.string.PREF_KEY_GRAPH), true);
        showHistory = prefs.getBoolean(getString(R.string.PREF_KEY_HISTORY), false);
        showNotes = prefs.getBoolean(getString(R.string.PREF_KEY_NOTES), false);
        soundBuzzer = prefs.getBoolean(getString(R.string.PREF_KEY_BUZZER), true);
        String volStr = prefs.getString(getString(R.string.PREF_KEY_BUZZER_VOLUME), "70");
        // The volume preference is stored as text and parsed to a percentage for the buzzer.
        buzzerVol = Integer.parseInt(volStr);
        String s = prefs.getString(getString(R.string.PREF_KEY_TIMER_NUM), "20");

        // only bother to look at timer setting if countdown is enabled
        int tempVal = 0;
        // The timer value is only parsed when countdown is on, so timerVal ends up 0 otherwise.
        if (newCntDwn) {
            tempVal = PrefTime.getInt(s);
        }

        // did the user change the count down or the time value?
        if (is_from_prefs_view && ((newCntDwn != countDown) || (tempVal != timerVal))) {
            // user has made changes, set a flag to reset the clock
            pref_stop_timer = true;
        }

        // The new mode is stored only after the comparison above, which needs the old values.
        // Checking only changes from the Prefs screen matters at startup, when timerVal still
        // holds -1 and would always differ.
        countDown = newCntDwn;
        timerVal = (newCntDwn ? tempVal : 0);

        // tint the share button
        hdr_share.getBackground().setColorFilter(menu_icon_color, PorterDuff.Mode.SRC_ATOP);

        // hide the locaton? (always hidden in landscape mode)
        final int cardVis = (PORT_LAYOUT && showLoc ? View.VISIBLE : View.GONE);
        // The location card is hidden in landscape or when turned off.
        card_loc.setVisibility(cardVis);

        // show/hide the graph view based on preferences (hidden in landscape mode)
        final int cardGra = (PORT_LAYOUT && showgrph ? View.VISIBLE : View.GONE);
        // The graph, history and notes cards all need portrait layout and their preference.
        card_graph.setVisibility(cardGra);

        // show/hide the score history
        card_hist.setVisibility((PORT_LAYOUT && showHistory ? View.VISIBLE : View.GONE));

        // show/hide the score notes textbox
        card_notes.setVisibility((PORT_LAYOUT && showNotes ? View.VISIBLE : View.GONE));

        // keep the screen on all the time
        if (keepScreenAwake) {
            // Keeps the display awake while this window is shown, depending on the preference.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // stateless layout properties based only on the sport (no logic to get current values)
        // set the items displayed on the timeout layout
        timeout_text.setText(newSport == SPORT_BASEBALL ? "outs" : "timeouts");

        // override setting when the user turns off extra buttons
        switch (newSport) {
            // Each case sets the home score buttons and the timeout and set panels. The ±1 buttons
            // follow the extra-buttons preference, while the others are fixed per sport. Away
            // buttons copy the home ones after the switch.
            case SPORT_BASEBALL:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.VISIBLE);
                timeout_view_A.setVisibility(View.VISIBLE);
                timeout_text.setVisibility(View.VISIBLE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_BASKETBALL:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.VISIBLE);
                btn_hu3.setVisibility(View.VISIBLE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.VISIBLE);
                timeout_view_A.setVisibility(View.VISIBLE);
                timeout_text.setVisibility(View.VISIBLE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_FOOTBALL:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.VISIBLE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.VISIBLE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.VISIBLE);
                timeout_view_A.setVisibility(View.VISIBLE);
                timeout_text.setVisibility(View.VISIBLE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_FLAG_FOOTBALL:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.VISIBLE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.VISIBLE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.VISIBLE);
                timeout_view_A.setVisibility(View.VISIBLE);
                timeout_text.setVisibility(View.VISIBLE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_GENERIC:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                // For the generic sport, +5 and +10 also follow the extra-buttons preference.
                btn_hu5.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                timeout_view_H.setVisibility(View.GONE);
                timeout_view_A.setVisibility(View.GONE);
                timeout_text.setVisibility(View.GONE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_HOCKEY:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.GONE);
                timeout_view_A.setVisibility(View.GONE);
                timeout_text.setVisibility(View.GONE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_SOCCER:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.GONE);
                timeout_view_A.setVisibility(View.GONE);
                timeout_text.setVisibility(View.GONE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_RUGBY_LEAGUE:
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.VISIBLE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.VISIBLE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.GONE);
                timeout_view_A.setVisibility(View.GONE);
                timeout_text.setVisibility(View.GONE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_RUGBY_UNION:
                // Rugby union has no ±1 buttons whatever the preference.
                btn_hd1.setVisibility(View.GONE);
                btn_hu1.setVisibility(View.GONE);
                btn_hu2.setVisibility(View.VISIBLE);
                btn_hu3.setVisibility(View.VISIBLE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.VISIBLE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.GONE);
                timeout_view_A.setVisibility(View.GONE);
                timeout_text.setVisibility(View.GONE);
                tennis_view.setVisibility(View.GONE);
                tennis_view_grp.setVisibility(View.GONE);
                break;
            case SPORT_TENNIS:
                // Tennis hides every score button; points come only from tapping the big scores.
                btn_hd1.setVisibility(View.GONE);
                btn_hu1.setVisibility(View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.GONE);
                timeout_view_A.setVisibility(View.GONE);
                timeout_text.setVisibility((View.GONE));
                tennis_view.setVisibility((View.VISIBLE));
                tennis_view_grp.setVisibility((View.VISIBLE));
                break;
            case SPORT_VOLLEYBALL:
                // Volleyball shows timeouts and the set panel together.
                btn_hd1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu1.setVisibility(showBtn ? View.VISIBLE : View.GONE);
                btn_hu2.setVisibility(View.GONE);
                btn_hu3.setVisibility(View.GONE);
                btn_hu4.setVisibility(View.GONE);
                btn_hu5.setVisibility(View.GONE);
                btn_hu6.setVisibility(View.GONE);
                btn_hu10.setVisibility(View.GONE);
                timeout_view_H.setVisibility(View.VISIBLE);
                timeout_view_A.setVisibility(View.VISIBLE);
                timeout_text.setVisibility(View.VISIBLE);
                tennis_view.setVisibility((View.VISIBLE));
                tennis_view_grp.setVisibility((View.VISIBLE));
                break;
        }
        // The away side mirrors the home side's visibility, so the switch only has to set the home
        // buttons.
        btn_ad1.setVisibility(btn_hd1.getVisibility());

        btn_au1.setVisibility(btn_hu1.getVisibility());
        btn_au2.setVisibility(btn_hu2.getVisibility());
        btn_au3.setVisibility(btn_hu3.getVisibility());
        btn_au4.setVisibility(btn_hu4.getVisibility());
        btn_au5.setVisibility(btn_hu5.getVisibility());
        btn_au6.setVisibility(btn_hu6.getVisibility());
        btn_au10.setVisibility(btn_hu10.getVisibility());

        // update the header title and some text strings based on selected sport; only do this
        // if the sport or the period setting has actually changed
        if ((sport != newSport) || (useQuarters != usePer)) {
            // sport starts at -1, so the first call always enters this block and sets the labels
            // and limits.
            sport = newSport;
            useQuarters = usePer;
            switch (newSport) {
                case SPORT_BASEBALL:
                    hdr_sport_name.setText("baseball");
                    txt_per_lbl.setText("Inning");
                    // Baseball allows innings up to 19 and scores up to 99.
                    max_period = 19;
                    max_score = 99;
                    break;
                case SPORT_BASKETBALL:
                    hdr_sport_name.setText("basketball");
                    txt_per_lbl.setText(usePer ? "Quarter" : "Half");
                    // Basketball uses 4 quarters or 2 halves, depending on the quarters
                    // preference.
                    max_period = usePer ? 4 : 2;
                    max_score = 199;
                    break;
                case SPORT_FOOTBALL:
                    hdr_sport_name.setText("football");
                    txt_per_lbl.setText("Quarter");
                    max_period = 4;
                    max_score = 99;
                    break;
                case SPORT_FLAG_FOOTBALL:
                    hdr_sport_name.setText("flag football");
                    txt_per_lbl.setText("Half");
                    max_period = 2;
                    max_score = 99;
                    break;
                case SPORT_GENERIC:
                    hdr_sport_name.setText("");
                    txt_per_lbl.setText("Period");
                    max_period = 19;
                    max_score = 999;
                    break;
                case SPORT_HOCKEY:
                    hdr_sport_name.setText("hockey");
                    txt_per_lbl.setText("Period");
                    max_period = 3;
                    max_score = 99;
                    break;
                case SPORT_SOCCER:
                    hdr_sport_name.setText("soccer");
                    txt_per_lbl.setText(usePer ? "Quarter" : "Half");
                    max_period = usePer ? 4 : 2;
                    max_score = 99;
                    break;
                case SPORT_TENNIS:
                    hdr_sport_name.setText("tennis");
                    txt_per_lbl.setText("");
                    // Tennis and volleyball use 0 here, which hides the period field and sends a
                    // clamped score back to updateScore for recounting.
                    max_period = 0;     // no periods in tennis
                    max_score = 0;      // tennis logic doesn't use the max score variables
                    break;
                case SPORT_RUGBY_UNION:
                    hdr_sport_name.setText("rugby union");
                    txt_per_lbl.setText("Half");
                    max_period = 2;
                    max_score = 199;
                    break;
                case SPORT_RUGBY_LEAGUE:
                    hdr_sport_name.setText("rugby league");
                    txt_per_lbl.setText("Half");
                    max_period = 2;
                    max_score = 199;
                    break;
                case SPORT_VOLLEYBALL:
                    hdr_sport_name.setText("volleyball");
                    txt_per_lbl.setText("");
                    max_period = 0;     // no periods, and tennis and volleyball now use cur_set to track the set number
                    max_score = 0;      // tennis and volleyball logic doesn't use the max score variables
                    break;
            }

            // set the period text field's visibility based on whether the period is set to a valid number
            txt_period.setVisibility(max_period > 0 ? View.VISIBLE : View.GONE);

            // if the sport changed, then the maximum values might change, so clamp them down
            if (score_home > max_score) {
                // Only the running total is lowered to the new cap; the event list keeps its
                // entries. For example, switching from generic at 150 to football gives 99.
                score_home = max_score;
                updateScore();
            }
            if (score_away > max_score) {
                score_away = max_score;
                updateScore();
            }

            // For example, switching from generic in period 7 to hockey sets period 3. Tennis and
            // volleyball end at period 0.
            if (period>max_period) {
                period = max_period;
                updatePeriod();
            }
        }
    }

    public void UpdateTheme() {
        // setup fonts
        new_home_score.setTypeface(font_list[theme_font_type]);
        // The chosen font applies to the scores, period and clock only; other text keeps its
        // typeface.
        new_away_score.setTypeface(font_list[theme_font_type]);
        txt_period.setTypeface(font_list[theme_font_type]);
        txt_clock.setTypeface(font_list[theme_font_type]);

        // setup color theme
        int btn_bk_color = 0xCC333333;      // score button backgrounds
        // Card color and score color start with defaults. The switches below only overwrite the
        // values they name, so a case that leaves one alone keeps its default.
        int cardColor = 0xFF222222;         // card backgrounds
        int scoreColor = 0xFFDDDDDD;        // score text color
        int scoreTextColor = Color.BLACK;   // text drawn on the score color
        int backColor;                      // main view background
        int textColor;                      // general text color
        int btnTextColor;                   // score button text color

        // The light gray and white choices set LT_THEME and dark icons. Black, and any other value
        // including dark gray, use light icons on a dark background.
        switch (theme_bk_color) {
            case THEME_BKCOLOR_BLACK: {
                menu_icon_color = 0xFFCCCCCC;
                hglt_color = HGLT_COLOR_ICS;
                text_color = TEXT_COLOR_ICS;
                LT_THEME = false;
                backColor = 0xFF222222;
                cardColor = Color.BLACK;
                textColor = Color.WHITE;
                btnTextColor = Color.WHITE;
                break;
            }
            case THEME_BKCOLOR_LTGRAY: {
                menu_icon_color = 0xFF333333;
                hglt_color = HGLT_COLOR_LT;
                text_color = TEXT_COLOR_LT;
                LT_THEME = true;
                backColor = Color.WHITE;
                cardColor = 0xFFDDDDDD;
                textColor = Color.BLACK;
                btnTextColor = Color.BLACK;
                btn_bk_color = 0x33333333;
                break;
            }
            case THEME_BKCOLOR_WHITE: {
                menu_icon_color = 0xFF333333;
                hglt_color = HGLT_COLOR_LT;
                text_color = TEXT_COLOR_LT;
                LT_THEME = true;
                backColor = 0xFFDDDDDD;
                cardColor = Color.WHITE;
                textColor = Color.BLACK;
                btnTextColor = Color.BLACK;
                btn_bk_color = 0x33333333;
                break;
            }
            // Dark gray (2) has no case of its own and lands here, keeping the default card color
            // with a black main background.
            default: {
                menu_icon_color = 0xFFCCCCCC;
                hglt_color = HGLT_COLOR_ICS;
                text_color = TEXT_COLOR_ICS;
                LT_THEME = false;
                backColor = Color.BLACK;
                textColor = Color.WHITE;
                btnTextColor = Color.WHITE;
                break;
            }
        }

        // Light gray and orange keep black as the text color drawn on the score color; the darker
        // choices switch it to white.
        switch (theme_score_color) {
            case THEME_COLOR_DKBLUE: {
                scoreColor = 0xFF000099;
                scoreTextColor = Color.WHITE;
                break;
            }
            case THEME_COLOR_YELLOW: {
                scoreColor = 0xFFF6F901;
                scoreTextColor = Color.BLACK;
                break;
            }
            case THEME_COLOR_GREEN: {
                scoreColor = 0xFF0FDD18;
                scoreTextColor = Color.BLACK;
                break;
            }
            case THEME_COLOR_ICSBLUE: {
                scoreTextColor = Color.WHITE;
                scoreColor = 0xFF177BBD;
                break;
            }
            case THEME_COLOR_DKGRAY: {
                scoreColor = 0xFF444444;
                scoreTextColor = Color.WHITE;
                break;
            }
            case THEME_COLOR_LTGRAY: {
                scoreColor = 0xFFDDDDDD;
                break;
            }
            case THEME_COLOR_ORANGE: {
                scoreColor = 0xFFFF6600;
                break;
            }
            default: {
                scoreColor = 0xFFFF6600;
                break;
            }
        }

        //Backcolor selection Setup
        setup_back_color.setText(getResources().getStringArray(R.array.bkColorArray)[theme_bk_color-1]);
        // The names come from 1-based codes (code minus one for the color arrays), and each setup
        // button previews its choice with the colors it applies.
        setup_back_color.setBackgroundColor(cardColor);
        setup_back_color.setTextColor(textColor);
        //Text selection Setup
        setup_score_color.setText(getResources().getStringArray(R.array.txtColorArray)[theme_score_color-1]);
        // The score color button shows its own color with readable text on top.
        setup_score_color.setBackgroundColor(scoreColor);
        setup_score_color.setTextColor(scoreTextColor);
        //Fonts selection Setup
        setup_font_type.setText(getResources().getStringArray(R.array.fontArray)[theme_font_type]);

        // override colors in this case
        hglt_color = scoreColor;
        // The score color replaces the highlight and text colors chosen by the background switch,
        // so scores, clock and set highlights follow the score color choice.
        text_color = scoreColor;

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // update elements that use the global variables to track the current color
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // period text
        txt_period.setTextColor(text_color);

        // score fields
        new_home_score.setTextColor(text_color);
        new_away_score.setTextColor(text_color);

        // timeouts
        int xLT = (LT_THEME ? 0xFF333333 : Color.WHITE);
        // MULTIPLY tints the existing timeout backgrounds darker on light themes and leaves them
        // unchanged with white on dark themes.
        timeout_view_H.getBackground().setColorFilter(xLT, PorterDuff.Mode.MULTIPLY);
        int yLT = (LT_THEME ? 0xFF333333 : Color.WHITE);
        timeout_view_A.getBackground().setColorFilter(yLT, PorterDuff.Mode.MULTIPLY);
        timeout_text.setTextColor(0xFF666666);

        // labels and info text boxes
        home_team_name.setTextColor(textColor);
        away_team_name.setTextColor(textColor);
        txt_per_lbl.setTextColor(0xFF666666);

        // stopwatch
        txt_clock_lbl.setTextColor(0xFF666666);
        // The clock uses the score color; the tap flash later restores whatever color is current
        // here.
        txt_clock.setTextColor(text_color);

        // location
        location_text.setTextColor(textColor);
        location_lbl.setTextColor(0xFF666666);

        // The sport title shares the menu icon color so the header reads as one unit.
        hdr_sport_name.setTextColor(menu_icon_color);       // text shown in top menu

        // score history box
        txt_history.setTextColor(textColor);
        edit_notes.setTextColor(textColor);

        // premium upgrade text box
        txt_premium.setTextColor(0xFF666666);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // update backgrounds and items that use the local color values
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // window backgrounds
        main_view.setBackgroundColor(backColor);
        // The main view takes backColor and every card takes cardColor, giving the card effect.
        card_setup.setBackgroundColor(cardColor);
        card_game.setBackgroundColor(cardColor);
        card_score.setBackgroundColor(cardColor);
        card_time.setBackgroundColor(cardColor);
        card_loc.setBackgroundColor(cardColor);
        card_graph.setBackgroundColor(cardColor);
        card_hist.setBackgroundColor(cardColor);
        card_notes.setBackgroundColor(cardColor);
        card_premium.setBackgroundColor(cardColor);

        // The header bar matches the cards.
        hdr_group.setBackgroundColor(cardColor);

        // setup view items
        setup_size_down.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        // Setup controls follow the general text color; the labels use a fixed gray.
        setup_size_up.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        setup_size_reset.setTextColor(textColor);
        setup_font_size.setTextColor(textColor);
        setup_size_label.setTextColor(0xFF666666);
        setup_font_label.setTextColor(0xFF666666);
        setup_back_label.setTextColor(0xFF666666);
        setup_font_type.setTextColor(textColor);
        // The More button uses the score color pair, like the score color preview.
        setup_more.setBackgroundColor(scoreColor);
        setup_more.setTextColor(scoreTextColor);

        // the timeout buttons
        timeout_H1.setTextColor(scoreColor);
        // Timeout markers use the score color.
        timeout_H2.setTextColor(scoreColor);
        timeout_H3.setTextColor(scoreColor);
        timeout_A1.setTextColor(scoreColor);
        timeout_A2.setTextColor(scoreColor);
        timeout_A3.setTextColor(scoreColor);

        // the score buttons
        btn_hd1.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP paints the translucent button color over each button background. Light themes
        // use a fainter value.
        btn_hu1.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_hu2.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_hu3.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_hu4.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_hu5.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_hu6.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_hu10.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_ad1.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au1.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au2.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au3.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au4.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au5.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au6.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);
        btn_au10.getBackground().setColorFilter(btn_bk_color, PorterDuff.Mode.SRC_ATOP);

        // the menu buttons
        hdr_new.getBackground().setColorFilter(menu_icon_color, PorterDuff.Mode.SRC_ATOP);
        // Header icons are tinted with menu_icon_color, dark on light themes and light on dark
        // ones.
        hdr_undo.getBackground().setColorFilter(menu_icon_color, PorterDuff.Mode.SRC_ATOP);
        hdr_share.getBackground().setColorFilter(menu_icon_color, PorterDuff.Mode.SRC_ATOP);
        hdr_pref.getBackground().setColorFilter(menu_icon_color, PorterDuff.Mode.SRC_ATOP);
        hdr_help.getBackground().setColorFilter(menu_icon_color, PorterDuff.Mode.SRC_ATOP);

        // update button text colors
        btn_hd1.setTextColor(btnTextColor);
        // Score button labels use the background-dependent button text color.
        btn_hu1.setTextColor(btnTextColor);
        btn_hu2.setTextColor(btnTextColor);
        btn_hu3.setTextColor(btnTextColor);
        btn_hu4.setTextColor(btnTextColor);
        btn_hu5.setTextColor(btnTextColor);
        btn_hu6.setTextColor(btnTextColor);
        btn_hu10.setTextColor(btnTextColor);

        btn_ad1.setTextColor(btnTextColor);
        btn_au1.setTextColor(btnTextColor);
        btn_au2.setTextColor(btnTextColor);
        btn_au3.setTextColor(btnTextColor);
        btn_au4.setTextColor(btnTextColor);
        btn_au5.setTextColor(btnTextColor);
        btn_au6.setTextColor(btnTextColor);
        btn_au10.setTextColor(btnTextColor);

        // update the background draw view
        drawView.SetColors(scoreColor, menu_icon_color);
    }

    private void resizeFonts(int sizeInc) {
        // Each step changes the score size by 5 and the other text by 1, and the result becomes
        // the stored size. sizeInc is 1, -1 or 0 here.
        int scoreSize = theme_font_size_score + sizeInc*5;
        int otherSize = theme_font_size_other + sizeInc*1;
        theme_font_size_score = scoreSize;
        theme_font_size_other = otherSize;

        // Integer division happens before the cast, so an odd size rounds down. For example, 85
        // gives 42, not 42.5, for the period and clock.
        float cntScoreSize = (float) (scoreSize/2);

        // setup font sizes (cnt variables are different sizes so they fit on layout on narrow screens)
        setup_font_size.setText(String.valueOf(scoreSize));
        // setTextSize with a plain number uses scaled pixels, so these sizes follow the user's
        // font scale.
        new_home_score.setTextSize(theme_font_size_score);
        new_away_score.setTextSize(theme_font_size_score);
        // Period and clock get half the score size so they fit beside the scores on narrow
        // screens.
        txt_period.setTextSize(cntScoreSize);
        txt_clock.setTextSize(cntScoreSize);
        btn_hd1.setTextSize(theme_font_size_other);
        btn_hu1.setTextSize(theme_font_size_other);
        btn_hu2.setTextSize(theme_font_size_other);
        btn_hu3.setTextSize(theme_font_size_other);
        btn_hu4.setTextSize(theme_font_size_other);
        btn_hu5.setTextSize(theme_font_size_other);
        btn_hu6.setTextSize(theme_font_size_other);
        btn_hu10.setTextSize(theme_font_size_other);
        btn_ad1.setTextSize(theme_font_size_other);
        btn_au1.setTextSize(theme_font_size_other);
        btn_au2.setTextSize(theme_font_size_other);
        btn_au3.setTextSize(theme_font_size_other);
        btn_au4.setTextSize(theme_font_size_other);
        btn_au5.setTextSize(theme_font_size_other);
        btn_au6.setTextSize(theme_font_size_other);
        btn_au10.setTextSize(theme_font_size_other);

        home_team_name.setTextSize(theme_font_size_other);
        away_team_name.setTextSize(theme_font_size_other);
        timeout_text.setTextSize(theme_font_size_other);
        txt_per_lbl.setTextSize(theme_font_size_other);
        txt_clock_lbl.setTextSize(theme_font_size_other);
        hdr_sport_name.setTextSize(theme_font_size_other);
        timeout_H1.setTextSize(theme_font_size_other);
        timeout_H2.setTextSize(theme_font_size_other);
        timeout_H3.setTextSize(theme_font_size_other);
        timeout_A1.setTextSize(theme_font_size_other);
        timeout_A2.setTextSize(theme_font_size_other);
        timeout_A3.setTextSize(theme_font_size_other);
        location_text.setTextSize(theme_font_size_other);
        location_lbl.setTextSize(theme_font_size_other);
        tennis_h1.setTextSize(theme_font_size_other);
        tennis_h2.setTextSize(theme_font_size_other);
        tennis_h3.setTextSize(theme_font_size_other);
        tennis_a1.setTextSize(theme_font_size_other);
        tennis_a2.setTextSize(theme_font_size_other);
        tennis_a3.setTextSize(theme_font_size_other);
    }

    public String getVersionStr() {
        // Returns the installed versionName, or "" when the package lookup fails.
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return("");
        }

        return(versionName);
    }

    public void saveThemeData() {
        // Writes the current theme to the default preferences that getThemeSettings reads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Colors and font type are stored as strings because getThemeSettings reads them as
        // strings and parses them.
        editor.putString(getString(R.string.PREF_KEY_THEME_BACKK_COLOR), String.valueOf(theme_bk_color));
        editor.putString(getString(R.string.PREF_KEY_THEME_TEXT_COLOR), String.valueOf(theme_score_color));
        editor.putString(getString(R.string.PREF_KEY_THEME_FONT_TYPE), String.valueOf(theme_font_type));
        editor.putInt(getString(R.string.PREF_KEY_THEME_FONT_SIZE_SCORE), theme_font_size_score);
        editor.putInt(getString(R.string.PREF_KEY_THEME_FONT_SIZE_OTHER), theme_font_size_other);
        // commit writes synchronously, so the next read sees the new theme.
        editor.commit();
    }

    public void saveGameData() {
        // write out the game data in case the app gets closed
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_LAST_GROUP), 0);
        // Stores everything restoreGame needs in the same preference group.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.PREF_LAST_VERSION), getVersionStr());
        editor.putInt(getString(R.string.PREF_LAST_HOME_SCORE), score_home);
        editor.putInt(getString(R.string.PREF_LAST_AWAY_SCORE), score_away);
        editor.putInt(getString(R.string.PREF_LAST_HOME_TIMEOUTS), to_home);
        editor.putInt(getString(R.string.PREF_LAST_AWAY_TIMEOUTS), to_away);
        editor.putInt(getString(R.string.PREF_LAST_PERIOD), period);
        // Saving the running flag lets restoreGame decide whether to add the time spent away.
        editor.putBoolean(getString(R.string.PREF_LAST_RUNNING), timer_running);                 // if clock was running when user left
        editor.putBoolean(getString(R.string.PREF_LAST_PAUSED), timer_paused);
        editor.putString(getString(R.string.PREF_LAST_HOME_NAME), home_team_name.getText().toString());
        editor.putString(getString(R.string.PREF_LAST_AWAY_NAME), away_team_name.getText().toString());
        editor.putString(getString(R.string.PREF_LAST_LOCATION), location_text.getText().toString());
        editor.putString(getString(R.string.PREF_LAST_NOTES), edit_notes.getText().toString());

        // iterate through the array list and load data into comma separated list
        StringBuilder sb = new StringBuilder();
        // Each event becomes ",team-points-period-seconds". For example, a home +3 in period 2 at
        // 125 s is written as ",1-3-2-125".
        for (Integer s : score_list) {
            sb.append(",");
            sb.append(Integer.valueOf(ScoreUtl.get_team(s)).toString());
            sb.append("-");
            sb.append(Integer.valueOf(ScoreUtl.get_points(s)).toString());
            sb.append("-");
            sb.append(Integer.valueOf(ScoreUtl.get_period(s)).toString());
            sb.append("-");
            sb.append(Integer.valueOf(ScoreUtl.get_seconds(s)).toString());
        }

        editor.putString(getString(R.string.PREF_LAST_TENNISSCORE), sb.toString());
        // The exit moment uses SystemClock.elapsedRealtime, matching the clock restoreGame
        // subtracts from.
        editor.putLong(getString(R.string.PREF_LAST_TIME_EXIT), SystemClock.elapsedRealtime());
        // Whether paused or ticking, the current elapsedTime is stored; a reset clock stores 0.
        if (timer_running) {
            if (timer_paused) {
                editor.putLong(getString(R.string.PREF_LAST_TIME_ELAPSED), elapsedTime);
            } else {
                editor.putLong(getString(R.string.PREF_LAST_TIME_ELAPSED), elapsedTime);
            }
        } else {
            editor.putLong(getString(R.string.PREF_LAST_TIME_ELAPSED), 0);
        }
        // commit finishes before onPause returns, so the state is stored before the app can be
        // stopped.
        editor.commit();
    }

    ///////////////////////////
    // timer related method

    // this timer is for the timer display at the top of the panel on the Main activity
    private Runnable startTimer = new Runnable() {

        // Each tick recomputes elapsedTime from the wall clock instead of adding REFRESH_RATE, so
        // late Handler runs do not make the clock drift.
        public void run() {
            if (countDown) {
                // Counting down gives the time left, which reaches zero or below at startTime;
                // updateTimer handles the end.
                elapsedTime = startTime - System.currentTimeMillis();
            } else {
                elapsedTime = System.currentTimeMillis() - startTime;
            }
            updateTimer(elapsedTime);
            // The runnable reposts itself only while running and not paused. pauseTimer and the
            // buzzer path stop the chain by setting the pause flag and removing callbacks.
            if (timer_running && !timer_paused) {
                mHandler.postDelayed(this, REFRESH_RATE);
            }
        }
    };

    private void pauseTimer() {
        // Removes any pending tick and leaves the clock marked running and paused. A later tap
        // resumes it from elapsedTime.
        mHandler.removeCallbacks(startTimer);
        timer_paused = true;
        timer_running = true;
    }

    private void resetTimer() {
        // Clears the time and shows the countdown start value. For example, 300 seconds shows
        // "05:00", or "05:00.0" with tenths. Counting up, timerVal is 0 and the clock shows
        // "00:00".
        timer_paused = true;
        timer_running = false;
        elapsedTime = 0;
        if (showTenths) {
            txt_clock.setText(String.format("%02d:%02d.0", timerVal/60, timerVal%60));
        } else {
            txt_clock.setText(String.format("%02d:%02d", timerVal / 60, timerVal % 60));
        }
    }

    // set up on screen values for the timer
    private void updateTimer(float time) {
        // Total seconds, minutes and hours are derived from the same millisecond value. Minutes
        // are not wrapped at 60, so 3,725,000 ms displays as "62:05".
        secs = (long) (time / 1000);
        mins = (long) ((time / 1000) / 60);
        hrs = (long) (((time / 1000) / 60) / 60);

        // if we are counting down and our timer goes negative then we're done
        if (countDown && (time <=0 )) {

            // if "beep" is turned on, sound an audio clip
            if (soundBuzzer) {

                // play the sound at the volume set
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The current music volume is kept so the completion listener can restore it after
                // the buzzer.
                final int oldVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                float percent = (float) buzzerVol / 100;
                final int max_amt = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The buzzer volume is a share of the maximum. For example, 70% of a maximum of 15
                // is 10.5, cut to 10.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max_amt * percent), 0);
                MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.buzzer2);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // The player is released and the volume restored only when the sound
                        // finishes.
                        mp.release();

                        // restore original volume setting after playing
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, oldVol, 0);
                    }
                });
            }

            // stop and reset the clock
            pauseTimer();
            // save modified time interval
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The start value is read again from preferences, so a countdown that ran out starts
            // over at the configured value. The state is then saved at once.
            String s = prefs.getString(getString(R.string.PREF_KEY_TIMER_NUM), "20");
            timerVal = PrefTime.getInt(s);
            resetTimer();
            saveGameData();
            return;
        }

        secs = secs % 60;
        // Seconds are padded to two digits: 5 → "05", 0 → "00"; minutes are padded the same way
        // below.
        seconds = String.valueOf(secs);
        if (secs == 0) { seconds = "00"; }
        if (secs < 10 && secs > 0) { seconds = "0" + seconds; }
        minutes = String.valueOf(mins);
        if (mins == 0) { minutes = "00"; }
        if (mins < 10 && mins > 0) { minutes = "0" + minutes; }
        hours = String.valueOf(hrs);
        if (hrs == 0) { hours = "00"; }
        if (hrs < 10 && hrs > 0) { hours = "0" + hours; }

        // Tenths come from the third-to-last digit of the millisecond count. For example, 65,432 →
        // "432" → "4", shown as "01:05.4". Two-digit values get a leading 0 and single digits
        // become "000", so very small times show tenths 0.
        milliseconds = String.valueOf((long)time);
        if (milliseconds.length() == 2) { milliseconds = "0" + milliseconds; }
        if (milliseconds.length() <= 1) { milliseconds = "000"; }
        milliseconds = milliseconds.substring(milliseconds.length() - 3);
        milliseconds = milliseconds.substring(0, milliseconds.length() - 2);

        // Tenths are shown only when the preference is on.
        if (showTenths) {
            txt_clock.setText(minutes + ":" + seconds + "." + milliseconds);
        } else {
            txt_clock.setText(minutes + ":" + seconds);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // reset focus when we do something like open a menu options setup screen
    private void resetFocus() {
        // Moving focus to the game card and hiding the keyboard ends any note editing before the
        // next action.
        card_game.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_notes.getWindowToken(), 0);
    }

    ///////////////////////////////////////////////////////////////////////////////
    private void updateUi() {
        // The premium note is shown only in portrait and only while premium is not owned.
        card_premium.setVisibility((PORT_LAYOUT && !mIsPremium ? View.VISIBLE : View.GONE));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // simple helper text popup method
    void messageDialog(String txt) {
        // Simple modal message with one OK button that just closes it.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(txt);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    void messageLog(String txt) {
        Log.d(TAG, txt);
        Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    private void setupBilling() {
        // Builds a billing client with pending purchases enabled and connects. A successful
        // connection leads to queryPurchases; a failed or lost one ends the connection.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        Log.d(TAG, "IAB start connection");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Only an OK setup result goes on to query purchases.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "IAB setup finished with SUCCESS");
                    queryPurchases();
                }
                else {
                    Log.d(TAG, String.format("IAB setup finished with code %d", responseCode));
                    closeBillingConnection();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "IAB service disconnected");
                // A lost connection is not retried; premium keeps its cached value until the next
                // start.
                closeBillingConnection();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////
    private void queryPurchases() {
        // Checks owned in-app products for SKU_PREMIUM, acknowledges it, caches the result and
        // updates the UI, then ends the connection.
        if (!billingClient.isReady()) {
            Log.d(TAG, "IAB billing client is not ready to query purchases");
            closeBillingConnection();
        }
        else {
            Log.d(TAG, "IAB query purchases");

            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build();

            // The result arrives asynchronously in this callback rather than as a return value.
            billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
                boolean isPremiumPurchased = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Only completed purchases count; pending ones are skipped.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            List<String> skus = purchase.getProducts();
                            for (String sku : skus) {
                                if (sku.equals(SKU_PREMIUM)) {
                                    // The premium purchase is acknowledged here, and its id ends
                                    // both loops.
                                    acknowledgePurchase(purchase);
                                    isPremiumPurchased = true;
                                    break;
                                }
                            }
                            if (isPremiumPurchased)
                                break;
                        }
                    }
                }

                // The query result replaces the cached flag, so an install without the purchase is
                // stored as not premium.
                mIsPremium = isPremiumPurchased;

                Log.d(TAG, (mIsPremium ? "IAB item purchased" : "IAB item not purchased"));

                SharedPreferences prefs = getSharedPreferences(getString(R.string.PREF_MISC_GROUP), 0);
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is cached so the next onCreate can skip billing when premium is owned.
                editor.putBoolean(getString(R.string.PREF_MISC_PREMIUM_PURCHASED), mIsPremium);
                editor.commit();

                // The view change is posted with runOnUiThread so it runs on the main thread
                // whichever thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUi();
                    }
                });

                // The connection is ended once the query result has been handled.
                closeBillingConnection();
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    private void acknowledgePurchase(Purchase purchase) {
        // Only purchases not yet acknowledged are sent for acknowledgement; the response listener
        // just logs the result.
        if (!purchase.isAcknowledged()) {
            Log.d(TAG, "IAB acknowledge purchase");

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    private void closeBillingConnection() {
        Log.d(TAG, "IAB end connection");
        // Ends the billing connection; it is reached after setup failure, disconnection or a
        // finished query.
        billingClient.endConnection();
    }

    ///////////////////////////////////////////////////////////////////////////////
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Purchase updates are only logged; the premium state comes from queryPurchases and
            // the Prefs screen result.
            Log.d(TAG, "IAB purchasesUpdatedListener - onPurchasesUpdated");
        }
    };

    ///////////////////////////////////////////////////////////////////////////////
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // The acknowledgement result is only logged and does not change mIsPremium.
            Log.d(TAG, "IAB purchasesUpdatedListener - onAcknowledgePurchaseResponse");
        }
    };
}
