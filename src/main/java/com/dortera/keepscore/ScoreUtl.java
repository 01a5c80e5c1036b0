/*
 * Packs a scoring event's team, sign, points, period and seconds into one int and reads each field
 * back. Bit 0 holds team minus one, bit 1 the sign, bits 2–6 points, bits 7–11 period and bits
 * 16–31 seconds; vals2int leaves bits 12–15 zero.
 */
package com.dortera.keepscore;

public class ScoreUtl {
    public static final int BIT_PER_MASK = 31;
    public static final int BIT_PER_SHIFT = 7;
    public static final int BIT_PNTS_MASK = 31;
    public static final int BIT_PNTS_SHIFT = 2;
    public static final int BIT_SEC_MASK = 65535;
    public static final int BIT_SEC_SHIFT = 16;
    public static final int BIT_SIGN_MASK = 1;
    public static final int BIT_SIGN_SHIFT = 1;
    public static final int BIT_SPARE_MASK = 15;
    public static final int BIT_SPARE_SHIFT = 12;
    public static final int BIT_TEAM_MASK = 1;
    public static final int BIT_TEAM_SHIFT = 0;
    public static final int PT_NEG = 1;
    public static final int PT_POS = 0;
    public static final int TEAM_A = 1;
    public static final int TEAM_B = 2;
    public static final int TEAM_NONE = 0;

    /**
     * Unpacks every field, adds pnt_chg to the points and repacks; only the low five bits of the
     * sum are kept, so 30 + 3 stores 1.
     */
    public static int update_points(int score_diff, int pnt_chg) {
        return vals2int(get_team(score_diff), get_sign(score_diff), get_points(score_diff) + pnt_chg, get_period(score_diff), get_seconds(score_diff));
    }

    public static int get_period(int score_diff) {
        return (score_diff >> BIT_PER_SHIFT) & BIT_PER_MASK;
    }

    public static int get_points(int score_diff) {
        return (score_diff >> BIT_PNTS_SHIFT) & BIT_PNTS_MASK;
    }

    public static int get_seconds(int score_diff) {
        return (score_diff >> BIT_SEC_SHIFT) & BIT_SEC_MASK;
    }

    public static int get_sign(int score_diff) {
        return (score_diff >> BIT_SIGN_SHIFT) & BIT_SIGN_MASK;
    }

    public static int get_team(int score_diff) {
        // Adding one back makes the result always TEAM_A or TEAM_B, never TEAM_NONE.
        return ((score_diff >> BIT_TEAM_SHIFT) & BIT_TEAM_MASK) + 1;
    }

    // Packs team, sign, points, period and seconds into one int
    public static int vals2int(int team, int sign, int pnts, int period, int sec) {
        // Example: team 2, sign 0, points 3, period 1 and 90 seconds give 1 + 12 + 128 + 5898240 =
        // 5898381.
        return ((team - 1) & BIT_TEAM_MASK) + ((sign & BIT_SIGN_MASK) << BIT_SIGN_SHIFT) + ((pnts & BIT_PNTS_MASK) << BIT_PNTS_SHIFT) + ((period & BIT_PER_MASK) << BIT_PER_SHIFT) + ((BIT_SEC_MASK & sec) << BIT_SEC_SHIFT);
    }
}
