/*
 * Exercises sign-in and the Play Games features on the main menu, the options screen, the mode
 * menus and a running game, with Google Sign-In and Play Games answered by test versions whose
 * account lives in the "google_sign_in_stand_in" preferences and whose calls appear in the log. A
 * stored "name" there counts as signed in and clearing the file signs out, and tests switch
 * between the two mid-test. Helpers open each screen as the app does, drive the sign-in button
 * through a result round trip, and pump two idles so the asynchronous listeners finish. Results
 * are checked through labels, button visibility, started intents and GamesStandIn and
 * AnalyticsStandIn log lines, normalised by two small parsers.
 */
package com.zalvilix.game.warpdrifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sign-in, the Play Games buttons and score uploads through the app's screens on the Google Sign-In
 * and Play Games stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The app's own "options" preferences, which the tests seed with EXP and flags.
     */
    private SharedPreferences options;
    /**
     * The account preferences: a "name" entry is the signed-in account, and clearing the file
     * signs out.
     */
    private SharedPreferences account;

    @Before
    public void host() {
        Host.prepare();
        options = RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE);
        options.edit().putBoolean("introDialogShown", true).commit();
        account = RuntimeEnvironment.getApplication().getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    /** Two frames: the silent sign-in's listener, then the player lookup's. */
    private static void frames() {
        Host.idle(100);
        Host.idle(100);
    }

    private static ActivityController<? extends Activity> start(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Frames are pumped after setup so the silent sign-in the screen starts has reported
        // before the caller inspects it.
        frames();
        return controller;
    }

    /** The main menu, the options screen and the six mode menus, each opened as the app opens it. */
    private List<ActivityController<? extends Activity>> screens() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        // Index 0 is the main menu, 1 the options screen, and 2 onward the mode menus in
        // ModeMenuTest.MENUS order; the tests rely on these positions.
        screens.add(start(MainActivity.class, null));
        Activity main = screens.get(0).get();
        main.findViewById(R.id.loadout_button).performClick();
        // Each screen is built from the intent its main-menu button actually started, so its
        // extras match the app's own navigation.
        screens.add(start(OptionsActivity.class, shadowOf(main).getNextStartedActivity()));
        for (ModeMenuTest.Menu menu : ModeMenuTest.MENUS) {
            main.findViewById(menu.button()).performClick();
            screens.add(start(menu.activity(), shadowOf(main).getNextStartedActivity()));
        }
        // Drops the starts the main menu recorded, so later getNextStartedActivity calls on it see
        // only new ones.
        shadowOf(main).clearNextStartedActivities();
        return screens;
    }

    /** Taps the sign-in button and answers the sign-in screen, the activity paused meanwhile. */
    private static void answerSignIn(ActivityController<? extends Activity> controller, int resultCode, Intent answer) {
        Activity activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.google_signin_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // The result below is delivered for the same intent the button started under request code
        // 9001.
        assertEquals(9001, signIn.requestCode);
        // Pausing before the result and resuming after it follows a device, where the sign-in
        // screen covers the activity, so the result arrives while it is paused.
        controller.pause();
        shadowOf(activity).receiveResult(signIn.intent, resultCode, answer);
        controller.resume();
        frames();
    }

    /**
     * A sign-in answer naming the account "Ada Drifter", which a signed-in label shows as "Signed
     * in as\nAda Drifter".
     */
    private static final Intent ADA = new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ada Drifter");

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.google_signed_in_tv)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void everySignInButtonSignsInByTheSignInScreenOrShowsTheFailure() {
        List<ActivityController<? extends Activity>> screens = screens();
        // The account is cleared at the top of each pass, so every screen starts signed out
        // whatever the previous pass signed in.
        for (int i = 0; i < screens.size(); i++) {
            account.edit().clear().commit();
            ActivityController<? extends Activity> controller = screens.get(i);
            // Pause and resume make the screen re-check the account that was just cleared.
            Activity activity = controller.pause().resume().get();
            frames();
            assertEquals("Signed Out", label(activity));
            assertEquals(View.VISIBLE, visibility(activity, R.id.google_signin_button));

            // A cancelled screen (no answer) or an answer naming no account.
            answerSignIn(controller, i % 2 == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, i % 2 == 0 ? null : new Intent());
            Dialog failure = ShadowAlertDialog.getLatestDialog();
            assertTrue(failure.isShowing());
            assertEquals(activity.getString(R.string.signin_other_error),
                    ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
            failure.dismiss();
            assertEquals("Signed Out", label(activity));

            answerSignIn(controller, Activity.RESULT_OK, ADA);
            // The screen's class name is the assertion message, so a failure names the screen that
            // broke.
            assertEquals(activity.getClass().getSimpleName(), "Signed in as\nAda Drifter", label(activity));
            assertEquals(View.GONE, visibility(activity, R.id.google_signin_button));
        }

        // Game signs in silently on resume, with no button.
        ShadowLog.clear();
        // screens.get(2) is the first mode menu, and the account is still signed in from the
        // loop's last pass.
        Activity menu = screens.get(2).get();
        menu.findViewById(R.id.normal_mode).performClick();
        start(Game.class, shadowOf(menu).getNextStartedActivity());
        List<String> log = new ArrayList<>();
        ShadowLog.getLogsForTag("GoogleSignIn").forEach(item -> log.add(item.msg));
        // The log was cleared before the menu click and only the GoogleSignIn tag is read, so
        // these are exactly the game's two lines.
        assertEquals(List.of("signInSilently(): success", "onConnected(): connected to Google APIs"), log);
    }

    @Test
    public void signedInTheMenuButtonsAndTheLabelOpenLeaderboardsAchievementsAndProfile() {
        List<ActivityController<? extends Activity>> screens = screens();
        Activity main = screens.get(0).get();
        // Signed out, the main menu hides both Play Games buttons and a click on the label starts
        // nothing.
        assertEquals(View.GONE, visibility(main, R.id.games_leaderboard_button));
        assertEquals(View.GONE, visibility(main, R.id.games_achievements_button));
        main.findViewById(R.id.google_signed_in_tv).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

        answerSignIn(screens.get(0), Activity.RESULT_OK, ADA);
        int[] views = {R.id.games_leaderboard_button, R.id.games_achievements_button, R.id.google_signed_in_tv};
        String[] actions = {"SHOW_LEADERBOARDS", "SHOW_ACHIEVEMENTS", "SHOW_PROFILE"};
        // The three views map in order to the leaderboards, achievements and profile actions of
        // Play Games.
        for (int i = 0; i < views.length; i++) {
            assertEquals(View.VISIBLE, visibility(main, views[i]));
            main.findViewById(views[i]).performClick();
            // Idles the main looper before reading, so a start made from a queued callback is
            // counted too.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("com.google.android.gms.games." + actions[i], shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        }
        // The options screen and the mode menus open the profile from their label once resumed signed in.
        for (ActivityController<? extends Activity> controller : screens.subList(1, screens.size())) {
            // Pause and resume make each remaining screen pick up the account the main menu signed
            // in, since all screens read the same account preferences.
            Activity activity = controller.pause().resume().get();
            frames();
            activity.findViewById(R.id.google_signed_in_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("com.google.android.gms.games.SHOW_PROFILE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        }
    }

    @Test
    public void savingShips17To19UnlocksTheirAchievementsOnlyWhenSignedIn() {
        // 172200 is 100 * 42 * 41, the start of level 42, and latestShownUnlockDialog is set to
        // the same level.
        options.edit().putLong("totalEXP", 172200).putInt("latestShownUnlockDialog", 42).commit(); // level 42: all ships
        account.edit().putString("name", "Ada Drifter").commit();
        MainActivity main = (MainActivity) start(MainActivity.class, null).get();
        main.findViewById(R.id.loadout_button).performClick();
        Activity screen = start(OptionsActivity.class, shadowOf(main).getNextStartedActivity()).get();

        // Ships 16 to 19 are pages 15 to 18; page 18 is saved twice, the second time as the saved ship.
        int[] pages = {15, 16, 17, 18, 18};
        List<String> unlocked = new ArrayList<>();
        for (int page : pages) {
            ShadowLog.clear();
            screen.findViewById(R.id.choose_drifter).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            ViewPager pager = picker.findViewById(R.id.location_view_pager);
            // On the fifth pass the picker already opens on the saved page 18, so the page is set
            // only when it differs.
            if (pager.getCurrentItem() != page) {
                pager.setCurrentItem(page);
            }
            picker.findViewById(R.id.buttonSave).performClick();
            // "-" marks a save with no GamesStandIn line; otherwise the first line is cut down to
            // its achievement id.
            unlocked.add(ShadowLog.getLogsForTag("GamesStandIn").isEmpty() ? "-"
                    : ShadowLog.getLogsForTag("GamesStandIn").get(0).msg.replace("unlock my_achievement_id_", ""));
        }
        // Page 15 (ship 16) unlocks nothing, pages 16 to 18 unlock ids 35 to 37, and saving page
        // 18 again unlocks 37 again.
        assertEquals(List.of("-", "35", "36", "37", "37"), unlocked);
        assertEquals(18, options.getInt("shipVPPosition", 0));

        // Signed out the pick is saved and the unlock fails quietly.
        account.edit().clear().commit();
        ShadowLog.clear();
        screen.findViewById(R.id.choose_drifter).performClick();
        // The picker opens on the saved page 18, so Save is pressed without paging.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSave).performClick();
        assertTrue(ShadowLog.getLogsForTag("GamesStandIn").isEmpty());
    }

    /** A stand-in's log, "unlock my_achievement_id_9" shortened to "9". */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // "increment my_achievement_id_4 1" becomes "+4", "unlock my_achievement_id_32"
            // becomes "32" and "submitScore leaderboard_warp5_classic_score 4321" becomes
            // "warp5_classic_score 4321"; other lines are kept as they are.
            lines.add(item.msg.replaceAll("^increment my_achievement_id_(\\d+) 1$", "+$1")
                    .replaceAll("^unlock my_achievement_id_|^submitScore leaderboard_", ""));
        }
        return lines;
    }

    /** An analytics event's name and values, "name key=value key=value", in a map under "event". */
    private static Map<String, String> event(String line) {
        // Splits only at spaces followed by word=, so values may hold spaces: "player_config
        // ship=Junker wallColor=Electric Cascade" gives "player_config", "ship=Junker" and
        // "wallColor=Electric Cascade".
        String[] parts = line.split(" (?=\\w+=)");
        Map<String, String> values = new TreeMap<>(Map.of("event", parts[0]));
        for (int i = 1; i < parts.length; i++) {
            // The key is the text before the first '=' and the value everything after it; a
            // repeated key keeps its last value.
            values.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
        }
        // A TreeMap still equals the Map.of expectations, because map equality ignores order.
        return values;
    }

    @Test
    public void gameOverSendsNewRecordsAndAchievementsWhenSignedInAndLogsPlayStatsAndLoadout() throws Exception {
        Activity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.classic_mode_button).performClick();
        Activity menu = start(ModeMenuClassic.class, shadowOf(main).getNextStartedActivity()).get();
        menu.findViewById(R.id.normal_mode).performClick();
        GamePanel panel = GameHost.ready((Game) start(Game.class, shadowOf(menu).getNextStartedActivity()).get());
        // The game-over call update() makes when a run has ended, here with a finished run's values.
        // Signed out: the uploads fail quietly, the analytics events are logged.
        ShadowLog.clear();
        panel.showScoresEnd(900L, 150L, 1.1, 3);
        frames();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), log("GamesStandIn"));
        List<String> analytics = log("AnalyticsStandIn");
        assertEquals(2, analytics.size());
        // This first run sets every record, so its score, distance, drift and drift count are also
        // the high values, with one run in total.
        assertEquals(Map.of("event", "player_playstats", "level", "1", "score", "900", "highScore", "900", "highDistance", "150",
                "highDrift", "1.1", "totalRuns", "1", "mostDrifts", "3", "averageDrift", "0.0", "expGained", "130"),
                event(analytics.get(0)));
        assertEquals(Map.of("event", "player_config", "ship", "Junker", "wallColor", "Electric Cascade", "background", "Deep Space"),
                event(analytics.get(1)));

        // Signed in: the four new records go to Classic Normal's boards, then the run's achievements.
        account.edit().putString("name", "Ada Drifter").commit();
        ShadowLog.clear();
        panel.showScoresEnd(4321L, 850L, 1.15, 12);
        frames();
        // The four records upload first, then increments 1 to 4 and unlocks 32 and 9, the set
        // UploadRulesTest's Classic thresholds give for distance 850 (past 200, 500 and 800).
        assertEquals(List.of("warp5_classic_score 4321", "warp5_classic_distance 850", "warp5_classic_tot_drifts 12",
                "warp5_classic_best_drift 116", "+1", "+2", "+3", "+4", "32", "9"), log("GamesStandIn"));
        // No record this time: only the achievements.
        ShadowLog.clear();
        // Every value is below the previous run's records (800 < 4321, 200 < 850, 1 < 12, 1.1 <
        // 1.15), so no board gets an upload, while distance 200 still earns increments 1 to 4.
        panel.showScoresEnd(800L, 200L, 1.1, 1);
        frames();
        assertEquals(List.of("+1", "+2", "+3", "+4"), log("GamesStandIn"));
    }
}
