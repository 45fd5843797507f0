/*
 * Tests the six mode menus' speed buttons, instructions, back buttons and high-scores dialog, and
 * holds the fixtures ModeMenuRulesTest imports. MENUS pairs each main-menu button with its menu
 * class, the mode name expected in Game's Intent and the stats title; SPEEDS, SPEED_BUTTONS and
 * ROWS are parallel arrays indexed by speed 0 to 2. open() reaches a menu through a fresh main
 * menu's tap, so the menu gets the Intent the app itself sends; row() finds one high-scores row's
 * views by building their id names.
 */
package com.zalvilix.game.warpdrifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The six mode menus' speed buttons, instructions, back and high scores, each menu opened from the
 * main menu as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeMenuTest {

    /** A mode menu: its main-menu button, its class, the mode name Game knows, its stats title. */
    record Menu(int button, Class<? extends Activity> activity, String mode, int title) {
        /**
         * Only the last two entries of MENUS have modes starting with "Endless".
         */
        boolean endless() {
            return mode.startsWith("Endless");
        }
    }

    static final Menu[] MENUS = {
            new Menu(R.id.classic_mode_button, ModeMenuClassic.class, "Classic", R.string.classic_mode_sats),
            new Menu(R.id.modern_mode_button, ModeMenuModern.class, "Modern", R.string.modern_stats),
            new Menu(R.id.narrow_classic_mode_button, ModeMenuNarrowClassic.class, "Narrow Classic", R.string.narrow_classic_stats),
            new Menu(R.id.narrow_modern_mode_button, ModeMenuNarrowModern.class, "Narrow Modern", R.string.narrow_modern_stats),
            new Menu(R.id.endless_mode_button, ModeMenuEndlessClassic.class, "Endless Classic", R.string.endless_classic_stats),
            new Menu(R.id.endless_modern_mode_button, ModeMenuEndlessModern.class, "Endless Modern", R.string.endless_modern_stats)};
    /**
     * Index 0 to 2 is Normal, Fast, Extreme, the same index as in SPEED_BUTTONS and ROWS.
     */
    static final String[] SPEEDS = {"Normal", "Fast", "Extreme"};
    static final int[] SPEED_BUTTONS = {R.id.normal_mode, R.id.fast_mode, R.id.extreme_mode};
    /** The record fields of a high-scores row, in the layout's order; rows are warp5, warp8, warp10. */
    static final String[] FIELDS = {"best_score", "best_distance", "best_total_drift", "best_drift", "average_score",
            "average_distance", "average_drift", "total_distance", "total_drifts", "total_runs"};
    /**
     * Speed s's views are named ROWS[s] + "_" + field + "_input".
     */
    static final String[] ROWS = {"warp5", "warp8", "warp10"};

    @Before
    public void host() {
        // Runs before each test, as the menus start music and animations.
        Host.prepare();
    }

    /** Taps the menu's button on the main menu and starts the menu with the Intent it sends. */
    static ActivityController<? extends Activity> open(Menu menu) {
        // A fresh main menu each call; its tap's Intent carries the extras the menu reads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(menu.button()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks the tap targeted the expected menu before that menu is built from the Intent.
        assertEquals(menu.activity().getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(menu.activity(), intent).setup();
    }

    /** The screen's top background, scrolled by the display clock, stays where it is once the stopped screen is destroyed. */
    static void backgroundStopsWhenDestroyed(ActivityController<? extends Activity> stopped, int background) {
        View view = stopped.get().findViewById(background);
        Host.idle(1000); // the animators' first frame, which only sets their start time
        Host.idle(1000);
        // After the second second the background must have moved.
        float y = view.getTranslationY();
        assertNotEquals(0, y, 0);
        stopped.destroy();
        Host.idle(1000);
        // Compared with delta 0: destroying must leave the background exactly where it was.
        assertEquals(y, view.getTranslationY(), 0);
    }

    /** The texts of one speed's row of the high-scores dialog, in FIELDS order. */
    static List<String> row(Dialog dialog, int speed) {
        List<String> texts = new ArrayList<>();
        for (String field : FIELDS) {
            int id = dialog.getContext().getResources().getIdentifier(
                    ROWS[speed] + "_" + field + "_input", "id", dialog.getContext().getPackageName());
            texts.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void eachSpeedIsWhiteAndStartsOneGameWithItsSpeedAndModePerTapBurst() {
        for (Menu menu : MENUS) {
            ActivityController<? extends Activity> controller = open(menu);
            Activity activity = controller.get();
            for (int s = 0; s < 3; s++) {
                Button speed = activity.findViewById(SPEED_BUTTONS[s]);
                assertEquals(0xFFFFFFFF, speed.getCurrentTextColor());
                speed.performClick();
                speed.performClick();
                // Two taps on one speed then a tap on the next; only the first tap may start a
                // game.
                activity.findViewById(SPEED_BUTTONS[(s + 1) % 3]).performClick();
                Intent game = shadowOf(activity).getNextStartedActivity();
                assertEquals(Game.class.getName(), game.getComponent().getClassName());
                assertEquals(SPEEDS[s], game.getStringExtra("message"));
                assertEquals(menu.mode(), game.getStringExtra("mode"));
                // No second Intent: the menu ignores further taps until it resumes.
                assertNull(menu.mode(), shadowOf(activity).getNextStartedActivity());
                // Game comes to the front and the player comes back: the next tap starts a game again.
                controller.pause().resume();
            }
        }
    }

    @Test
    public void highScoresDialogShowsTheMenusTitleAndZerosForANewPlayerAndCloses() {
        for (Menu menu : MENUS) {
            Activity activity = open(menu).get();
            activity.findViewById(R.id.high_scores).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(menu.title()),
                    ((TextView) dialog.findViewById(R.id.highscores_title)).getText().toString());
            // A new player's zero score shows as ".00x" in endless modes and "0" otherwise.
            String score = menu.endless() ? ".00x" : "0";
            for (int s = 0; s < 3; s++) {
                // Drift fields show "0x" and distances "0 ly" for all three rows.
                assertEquals(Arrays.asList(score, "0 ly", "0", "0x", score, "0 ly", "0x", "0 ly", "0", "0"), row(dialog, s));
            }
            dialog.findViewById(R.id.back_button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void instructionsPageThroughTheirTextsAndCloseAtTheEnd() {
        // Six pages, not the main menu intro's: 4_5 and 6 instead of 5, and the sixth tap closes.
        int[] pages = {R.string.intro_text_2, R.string.intro_text_2_5, R.string.intro_text_3, R.string.intro_text_4,
                R.string.intro_text_4_5, R.string.intro_text_6};
        for (Menu menu : MENUS) {
            Activity activity = open(menu).get();
            activity.findViewById(R.id.instructions).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int page : pages) {
                assertTrue(dialog.isShowing());
                assertEquals(activity.getString(page), ((TextView) dialog.findViewById(R.id.intro_tv)).getText().toString());
                dialog.findViewById(R.id.next_text_button).performClick();
            }
            assertFalse(menu.mode(), dialog.isShowing());
        }
    }

    @Test
    public void backOnScreenAndOnTheDeviceReturnToTheMainMenuWithTheMusicKept() {
        for (Menu menu : MENUS) {
            ActivityController<? extends Activity> controller = open(menu);
            Activity activity = controller.get();
            assertTrue(LoopMediaPlayer.isRunning());

            activity.findViewById(R.id.back).performClick();
            // The on-screen back starts the main menu rather than only finishing.
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            controller.pause();
            // Pausing this menu on the way back keeps the loop running.
            assertTrue(menu.mode(), LoopMediaPlayer.isRunning());

            controller.resume();
            // The device's Back key ends in onBackPressed (the host does not route a synthetic key there).
            activity.onBackPressed();
            // onBackPressed finishes the menu.
            assertTrue(activity.isFinishing());
            controller.pause();
            assertTrue(menu.mode(), LoopMediaPlayer.isRunning());
            // Stopped but not yet destroyed: the background helper then destroys it and checks the
            // animation stops.
            backgroundStopsWhenDestroyed(controller.stop(), R.id.topBackgroundOne);
        }
    }
}
