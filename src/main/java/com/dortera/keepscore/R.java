package com.dortera.keepscore;

public final class R {

    public static final class array {
        public static int bkColorArray = 2130903040;
        public static int bkColorVals = 2130903041;
        public static int fontArray = 2130903042;
        public static int fontVals = 2130903043;
        public static int sportsArray = 2130903044;
        public static int sportsVals = 2130903045;
        public static int txtColorArray = 2130903046;
        public static int txtColorVals = 2130903047;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int colorAccent = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryDark = 2131099698;
        public static int white = 2131100436;

        private color() {
        }
    }

    public static final class drawable {
        public static int help_l = 2131230876;
        public static int help_p = 2131230877;
        public static int ic_action_about = 2131230878;
        public static int ic_action_collapse = 2131230879;
        public static int ic_action_expand = 2131230880;
        public static int ic_action_new = 2131230881;
        public static int ic_action_settings = 2131230882;
        public static int ic_action_share = 2131230883;
        public static int ic_action_undo = 2131230884;
        public static int ic_launcher_background = 2131230895;
        public static int ic_launcher_foreground = 2131230896;
        public static int switch_bg_disabled_holo_light = 2131230978;
        public static int textfield_score = 2131230980;
        public static int xml_menubar_help = 2131230983;
        public static int xml_menubar_newgame = 2131230984;
        public static int xml_menubar_settings = 2131230985;
        public static int xml_menubar_share = 2131230986;
        public static int xml_menubar_undo = 2131230987;

        private drawable() {
        }
    }

    public static final class id {
        public static int MenuBtnHelp = 2131296262;
        public static int MenuBtnNewGame = 2131296263;
        public static int MenuBtnSettings = 2131296264;
        public static int MenuBtnShare = 2131296265;
        public static int MenuBtnText = 2131296266;
        public static int MenuBtnUndo = 2131296267;
        public static int SetupBackgroundColorLabel = 2131296274;
        public static int SetupBackgroundColorSetup = 2131296275;
        public static int SetupFontSizeDown = 2131296276;
        public static int SetupFontSizeLabel = 2131296277;
        public static int SetupFontSizeNum = 2131296278;
        public static int SetupFontSizeReset = 2131296279;
        public static int SetupFontSizeUp = 2131296280;
        public static int SetupFontTypeLabel = 2131296281;
        public static int SetupFontTypeSelect = 2131296282;
        public static int SetupMoreBtn = 2131296283;
        public static int SetupScoreColorSelect = 2131296284;
        public static int awayScore = 2131296362;
        public static int btnAwayDown1 = 2131296374;
        public static int btnAwayUp1 = 2131296375;
        public static int btnAwayUp10 = 2131296376;
        public static int btnAwayUp2 = 2131296377;
        public static int btnAwayUp3 = 2131296378;
        public static int btnAwayUp4 = 2131296379;
        public static int btnAwayUp5 = 2131296380;
        public static int btnAwayUp6 = 2131296381;
        public static int btnHomeDown1 = 2131296382;
        public static int btnHomeUp1 = 2131296383;
        public static int btnHomeUp10 = 2131296384;
        public static int btnHomeUp2 = 2131296385;
        public static int btnHomeUp3 = 2131296386;
        public static int btnHomeUp4 = 2131296387;
        public static int btnHomeUp5 = 2131296388;
        public static int btnHomeUp6 = 2131296389;
        public static int cardGame = 2131296394;
        public static int cardGraph = 2131296395;
        public static int cardHistory = 2131296396;
        public static int cardLocation = 2131296397;
        public static int cardNotes = 2131296398;
        public static int cardPremium = 2131296399;
        public static int cardScore = 2131296400;
        public static int cardSetup = 2131296401;
        public static int cardTime = 2131296402;
        public static int editNotes = 2131296473;
        public static int editText1 = 2131296474;
        public static int grp1_text = 2131296512;
        public static int grp1_title = 2131296513;
        public static int grp2_text = 2131296514;
        public static int grp2_title = 2131296515;
        public static int grp3_text = 2131296516;
        public static int grp3_title = 2131296517;
        public static int grp4_text = 2131296518;
        public static int grp4_title = 2131296519;
        public static int grp5_text = 2131296520;
        public static int grp5_title = 2131296521;
        public static int grp6_text = 2131296522;
        public static int grp6_title = 2131296523;
        public static int grp7_text = 2131296524;
        public static int grp7_title = 2131296525;
        public static int grp8_text = 2131296526;
        public static int grp8_title = 2131296527;
        public static int headTable = 2131296528;
        public static int header = 2131296529;
        public static int homeScore = 2131296535;
        public static int image = 2131296544;
        public static int imgHelp = 2131296545;
        public static int imgTimeout1 = 2131296546;
        public static int imgTimeout2 = 2131296547;
        public static int imgTimeout3 = 2131296548;
        public static int layoutBtnAwayDown1 = 2131296561;
        public static int layoutBtnAwayUp1 = 2131296562;
        public static int layoutBtnAwayUp10 = 2131296563;
        public static int layoutBtnAwayUp2 = 2131296564;
        public static int layoutBtnAwayUp3 = 2131296565;
        public static int layoutBtnAwayUp4 = 2131296566;
        public static int layoutBtnAwayUp5 = 2131296567;
        public static int layoutBtnAwayUp6 = 2131296568;
        public static int layoutBtnHomeDown1 = 2131296569;
        public static int layoutBtnHomeUp1 = 2131296570;
        public static int layoutBtnHomeUp10 = 2131296571;
        public static int layoutBtnHomeUp2 = 2131296572;
        public static int layoutBtnHomeUp3 = 2131296573;
        public static int layoutBtnHomeUp4 = 2131296574;
        public static int layoutBtnHomeUp5 = 2131296575;
        public static int layoutBtnHomeUp6 = 2131296576;
        public static int layoutTennisScoreGrp = 2131296577;
        public static int layoutTimeoutA = 2131296578;
        public static int layoutTimeoutH = 2131296579;
        public static int layout_root = 2131296580;
        public static int line1 = 2131296585;
        public static int listView1 = 2131296589;
        public static int main = 2131296592;
        public static int tennisScoreGrp = 2131296793;
        public static int tennisSet1a = 2131296794;
        public static int tennisSet1h = 2131296795;
        public static int tennisSet2a = 2131296796;
        public static int tennisSet2h = 2131296797;
        public static int tennisSet3a = 2131296798;
        public static int tennisSet3h = 2131296799;
        public static int textView1 = 2131296807;
        public static int timeoutA = 2131296818;
        public static int timeoutH = 2131296819;
        public static int txtAwayLabel = 2131296838;
        public static int txtHistory = 2131296839;
        public static int txtHomeLabel = 2131296840;
        public static int txtLocation = 2131296841;
        public static int txtLocationLbl = 2131296842;
        public static int txtPeriod = 2131296843;
        public static int txtPeriodLabel = 2131296844;
        public static int txtPremiumNote = 2131296845;
        public static int txtStopwatch = 2131296846;
        public static int txtStopwatchLabel = 2131296847;
        public static int txtTimeout = 2131296848;
        public static int txtVsLabel = 2131296849;
        public static int view1 = 2131296856;
        public static int viewMain = 2131296857;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int edit_label = 2131492909;
        public static int edit_list = 2131492910;
        public static int help = 2131492911;
        public static int inc_btn_score = 2131492914;
        public static int inc_layout_tennis_sets = 2131492915;
        public static int inc_layout_timeout_grp = 2131492916;
        public static int pick_contacts = 2131492974;
        public static int whatsnew_dlg = 2131492979;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int buzzer2 = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static int PREF_KEY_APPINFO = 2131820544;
        public static int PREF_KEY_APPSETTINGS = 2131820545;
        public static int PREF_KEY_AUTOSHARE = 2131820546;
        public static int PREF_KEY_AUTOSHARE_CHK = 2131820547;
        public static int PREF_KEY_AUTOSHARE_LIST = 2131820548;
        public static int PREF_KEY_AUTOSHARE_NUMS = 2131820549;
        public static int PREF_KEY_BTNS = 2131820550;
        public static int PREF_KEY_BUZZER = 2131820551;
        public static int PREF_KEY_BUZZER_VOLUME = 2131820552;
        public static int PREF_KEY_COUNTDOWN = 2131820553;
        public static int PREF_KEY_DATA = 2131820554;
        public static int PREF_KEY_DATA_LOCS = 2131820555;
        public static int PREF_KEY_DATA_TEAMS = 2131820556;
        public static int PREF_KEY_FBLIKE = 2131820557;
        public static int PREF_KEY_GRAPH = 2131820558;
        public static int PREF_KEY_HISTORY = 2131820559;
        public static int PREF_KEY_LOC = 2131820560;
        public static int PREF_KEY_NOTES = 2131820561;
        public static int PREF_KEY_PER = 2131820562;
        public static int PREF_KEY_SCREEN = 2131820563;
        public static int PREF_KEY_SPORT = 2131820564;
        public static int PREF_KEY_TENTHS = 2131820565;
        public static int PREF_KEY_THEME = 2131820566;
        public static int PREF_KEY_THEMESETTINGS = 2131820567;
        public static int PREF_KEY_THEME_BACKK_COLOR = 2131820568;
        public static int PREF_KEY_THEME_FONT_SIZE_OTHER = 2131820569;
        public static int PREF_KEY_THEME_FONT_SIZE_SCORE = 2131820570;
        public static int PREF_KEY_THEME_FONT_TYPE = 2131820571;
        public static int PREF_KEY_THEME_TEXT_COLOR = 2131820572;
        public static int PREF_KEY_TIMER = 2131820573;
        public static int PREF_KEY_TIMER_NUM = 2131820574;
        public static int PREF_KEY_VERSION = 2131820575;
        public static int PREF_LAST_AWAY_NAME = 2131820576;
        public static int PREF_LAST_AWAY_SCORE = 2131820577;
        public static int PREF_LAST_AWAY_TIMEOUTS = 2131820578;
        public static int PREF_LAST_GROUP = 2131820579;
        public static int PREF_LAST_HOME_NAME = 2131820580;
        public static int PREF_LAST_HOME_SCORE = 2131820581;
        public static int PREF_LAST_HOME_TIMEOUTS = 2131820582;
        public static int PREF_LAST_LOCATION = 2131820583;
        public static int PREF_LAST_NOTES = 2131820584;
        public static int PREF_LAST_PAUSED = 2131820585;
        public static int PREF_LAST_PERIOD = 2131820586;
        public static int PREF_LAST_PERIOD_NAME = 2131820587;
        public static int PREF_LAST_RUNNING = 2131820588;
        public static int PREF_LAST_TENNISSCORE = 2131820589;
        public static int PREF_LAST_TIME_ELAPSED = 2131820590;
        public static int PREF_LAST_TIME_EXIT = 2131820591;
        public static int PREF_LAST_VERSION = 2131820592;
        public static int PREF_LAST_WARNDEC = 2131820593;
        public static int PREF_MISC_GROUP = 2131820594;
        public static int PREF_MISC_PREMIUM_PURCHASED = 2131820595;
        public static int STR_4SPACES = 2131820596;
        public static int STR_AWAY = 2131820597;
        public static int STR_HOME = 2131820598;
        public static int STR_MENU_HELP = 2131820599;
        public static int STR_MENU_NEWGAME = 2131820600;
        public static int STR_MENU_SETTINGS = 2131820601;
        public static int STR_MENU_SHARE = 2131820602;
        public static int STR_MENU_UNDO = 2131820603;
        public static int STR_TIMEOUTS = 2131820604;
        public static int app_name = 2131820633;
        public static int premium_request_message = 2131820783;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int Base_Theme_KeepScoreScoreboard = 2131886170;
        public static int Theme_KeepScoreScoreboard = 2131886633;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;
        public static int main_prefs = 2132017155;

        private xml() {
        }
    }

    private R() {
    }
}
