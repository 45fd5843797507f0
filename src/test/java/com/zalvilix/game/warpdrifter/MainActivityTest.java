/*
 * Drives MainActivity as a player would: each test seeds the "options" preferences, builds the
 * activity with setup(), taps its views and dialogs, then reads the Intents it starts through its
 * shadow and the dialogs through ShadowDialog. The flags introDialogShown and
 * latestShownUnlockDialog and the value totalEXP decide which dialog, if any, covers the menu at
 * start, so tests that check one dialog set the others aside. The rate test drives pause and
 * resume on one controller to count resumes. The music test reads LoopMediaPlayer's static state
 * and OptionsActivityTest.loop(), so it stops any loop first.
 */
package com.zalvilix.game.warpdrifter;

import static com.zalvilix.game.warpdrifter.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.SeekBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same preferences file the screens read; each test commits what it needs here before
     * building a screen.
     */
    private SharedPreferences options;

    @Before
    public void host() {
        Host.prepare();
        options = RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    @Test
    public void newPlayerSeesLevelOneAndModeButtonsOpenTheirMenus() {
        // With nothing stored the player has 0 EXP, which is level 1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Level 1", ((Button) activity.findViewById(R.id.playerlevel_TV)).getText().toString());

        // PlayModeUnlockCheck opens the other modes from level 0, so at level 1 they are all white and open their menus.
        int[] buttons = {R.id.classic_mode_button, R.id.modern_mode_button, R.id.narrow_classic_mode_button,
                R.id.narrow_modern_mode_button, R.id.endless_mode_button, R.id.endless_modern_mode_button};
        // Menus are parallel to buttons: index i of one goes with index i of the other.
        Class<?>[] menus = {ModeMenuClassic.class, ModeMenuModern.class, ModeMenuNarrowClassic.class,
                ModeMenuNarrowModern.class, ModeMenuEndlessClassic.class, ModeMenuEndlessModern.class};
        for (int i = 0; i < buttons.length; i++) {
            Button button = activity.findViewById(buttons[i]);
            // Opaque white text marks an unlocked mode.
            assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
            button.performClick();
            // getNextStartedActivity removes the Intent it returns, so each pass sees only the
            // Intent its own tap started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(menus[i].getName(), started.getComponent().getClassName());
            assertTrue(started.getStringExtra("message").endsWith("Mode"));
        }
    }

    @Test
    public void firstRunIntroPagesThroughSixTextsThenAsksForSignInOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No introDialogShown flag is stored, so the intro dialog is the one shown at start.
        Dialog intro = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.intro_text), text(intro, R.id.intro_tv));

        // Five more texts after the first; the sixth tap closes the dialog instead.
        int[] pages = {R.string.intro_text_2, R.string.intro_text_2_5, R.string.intro_text_3, R.string.intro_text_4, R.string.intro_text_5};
        for (int page : pages) {
            intro.findViewById(R.id.next_text_button).performClick();
            assertEquals(activity.getString(page), text(intro, R.id.intro_tv));
        }
        // Sign-in must not start before the last page.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        intro.findViewById(R.id.next_text_button).performClick();
        assertFalse(intro.isShowing());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // The sign-in must be started for a result under request code 9001.
        assertEquals(9001, signIn.requestCode);

        assertTrue(options.getBoolean("introDialogShown", false));
        // A second main menu, built with the flag now stored, must show no intro: the test's count
        // of shown dialogs stays at the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void levelButtonsOfMenuOptionsAndModeMenusShowTheLevelDialog() {
        // latestShownUnlockDialog 3 equals the player's level, so no unlocks dialog opens, and the
        // stored intro flag keeps the intro away; the level dialog is then the latest one.
        options.edit().putLong("totalEXP", 1000).putBoolean("introDialogShown", true).putInt("latestShownUnlockDialog", 3).commit();
        Class<?>[] screens = {MainActivity.class, OptionsActivity.class, ModeMenuClassic.class, ModeMenuModern.class,
                ModeMenuNarrowClassic.class, ModeMenuNarrowModern.class, ModeMenuEndlessClassic.class, ModeMenuEndlessModern.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            Button level = activity.findViewById(R.id.playerlevel_TV);
            assertEquals("Level 3", level.getText().toString());
            level.performClick();

            // 1000 EXP: 200 reach level 2 and 400 level 3; 400 of the 600 to level 4 are earned.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Total Exp Earned: 1,000", text(dialog, R.id.total_exp_tv));
            assertEquals("To Next Level: 200", text(dialog, R.id.exp_to_next_lvl));
            assertEquals("Lvl 3", text(dialog, R.id.current_lvl_tv));
            assertEquals("Lvl 4", text(dialog, R.id.next_level_tv));
            // 400 / 600 is 0.667, which the seek bar shows as 66, the percentage cut down to a
            // whole number.
            assertEquals(66, ((SeekBar) dialog.findViewById(R.id.exp_level_seekbar)).getProgress());
            dialog.findViewById(R.id.exp_back_button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void rateMeAboveLevelFiveReturnsEveryFifthResumeUntilAnswered() {
        // 2999 EXP is level 5, 3000 level 6.
        options.edit().putLong("totalEXP", 2999).putBoolean("introDialogShown", true).putInt("latestShownUnlockDialog", 6).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Neither intro, nor unlocks (6 already shown), nor the rate dialog below level 6: no
        // dialog at all.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        options.edit().putLong("totalEXP", 3000).commit();
        // The level rises to 6 between two resumes; this resume shows the rate dialog.
        controller.pause().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.maybelater_button).performClick();
        assertFalse(rate.isShowing());
        for (int resume = 1; resume <= 4; resume++) {
            controller.pause().resume();
            // No new dialog on the first four resumes after Maybe Later, so it returns on the
            // fifth.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        }
        controller.pause().resume();
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_button).performClick();
        // Rate opens the store link with ACTION_VIEW and closes the dialog.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.play_store_link), store.getDataString());
        assertFalse(rate.isShowing());
        for (int resume = 1; resume <= 5; resume++) {
            controller.pause().resume();
        }
        // Five more resumes after rating show nothing: only the two rate dialogs so far.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // With showRateDialog set to true the next resume shows the dialog again, and No Thanks
        // writes false.
        options.edit().putBoolean("showRateDialog", true).commit();
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks_button).performClick();
        assertFalse(options.getBoolean("showRateDialog", true));
    }

    @Test
    public void risenLevelListsTheNewUnlocksAndOpensOptions() {
        // Level 4 (1200 EXP) after level 1 unlocks a ship at 3, a background and a wall colour at 4.
        options.edit().putLong("totalEXP", 1200).putBoolean("introDialogShown", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Level 4 with no unlock level stored, so the unlocks dialog opens at start, listing
        // everything from above level 1 through 4.
        Dialog unlocks = ShadowDialog.getLatestDialog();
        assertTrue(unlocks.isShowing());
        assertEquals("New Unlocks!", text(unlocks, R.id.new_unlocks_title));
        assertEquals("Ship:  Peacock\n\nLocation:  Butterfly Nebula\n\nWarp Colour:  Magnetic Flux\n\n", text(unlocks, R.id.new_unlocks_tv));
        // It records level 4 as shown, so these unlocks are not listed again.
        assertEquals(4, options.getInt("latestShownUnlockDialog", 1));

        // The intent button starts OptionsActivity; the back button alone closes the dialog.
        unlocks.findViewById(R.id.new_unlocks_intent_button).performClick();
        assertEquals(OptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        unlocks.findViewById(R.id.new_unlocks_back_button).performClick();
        assertFalse(unlocks.isShowing());
    }

    @Test
    public void donationExtraShowsThatLevelsThankYou() {
        options.edit().putBoolean("introDialogShown", true).commit();
        int[] thanks = {R.string.thanks_lieu, R.string.thanks_com, R.string.thanks_cap, R.string.thanks_ad};
        for (int level = 1; level <= 4; level++) {
            // The donation level goes in as a string, "1" to "4", and picks thanks[level - 1].
            Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("donation", "" + level);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(thanks[level - 1]), text(dialog, R.id.intro_tv));
            Button back = dialog.findViewById(R.id.next_text_button);
            // The thank-you reuses the intro layout; its one button reads Back and closes it at
            // once.
            assertEquals("Back", back.getText().toString());
            back.performClick();
            assertFalse(dialog.isShowing());
        }
    }

    private static boolean musicPlays() throws Exception {
        // A frame of the display clock: a layout pass holds the media player's events until it has run.
        Host.idle(100);
        // Both must hold: the static flag that a loop exists and the current player actually
        // playing.
        return LoopMediaPlayer.isRunning() && OptionsActivityTest.loop().isPlaying();
    }

    @Test
    public void musicKeepsPlayingIntoOwnScreensAndStopsOnLeavingOrBack() throws Exception {
        LoopMediaPlayer.stop(); // a new process: no loop left playing by an earlier test
        options.edit().putBoolean("introDialogShown", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(musicPlays());

        // The loadout tap leads to the app's own screen, so stopping the main menu afterwards
        // keeps the music going.
        activity.findViewById(R.id.loadout_button).performClick();
        controller.pause().stop();
        assertTrue(musicPlays());
        options.edit().putInt("musicpercent", 0).commit(); // set to 0 on the options screen
        controller.restart().start().resume();
        // Coming back with the music at 0 percent must leave it silent.
        assertFalse(musicPlays());

        options.edit().putInt("musicpercent", 50).commit();
        // At 50 percent a plain resume starts it again.
        controller.pause().resume();
        assertTrue(musicPlays());
        // Kept to check its state after the Home key.
        MediaPlayer stopped = OptionsActivityTest.loop();
        controller.pause().stop(); // the Home key
        assertFalse(musicPlays());
        // END is the state after release(), so leaving by Home releases the player rather than
        // only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());

        controller.restart().start().resume();
        // A restart after Home brings a new loop.
        assertTrue(musicPlays());
        // Back stops the music and sends the player to the home screen through an ACTION_MAIN,
        // CATEGORY_HOME Intent.
        activity.onBackPressed();
        assertFalse(musicPlays());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
