/*
 * Plays Classic Normal runs through the whole screen: the Game activity comes from the intent the
 * Classic menu's Normal button starts, GameHost supplies the surface, sound loads and touches, and
 * each test then calls update on the panel frame by frame. Timed steps such as the scores dialog
 * and the play-again reset wait real time through later. The tests cover the loading screen,
 * scoring and pausing, the scores dialog and its saved records, a surface rebuilt before a tap,
 * and saving a run's experience when the screen is left mid-run.
 */
package com.zalvilix.game.warpdrifter;

import static com.zalvilix.game.warpdrifter.Host.idle;
import static com.zalvilix.game.warpdrifter.GameHost.later;
import static com.zalvilix.game.warpdrifter.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A run played from the Classic menu's Normal button, and the scores dialog after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {

    private ActivityController<Game> controller;
    private Game game;

    @Before
    public void startGameFromTheClassicMenu() {
        Host.prepare();
        ModeMenuClassic menu = Robolectric.buildActivity(ModeMenuClassic.class).setup().get();
        menu.findViewById(R.id.normal_mode).performClick();
        // The Game is built from the menu's started intent, so it receives the mode and speed
        // extras the Normal button set.
        controller = Robolectric.buildActivity(Game.class, shadowOf(menu).getNextStartedActivity()).setup();
        game = controller.get();
    }

    private static void frames(GamePanel panel, int frames) {
        for (int i = 0; i < frames; i++) panel.update();
    }

    /** The pause button in the top right corner acts when the finger lifts. */
    private static void pauseButton(GamePanel panel) {
        GameHost.touch(panel, MotionEvent.ACTION_DOWN, GamePanel.PHONE_DISPLAY_WIDTH * 0.9, GamePanel.PHONE_DISPLAY_HEIGHT * 0.05);
        GameHost.touch(panel, MotionEvent.ACTION_UP, GamePanel.PHONE_DISPLAY_WIDTH * 0.9, GamePanel.PHONE_DISPLAY_HEIGHT * 0.05);
    }

    @Test
    public void aTapStartsTheRunThePauseButtonStopsItTouchDriftsTheShipAndTheWallEndsIt() throws Exception {
        GamePanel panel = GameHost.panel(game);
        View loading = game.findViewById(R.id.loadingScreen);
        TextView percent = game.findViewById(R.id.loadingScreenTVPercent);
        // Before the surface exists the loading screen reads 10%; after the surface is created and
        // the sounds load it reads 90%, and the first frame hides it.
        assertTrue(loading.isShown());
        assertEquals("10%", percent.getText().toString());

        Thread loop = GameHost.createSurface(panel);
        assertTrue(loop.isAlive());
        // The loop thread is stopped once it is seen alive, so only the test's update calls
        // advance the game.
        panel.stopThread();
        loop.join();
        GameHost.finishSoundLoads(panel);
        idle(200);
        assertEquals("90%", percent.getText().toString());
        panel.update();
        idle(200);
        assertFalse(loading.isShown());

        Player player = GameHost.player(panel);
        GameHost.tap(panel);
        assertTrue(player.getPlaying());
        // 12 frames score 2 points; the same 12 frames while paused add none, and 12 more after
        // resuming bring the score to 4.
        frames(panel, 12);
        assertEquals(2, player.getScore());
        pauseButton(panel);
        frames(panel, 12);
        assertEquals(2, player.getScore());
        pauseButton(panel);
        frames(panel, 12);
        assertEquals(4, player.getScore());

        double x = player.getX();
        int frames = GameHost.driftRightIntoTheWall(panel);
        // The drift reaches the wall after more than 5 frames and well before the 500-frame limit,
        // moving the ship over 100 pixels right.
        assertTrue(frames > 5 && frames < 500);
        assertTrue(player.getX() > x + 100);
        assertFalse(player.getPlaying());
        assertTrue(GameHost.played(panel, R.raw.explosionsoundfour));
        controller.pause();
    }

    @Test
    public void theScoresDialogSavesTheRunThenPlaysAgainOrReturnsToTheMenu() throws Exception {
        GamePanel panel = GameHost.ready(game);
        Player player = GameHost.player(panel);
        GameHost.tap(panel);
        GameHost.driftRightIntoTheWall(panel);
        long score = player.getScore();
        long distance = player.getDistance("Normal");
        // The scores dialog appears after a real-time delay, hence the 1300 ms wait; the first run
        // is a new record, so highscore and highdistance equal this run's figures.
        later(panel, 1300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Classic Normal Mode New Record!", text(dialog, R.id.game_over_title));
        assertEquals("Score: " + score, text(dialog, R.id.score_tv));
        assertEquals("Distance: " + distance + " ly", text(dialog, R.id.distance_tv));
        assertEquals("Total Runs: 1", text(dialog, R.id.total_runs_tv));
        SharedPreferences records = game.getSharedPreferences("high_scoresNormalClassic", 0);
        assertEquals(score, records.getLong("highscore", -1));
        assertEquals(distance, records.getLong("highdistance", -1));
        long exp = game.getSharedPreferences("options", 0).getLong("totalEXP", 0);
        assertTrue(exp > 0);
        assertEquals("+ " + exp + " Exp:", text(dialog, R.id.plus_experience_tv));

        dialog.findViewById(R.id.play_again_button).performClick();
        assertFalse(dialog.isShowing());
        // After play again, 900 ms and a frame reset the score to 0 and put the ship back at a
        // seventh of the display width.
        later(panel, 900);
        assertEquals(0, player.getScore());
        assertEquals(GamePanel.PHONE_DISPLAY_WIDTH / 7, player.getX(), 0);
        GameHost.tap(panel);
        assertTrue(player.getPlaying());
        GameHost.driftRightIntoTheWall(panel);
        later(panel, 1300);

        Dialog second = ShadowDialog.getLatestDialog();
        // The second run shows a new dialog object and counts two runs.
        assertNotEquals(dialog, second);
        assertEquals("Total Runs: 2", text(second, R.id.total_runs_tv));
        second.findViewById(R.id.main_menu_button).performClick();
        assertTrue(game.isFinishing());
        controller.pause();
        // Leaving by the main menu button keeps the looping music running after pause, unlike
        // leaving mid-run.
        assertTrue(LoopMediaPlayer.isRunning());
    }

    @Test
    public void aSurfaceMadeAgainOnTheTapToStartScreenRebuildsTheTrackAndEveryFrameIsScaled() throws Exception {
        GamePanel panel = GameHost.ready(game);
        // Destroying and creating the surface again on the tap-to-start screen must still give a
        // playable run that scores 2 points in 12 frames.
        GameHost.destroySurface(panel);
        Thread loop = GameHost.createSurface(panel);
        panel.stopThread();
        loop.join();
        later(panel, 1900);
        GameHost.tap(panel);
        frames(panel, 12);
        assertEquals(2, GameHost.player(panel).getScore());

        // A fresh canvas for each of two frames must be scaled exactly once per draw.
        for (int frame = 0; frame < 2; frame++) {
            FrameCanvas canvas = new FrameCanvas();
            panel.draw(canvas);
            assertEquals(1, canvas.scales);
        }
        controller.pause();
    }

    /** A canvas as the surface locks it for each frame, counting the scale calls made on it. */
    private static class FrameCanvas extends Canvas {
        int scales;

        FrameCanvas() {
            // The canvas is backed by a bitmap the size of the panel's display constants.
            super(Bitmap.createBitmap(GamePanel.PHONE_DISPLAY_WIDTH, GamePanel.PHONE_DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void scale(float sx, float sy) {
            // Counting before delegating keeps the real scaling applied to the canvas.
            scales++;
            super.scale(sx, sy);
        }
    }

    @Test
    public void leavingTheScreenMidRunSavesTheRunsExperience() throws Exception {
        GamePanel panel = GameHost.ready(game);
        GameHost.tap(panel);
        frames(panel, 40);

        controller.pause();
        // Pausing mid-run finishes the activity and stops the music; after the surface is then
        // destroyed, the toast, one recorded run and EXP above zero show the run was saved.
        assertTrue(game.isFinishing());
        assertFalse(LoopMediaPlayer.isRunning());
        GameHost.destroySurface(panel);
        idle(50);
        assertEquals("Experience saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, game.getSharedPreferences("high_scoresNormalClassic", 0).getInt("totalRuns", 0));
        assertTrue(game.getSharedPreferences("options", 0).getLong("totalEXP", 0) > 0);
    }
}
