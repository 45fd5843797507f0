/*
 * Checks PlayModeUnlockCheck over every mode and speed constant and over out-of-range pairs, then
 * each mode menu's high-scores dialog against records written in the preference layout the helper
 * copies from GamePanel.showScoresEnd. MENUS, SPEEDS, open and row are shared from ModeMenuTest,
 * so a menu is reached from the main menu as in the app. Record set k goes to speed k - 1, so each
 * speed's row has its own values to tell apart.
 */
package com.zalvilix.game.warpdrifter;

import static com.zalvilix.game.warpdrifter.ModeMenuTest.MENUS;
import static com.zalvilix.game.warpdrifter.ModeMenuTest.SPEEDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/** The rules the mode menus rest on: PlayModeUnlockCheck, and the records GamePanel saves. */
@RunWith(RobolectricTestRunner.class)
public class ModeMenuRulesTest {

    @Before
    public void host() {
        // Needed before any screen is built, as in the other screen tests.
        Host.prepare();
    }

    @Test
    public void everyModeAndSpeedUnlocksFromLevelZeroAndAnythingElseStaysLockedAtLevelZero() {
        // The loops assume the mode constants CLASSIC to ENDLESSMODERN and the speeds NORMAL to
        // EXTREME are consecutive ints.
        for (int mode = PlayModeUnlockCheck.CLASSIC; mode <= PlayModeUnlockCheck.ENDLESSMODERN; mode++) {
            for (int speed = PlayModeUnlockCheck.NORMAL; speed <= PlayModeUnlockCheck.EXTREME; speed++) {
                PlayModeUnlockCheck check = new PlayModeUnlockCheck(mode, speed, 0);
                assertTrue(mode + "/" + speed, check.playModeUnlocked());
                // The unlock level comes back as the string "0" for every known pair.
                assertEquals("0", check.unlockLevel());
                // Level -1 lies below 0, so the same pair is locked.
                check = new PlayModeUnlockCheck(mode, speed, -1);
                assertFalse(mode + "/" + speed, check.playModeUnlocked());
                assertEquals("0", check.unlockLevel());
            }
        }
        // An unknown mode or speed (a speed in the mode's place, a mode in the speed's place).
        for (int[] unknown : new int[][] {{6, 6}, {-1, 7}, {0, 5}, {5, 9}}) {
            // Even at level 100 an unknown pair stays locked, and its unlock level still reads
            // "0".
            PlayModeUnlockCheck check = new PlayModeUnlockCheck(unknown[0], unknown[1], 100);
            assertFalse(Arrays.toString(unknown), check.playModeUnlocked());
            assertEquals("0", check.unlockLevel());
        }
    }

    /** Saves record set k (1 to 3) under the keys and types GamePanel.showScoresEnd writes them. */
    private static void saveLikeGamePanel(String speed, String mode, int k) {
        // One preferences file per speed and mode, named by plain concatenation: Fast and Narrow
        // Classic give "high_scoresFastNarrow Classic", space included.
        Context context = RuntimeEnvironment.getApplication();
        // Values grow with k so rows differ; the two drift values are strings, and averageDrift
        // uses four decimals in the US locale, so k = 2 gives "2.5000".
        context.getSharedPreferences("high_scores" + speed + mode, 0).edit()
                .putLong("highscore", 12345L * k)
                .putLong("highdistance", 2000L * k)
                .putInt("mostDrifts", 40 + k)
                .putString("highdrift", Double.toString(2.5 + k))
                .putLong("totalDistance", 10000L * k)
                .putLong("averagescore", 1000L * k)
                .putInt("totalRuns", 2 + k)
                .putString("averageDrift", new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(1.25 * k))
                .putInt("totalDrifts", 100 * k)
                .commit();
    }

    @Test
    public void highScoresShowEverySpeedsRecordsAsGamePanelSavesThem() {
        for (ModeMenuTest.Menu menu : MENUS) {
            for (int s = 0; s < 3; s++) {
                // Speed index s gets record set s + 1.
                saveLikeGamePanel(SPEEDS[s], menu.mode(), s + 1);
            }
            Activity activity = ModeMenuTest.open(menu).get();
            activity.findViewById(R.id.high_scores).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int k = 1; k <= 3; k++) {
                // Endless modes save the multiplier times 100 as the score and show it as a multiplier.
                String best = menu.endless() ? new String[] {"123.45x", "246.90x", "370.35x"}[k - 1] : String.format(Locale.US, "%,d", 12345 * k);
                // The average score, 1000 * k, shows the same way in endless modes: 2000 becomes
                // 20.00x.
                String average = menu.endless() ? (10 * k) + ".00x" : String.format(Locale.US, "%,d", 1000 * k);
                // For k = 2 (Fast): best drift 4.5x, average distance 20000 / 4 = 5,000 ly, 4 runs
                // and 200 drifts.
                assertEquals(menu.mode() + " " + SPEEDS[k - 1], Arrays.asList(best,
                        String.format(Locale.US, "%,d ly", 2000 * k),
                        String.valueOf(40 + k),
                        (2.5 + k) + "x",
                        average,
                        // the average distance is the total over the runs, cut to whole light years
                        String.format(Locale.US, "%,d ly", 10000 * k / (2 + k)),
                        new String[] {"1.2500x", "2.5000x", "3.7500x"}[k - 1],
                        String.format(Locale.US, "%,d ly", 10000 * k),
                        String.valueOf(100 * k),
                        String.valueOf(2 + k)), ModeMenuTest.row(dialog, k - 1));
            }
        }
    }
}
