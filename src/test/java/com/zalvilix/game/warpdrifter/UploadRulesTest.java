/*
 * Checks the game-over upload rules by calling GamePanel's private upload methods through
 * reflection on panels built for each mode and speed, with an account signed in before each test.
 * games() reads the GamesStandIn log and then clears it, so each assertion sees only the lines the
 * last calls produced. One test maps each mode, speed and stat to its leaderboard, one checks the
 * best-drift rounding, and one walks the achievement thresholds by comparing a run just below each
 * with a run at it.
 */
package com.zalvilix.game.warpdrifter;

import static com.zalvilix.game.warpdrifter.ModeMenuTest.MENUS;
import static com.zalvilix.game.warpdrifter.ModeMenuTest.SPEEDS;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the game-over uploads, through GamePanel's own (private) upload methods on a signed-in
 * account, read from the Play Games stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    /**
     * The Game activity built in setup; every panel in these tests is constructed against it and
     * its window's decor view.
     */
    private Activity game;

    @Before
    public void signedInGame() {
        Host.prepare();
        RuntimeEnvironment.getApplication().getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE)
                .edit().putString("name", "Ada Drifter").commit();
        // Game measures the display that GamePanel sizes itself by.
        game = Robolectric.buildActivity(Game.class, new Intent().putExtra("message", "Normal").putExtra("mode", "Classic"))
                .setup().get();
        // 200 ms of main-looper time lets the game's posted startup work run before any panel is
        // built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private GamePanel panel(String mode, String speed) {
        // Apart from speed and mode every panel gets the same fixed arguments, so only those two
        // vary between tests.
        return new GamePanel(game, game.getWindow().getDecorView(), R.drawable.explosion_new, R.drawable.explosion_new,
                0xFF00FF00, -33, 15, 80, 0.02, 400, 900, 3.0, speed, mode);
    }

    private static Object call(GamePanel panel, String name, Object... args) throws Exception {
        // Takes the first declared method with that name whatever its parameters, so overloads are
        // not told apart; invoke unboxes the arguments, so 157L fits a long parameter.
        for (Method method : GamePanel.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(panel, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The stand-in's log since the last call, shortened: "+1" an increment of id 1, "32" an unlock of id 32. */
    private static String games() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamesStandIn")) {
            // Unlike SignInTest's version this keeps the "leaderboard_" prefix, and the log is
            // cleared after reading so the next call starts empty.
            out.add(item.msg.replaceAll("^increment my_achievement_id_(\\d+) 1$", "+$1")
                    .replaceAll("^unlock my_achievement_id_|^submitScore ", ""));
        }
        ShadowLog.clear();
        return String.join(" ", out);
    }

    @Test
    public void eachModeSpeedAndStatPicksItsOwnLeaderboard() throws Exception {
        String[] modes = {"classic", "modern", "narrow", "narrow_mod", "endless", "endless_mod"};
        String[] warps = {"warp5", "warp8", "warp10"};
        String[] stats = {"score", "distance", "tot_drifts", "best_drift"};
        for (int m = 0; m < MENUS.length; m++) {
            GamePanel panel = panel(MENUS[m].mode(), "Normal");
            for (int s = 0; s < SPEEDS.length; s++) {
                // Stat indexes 0 to 3 are score, distance, total drifts and best drift, in the
                // order of stats; index 4 is tried as well.
                for (int stat = 0; stat < 5; stat++) {
                    call(panel, "uploadNewHighScores", MENUS[m].mode(), SPEEDS[s], stat, 157L);
                }
                // The best drift goes through fixBestDriftScoreUpload (157 to 158); the level (index 4) has no board.
                StringBuilder expected = new StringBuilder();
                for (String stat : stats) {
                    String value = stat.equals("best_drift") ? " 158" : " 157";
                    // modes and warps run parallel to MENUS and SPEEDS, so for Classic at the
                    // first speed the text starts "leaderboard_warp5_classic_score 157" and ends
                    // "leaderboard_warp5_classic_best_drift 158", one space between entries.
                    expected.append(expected.length() == 0 ? "" : " ").append("leaderboard_").append(warps[s]).append('_')
                            .append(modes[m]).append('_').append(stat).append(value);
                }
                assertEquals(MENUS[m].mode() + " " + SPEEDS[s], expected.toString(), games());
            }
            // The speed text "Warp 5" matches no speed, so even stat 0 uploads nothing.
            call(panel, "uploadNewHighScores", MENUS[m].mode(), "Warp 5", 0, 157L);
            assertEquals("", games());
        }

        // Nobody signed in: the stand-in refuses the account and the code's catch drops the upload.
        RuntimeEnvironment.getApplication().getSharedPreferences("google_sign_in_stand_in", 0).edit().clear().commit();
        call(panel("Classic", "Normal"), "uploadNewHighScores", "Classic", "Normal", 0, 157L);
        // Values past every threshold checked below still log nothing once signed out.
        call(panel("Classic", "Normal"), "updateAchievements", 55, 1000000L, 10000L, 1.4, 100.0, 200);
        assertEquals("", games());
    }

    @Test
    public void bestDriftGoesUpToTheNextEvenStepFrom100To222() throws Exception {
        GamePanel panel = panel("Classic", "Normal");
        for (long drift = 0; drift <= 230; drift++) {
            // Odd values go up by one and even ones stay, then the result is clamped to 100..222:
            // 157 gives 158, 158 stays, 50 gives 100 and 223 gives 224 and then 222.
            long expected = Math.min(222, Math.max(100, drift + drift % 2));
            assertEquals("drift " + drift, expected, call(panel, "fixBestDriftScoreUpload", drift));
        }
    }

    /** Changes one of updateAchievements' values from just below a threshold to it, and checks what it adds. */
    private void threshold(GamePanel panel, int which, double below, double at, String added) throws Exception {
        double[] values = {1, 0, 0, 1.0, 1, 0};   // level, score, distance, best drift, total drifts, experience
        String[] runs = new String[2];
        for (int i = 0; i < 2; i++) {
            // The first call uses the value just below, the second the value at the threshold;
            // every other value stays at its low default.
            values[which] = i == 0 ? below : at;
            // The casts match the types updateAchievements takes: int level, long score and
            // distance, double best drift and total drifts, int experience.
            call(panel, "updateAchievements", (int) values[0], (long) values[1], (long) values[2], values[3], values[4],
                    (int) values[5]);
            runs[i] = games();
        }
        List<String> more = new ArrayList<>(List.of(runs[1].split(" ")));
        // removeAll drops every token the lower run logged, so only what the threshold added
        // remains; distance 199 to 200 leaves "+1 +2 +3 +4", and equal runs leave "".
        more.removeAll(List.of(runs[0].split(" ")));
        String[] names = {"level", "score", "distance", "best drift", "total drifts", "experience"};
        assertEquals(names[which] + " " + at, added, String.join(" ", more));
    }

    @Test
    public void achievementsUnlockAtEachDistanceAndScoreThresholdAndNotJustBelow() throws Exception {
        final int level = 0, score = 1, distance = 2, drift = 3, drifts = 4, exp = 5;
        GamePanel classic = panel("Classic", "Normal");
        threshold(classic, distance, 199, 200, "+1 +2 +3 +4");
        threshold(classic, distance, 499, 500, "32");
        threshold(classic, distance, 799, 800, "9");
        threshold(classic, distance, 1199, 1200, "15");
        // 1299 is already past Classic's 1200 step, so moving to 1400 adds nothing.
        threshold(classic, distance, 1299, 1400, "");
        threshold(panel("Modern", "Fast"), distance, 499, 500, "33");
        threshold(panel("Modern", "Fast"), distance, 799, 800, "10");
        threshold(panel("Modern", "Fast"), distance, 1299, 1300, "16");
        threshold(panel("Narrow Classic", "Extreme"), distance, 499, 500, "31");
        threshold(panel("Narrow Classic", "Extreme"), distance, 799, 800, "11");
        threshold(panel("Narrow Classic", "Extreme"), distance, 1399, 1400, "17");
        threshold(panel("Narrow Modern", "Normal"), distance, 499, 500, "34");
        threshold(panel("Narrow Modern", "Normal"), distance, 799, 800, "12");
        threshold(panel("Endless Classic", "Normal"), distance, 9999, 10000, "13");
        threshold(panel("Endless Modern", "Normal"), distance, 9999, 10000, "14");
        // Endless Modern gains nothing between 499 and 800; its distance unlock checked here is at
        // 10000.
        threshold(panel("Endless Modern", "Normal"), distance, 499, 800, "");

        threshold(classic, score, 9999, 10000, "27");
        threshold(classic, score, 99999, 100000, "28");
        threshold(classic, score, 499999, 500000, "29");
        threshold(classic, score, 999999, 1000000, "30");

        threshold(classic, level, 9, 10, "5");
        threshold(classic, level, 19, 20, "6");
        threshold(classic, level, 29, 30, "7");
        threshold(classic, level, 54, 55, "8");
        threshold(classic, drift, 1.19, 1.2, "18");
        threshold(classic, drift, 1.29, 1.3, "19");
        threshold(classic, drift, 1.39, 1.4, "20");
        threshold(classic, exp, 99, 100, "22");
        threshold(classic, exp, 199, 200, "23");
        threshold(classic, drifts, 49, 50, "24");
        threshold(classic, drifts, 74, 75, "25");
        threshold(classic, drifts, 99, 100, "26");

        // A run without drifts counts only from 800 ly.
        call(classic, "updateAchievements", 1, 0L, 799L, 1.0, 0.0, 0);
        // With total drifts 0.0, 799 ly gives the same set as a Classic run past 500, and at 800
        // id 21 appears beside the usual 9.
        assertEquals("+1 +2 +3 +4 32", games());
        call(classic, "updateAchievements", 1, 0L, 800L, 1.0, 0.0, 0);
        assertEquals("+1 +2 +3 +4 32 9 21", games());
    }
}
