/*
 * Checks the game's rules by driving a GamePanel one frame at a time. The run helper builds a Game
 * activity for a mode at Normal speed, stops its loop thread through GameHost.ready and taps to
 * start, after which each test calls update on the panel or the player directly and places walls
 * or track items by reflection. Outcomes are read from the player, the panel's private fields, the
 * sound pool's playback records, the scores dialog and the shared preferences written by
 * showScoresEnd. The animation test needs no game and uses real sleeps against Animation's
 * nanoTime clock.
 */
package com.zalvilix.game.warpdrifter;

import static com.zalvilix.game.warpdrifter.Host.idle;
import static com.zalvilix.game.warpdrifter.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The rules a run rests on: frame timing, walls, drifts, distance, track items, EXP and records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameRulesTest {

    /**
     * Set only by run, so it stays null in tests that build no game, and the teardown then skips
     * pausing.
     */
    private ActivityController<Game> controller;

    /** A run of the given mode at Normal speed, started by a tap. */
    private GamePanel run(String mode) throws InterruptedException {
        Host.prepare();
        controller = GameHost.start(mode, "Normal");
        // ready leaves no loop thread running, so the frames in each test are exactly the update
        // calls it makes.
        GamePanel panel = GameHost.ready(controller.get());
        GameHost.tap(panel);
        return panel;
    }

    @After
    public void leaveTheGame() {
        if (controller != null) controller.pause();
    }

    /** Frames without a touch until the player has completed this many drifts in a row. */
    private static void drift(Player player, int drifts) {
        while (player.getTotalDrifts() < drifts) player.update();
    }

    @Test
    public void anAnimationMovesOnAFrameOnceItsDelayHasPassedAndThenHasPlayedOnce() throws Exception {
        Bitmap[] frames = new Bitmap[3];
        for (int i = 0; i < frames.length; i++) frames[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Animation animation = new Animation();
        animation.setFrames(frames);
        animation.setDelay(200);

        // With a 200 ms delay and 250 ms sleeps, each later update sees the delay passed exactly
        // once: frames go 0, 1, 2, then index 3 reaches the length of 3 and wraps to 0, setting
        // playedOnce. The first update comes at once, so it leaves frame 0.
        animation.update();
        assertEquals(0, animation.getFrame());
        Thread.sleep(250);
        animation.update();
        assertSame(frames[1], animation.getImage());
        Thread.sleep(250);
        animation.update();
        assertEquals(2, animation.getFrame());
        assertFalse(animation.playedOnce());
        Thread.sleep(250);
        animation.update();
        assertEquals(0, animation.getFrame());
        assertTrue(animation.playedOnce());
    }

    @Test
    public void aWallEndsTheRunWhenItTouchesTheShip() throws Exception {
        GamePanel panel = run("Classic");
        Player player = GameHost.player(panel);
        List<LeftBorder> left = ReflectionHelpers.getField(panel, "leftBorder");
        List<RightBorder> right = ReflectionHelpers.getField(panel, "rightBorder");
        // The left wall ends exactly at the ship's left edge and the right wall starts exactly at
        // its right edge, so walls that only touch its edges leave the run going.
        for (LeftBorder row : left) row.setWidth((int) player.getX());
        for (RightBorder row : right) row.setX(player.getX() + player.getWidth());
        panel.update();
        assertTrue(player.getPlaying());

        // The right wing reaches three quarters of the ship's width.
        for (RightBorder row : right) row.setX(player.getX() + player.getWidth() * 3 / 4.0);
        panel.update();
        assertFalse(player.getPlaying());
        // The explosion plays from SoundThread's own thread, so played waits for it.
        assertTrue(GameHost.played(panel, R.raw.explosionsoundfour));
    }

    @Test
    public void aDriftMultipliesTheScoreAndAnEndlessRunScoresTheMultipliersSum() throws Exception {
        GamePanel panel = run("Endless Classic");
        Player player = GameHost.player(panel);
        for (int drifts = 1; drifts <= 7; drifts++) {
            long score = 0;
            while (player.getTotalDrifts() < drifts) {
                // score is read just before the update that completes the drift, so it is the
                // score the multiplier acts on.
                score = player.getScore();
                player.update();
            }
            // The n-th drift in a row multiplies by 1 + 0.02n, and the check allows the frame's
            // own point to be added before or after multiplying; drift 7 gives 1.14, which stays
            // the best drift.
            double multiplier = 1 + drifts * 0.02;
            long multiplied = player.getScore();
            assertTrue(multiplied + " after " + score, multiplied == (long) (multiplier * score) || multiplied == (long) (multiplier * (score + 1)));
        }
        assertEquals(1.14, player.getBestDrift(), 0);

        // A touch starts the multiplier over: .02 + .04 + ... + .14, then .02 again.
        player.setDriftRight(true);
        // Holding right for one frame breaks the streak, and drift(player, 8) then needs just one
        // more drift, making the sum .56 + .02.
        player.update();
        player.setDriftRight(false);
        drift(player, 8);
        panel.update();
        assertEquals("DriftX: .58", ReflectionHelpers.getField(panel, "scoreString"));
        // An endless run's dialog shows that sum as its score; later waits 1300 ms of real time
        // for the dialog, since the game's timers read the real clock.
        GameHost.driftRightIntoTheWall(panel);
        GameHost.later(panel, 1300);
        assertEquals("Score: .58x", text(ShadowDialog.getLatestDialog(), R.id.score_tv));
    }

    @Test
    public void aThrustRequestWhileTheThrustPlaysStartsNoSecondStream() throws Exception {
        GamePanel panel = run("Classic");
        // Index 0 is the thrust, the first sound SoundThread loads; the second request is made
        // while it still plays, and after 200 ms the pool still records a single playback.
        SoundThread sounds = ReflectionHelpers.getField(GameHost.player(panel), "soundThread");
        sounds.playSound(0, false, 1.0f);
        assertTrue(GameHost.played(panel, R.raw.drifterthrust));
        sounds.playSound(0, false, 1.0f);
        Thread.sleep(200);
        assertEquals(1, GameHost.plays(panel, R.raw.drifterthrust));
    }

    @Test
    public void distanceGrowsByTheSpeedAndHalvesInATimeWarp() throws Exception {
        Player player = GameHost.player(run("Classic"));
        // The same 600 frames convert to a larger distance at each faster speed name, so
        // getDistance scales by the speed given.
        for (int i = 0; i < 600; i++) player.update();
        assertEquals(32, player.getDistance("Normal"));
        assertEquals(46, player.getDistance("Fast"));
        assertEquals(56, player.getDistance("Extreme"));

        player.setIsTimeWarped(true);
        // Another 600 frames in a time warp add 28 at Extreme, half of the 56 the first 600 frames
        // gave.
        for (int i = 0; i < 600; i++) player.update();
        assertEquals(84, player.getDistance("Extreme"));
    }

    @Test
    public void modernPowerUpsTakeEffectAndDebrisEndsTheRun() throws Exception {
        GamePanel panel = run("Modern");
        Player player = GameHost.player(panel);
        TrackItemPowerUpAndDebris powerUp = ReflectionHelpers.getField(panel, "trackItemPowerUp");
        TrackItemPowerUpAndDebris debris = ReflectionHelpers.getField(panel, "trackItemDebris");
        List<LeftBorder> left = ReflectionHelpers.getField(panel, "leftBorder");
        List<RightBorder> right = ReflectionHelpers.getField(panel, "rightBorder");

        int[] types = {TrackItemPowerUpAndDebris.DRIFTBOOSTER, TrackItemPowerUpAndDebris.SPEEDDOWN, TrackItemPowerUpAndDebris.WALLCLEAR};
        for (int type : types) {
            powerUp.setItemType(type);
            // Centred over the ship with its top one radius above the ship's top, the item
            // overlaps the ship on the next update for each of the three types.
            powerUp.setX(player.getX() + player.getWidth() / 2.0 - powerUp.getRadius());
            powerUp.setY(player.getY() - powerUp.getRadius());
            // A middle row's y before the frame measures how far the walls move during it.
            LeftBorder row = left.get(left.size() / 2);
            double y = row.getY();
            panel.update();
            assertTrue(powerUp.hasCollided());
            if (type == TrackItemPowerUpAndDebris.DRIFTBOOSTER) {
                assertEquals(1, player.getTotalDrifts());
            } else if (type == TrackItemPowerUpAndDebris.SPEEDDOWN) {
                assertEquals(-GamePanel.MOVESPEED / 2, row.getY() - y, 0);
                assertTrue(GameHost.played(panel, R.raw.trackitemtimedown));
            } else {
                for (int i = 0; i < left.size(); i++) {
                    assertEquals((int) (GamePanel.PHONE_DISPLAY_WIDTH * 0.05), left.get(i).getWidth());
                    assertEquals((int) (GamePanel.PHONE_DISPLAY_WIDTH * 0.95), right.get(i).getX(), 0);
                }
                assertTrue(GameHost.played(panel, R.raw.trackpickupsoundtwo));
            }
        }
        // None of the three power-ups ends the run, unlike the debris placed the same way next.
        assertTrue(player.getPlaying());

        debris.setX(player.getX() + player.getWidth() / 2.0 - debris.getRadius());
        debris.setY(player.getY() - debris.getRadius());
        panel.update();
        assertFalse(player.getPlaying());
    }

    @Test
    public void aFinishedRunPaysItsExperienceAndShowsALevelUp() throws Exception {
        GamePanel panel = run("Classic");
        Player player = GameHost.player(panel);
        drift(player, 10);
        // showScoresEnd is called directly with fixed figures; the five Exp lines add to 150 + 710
        // + 20 + 220 + 500 = 1,600, and the coins stored are a tenth of that, 160.
        panel.showScoresEnd(10000L, 1000L, 1.5, 10);
        idle(50);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+ 150  Exp", text(dialog, R.id.score_tv_coins));
        assertEquals("+ 710  Exp", text(dialog, R.id.distance_tv_coins));
        assertEquals("+ 20  Exp", text(dialog, R.id.total_drift_tv_coins));
        assertEquals("+ 220  Exp", text(dialog, R.id.avg_drift_tv_coins));
        assertEquals("+ 500  Exp", text(dialog, R.id.longest_drift_tv_coins));
        assertEquals("+ 1,600 Exp:", text(dialog, R.id.plus_experience_tv));
        SharedPreferences options = controller.get().getSharedPreferences("options", 0);
        assertEquals(1600, options.getLong("totalEXP", 0));
        assertEquals(160, options.getLong("totalCoins", 0));
        // 1,600 Exp: 200 + 400 + 600 reach level 4, and 400 of the next 800 are done.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.levelup_TV).getVisibility());
        assertEquals("Lvl 5", text(dialog, R.id.next_exp_level_tv));
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.exp_level_seekbar)).getProgress());

        // A run with a score of 1 and no drifts shows no level-up.
        panel.showScoresEnd(1L, 0L, 1.0, 0);
        idle(50);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.levelup_TV).getVisibility());
    }

    @Test
    public void theRecordsKeepRunningAveragesOfScoreAndDrift() throws Exception {
        GamePanel panel = run("Classic");
        SharedPreferences records = controller.get().getSharedPreferences("high_scoresNormalClassic", 0);
        // The records start as two runs averaging 1000, 30 drifts averaging 1.1000 and 500 ly;
        // apply writes them before the run ends.
        records.edit().putLong("averagescore", 1000).putInt("totalRuns", 2).putString("averageDrift", "1.1000")
                .putInt("totalDrifts", 30).putLong("totalDistance", 500).apply();
        drift(GameHost.player(panel), 10);
        panel.showScoresEnd(2500L, 100L, 1.2, 10);
        idle(50);

        // 1000 * 2 / 3 + 2500 / 3, each term truncated; 1.10 over 30 drifts and 1.11 over 10.
        assertEquals(1499, records.getLong("averagescore", 0));
        // Runs, drifts and distance are plain sums: 2 + 1, 30 + 10 and 500 + 100.
        assertEquals(3, records.getInt("totalRuns", 0));
        assertEquals("1.1025", records.getString("averageDrift", ""));
        assertEquals(40, records.getInt("totalDrifts", 0));
        assertEquals(600, records.getLong("totalDistance", 0));
    }
}
