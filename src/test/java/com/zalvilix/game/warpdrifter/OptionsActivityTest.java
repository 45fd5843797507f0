/*
 * Drives the options screen through Robolectric the way a player reaches it. Each test seeds the
 * "options" preferences, starts the main menu, clicks its Options button and builds
 * OptionsActivity from the intent that click started. Shared helpers open the screen at a chosen
 * EXP, open a picker dialog on a given ViewPager page, and drag a SeekBar with a down-move-up
 * touch gesture so the slider listeners see a user drag. Assertions read back the same preferences
 * file, the SoundPool and looping MediaPlayer fields by reflection, and finally a Game activity
 * started afterwards, to check that saved picks reach its GamePanel.
 */
package com.zalvilix.game.warpdrifter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalvilix.game.warpdrifter.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The options screen as the main menu's Options button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OptionsActivityTest {

    @Before
    public void host() {
        Host.prepare();
    }

    static SharedPreferences options() {
        // Mode 0 is Context.MODE_PRIVATE; the tests write and read the same "options" file the
        // screens load, so values put here are what the screens see.
        return RuntimeEnvironment.getApplication().getSharedPreferences("options", 0);
    }

    /** Level n starts at 100 * n * (n - 1) EXP. */
    static long expForLevel(int level) {
        // Example: level 36 starts at 100 * 36 * 35 = 126000 EXP and level 10 at 9000, while level
        // 1 gives 0, so open(0) starts at level 1.
        return 100L * level * (level - 1);
    }

    /** Opens the options screen from the main menu's Options button with the given EXP. */
    static ActivityController<OptionsActivity> open(long exp) {
        // commit() writes synchronously, so both values are stored before MainActivity is built;
        // lastLevelShown 1000 is above any level the EXP used in these tests reaches.
        options().edit().putLong("totalEXP", exp).putInt("lastLevelShown", 1000).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the started intent; the options screen is then built from that
        // intent so it gets whatever extras the menu passes.
        main.findViewById(R.id.loadout_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
        // Host.idle(100) lets work posted while the screen was created run before a test inspects
        // it.
        Host.idle(100);
        return options;
    }

    /** Opens a picker from its options button, pages to a page and returns the dialog. */
    static Dialog picker(OptionsActivity activity, int buttonId, int page) {
        activity.findViewById(buttonId).performClick();
        // getLatestDialog returns the most recently created dialog, which here is the picker the
        // click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.idle(100);
        ((ViewPager) dialog.findViewById(R.id.location_view_pager)).setCurrentItem(page, false);
        return dialog;
    }

    /** A finger put on the slider's thumb, moved to the value and lifted. */
    static void drag(SeekBar bar, int to) {
        // The track spans the width minus both paddings and progress p sits at paddingLeft + width
        // * p / max; a 300-wide track with max 100 puts progress 45 at paddingLeft + 135.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float x = bar.getPaddingLeft() + width * to / bar.getMax();
        // All three events share down time t so they form one gesture, and the down lands on the
        // current thumb position so pressing alone does not change the value.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    static SoundPool soundPool(OptionsActivity activity) {
        // The activity's SoundPool is private field "sp"; its Robolectric shadow reports which
        // sound resources were played.
        return ReflectionHelpers.getField(activity, "sp");
    }

    static MediaPlayer loop() {
        // The looping music player is kept in a static field of LoopMediaPlayer, so it is read
        // there and not from the activity.
        return ReflectionHelpers.getStaticField(LoopMediaPlayer.class, "mCurrentPlayer");
    }

    @Test
    public void volumeSlidersSetTheLoopAndTheThrustSoundAndSaveOnRelease() {
        // Music starts at 0 and sound effects at 45, so the loop is silent and not yet running
        // when the screen opens.
        options().edit().putInt("musicpercent", 0).putInt("soundfxpercent", 45).commit();
        OptionsActivity activity = open(0).get();
        SeekBar music = activity.findViewById(R.id.music_seekbar);
        SeekBar soundFx = activity.findViewById(R.id.soundfx_seekbar);
        assertFalse(LoopMediaPlayer.isRunning());

        // A touch on the thumb that does not move it keeps the saved levels.
        drag(music, 0);
        drag(soundFx, 45);
        assertEquals(0, options().getInt("musicpercent", -1));
        assertEquals(45, options().getInt("soundfxpercent", -1));
        assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.drifterthrust));

        drag(music, 30);
        // A second of looper time lets the loop the music drag started reach playing; 30 percent
        // shows as a left volume of 0.3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(loop().isPlaying());
        assertEquals(0.3f, shadowOf(loop()).getLeftVolume(), 0.001f);
        assertEquals(30, options().getInt("musicpercent", -1));
        drag(soundFx, 80);
        assertEquals(80, options().getInt("soundfxpercent", -1));
    }

    @Test
    public void shipPickerSavesTheShipAndItsHandlingAndUnlocksItsAchievement() {
        // expForLevel(36) is 126000 EXP.
        OptionsActivity activity = open(expForLevel(36)).get();
        // Hands sign-in an answer naming an account, because the achievement unlock logged at the
        // end of this test only happens while someone is signed in.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Tester"));
        Dialog dialog = picker(activity, R.id.choose_drifter, 16);
        // The ship pager has 19 pages, so page 16 is the seventeenth ship, which is why its
        // handling key below contains "ship17".
        assertEquals(19, ((ViewPager) dialog.findViewById(R.id.location_view_pager)).getAdapter().getCount());
        assertEquals("Kraken", text(dialog, R.id.locationTextView));
        // Before any change the picker shows this ship's own values: drift bar 6 and handling 7.
        assertEquals(6, ((SeekBar) dialog.findViewById(R.id.drift_bar_seekbar)).getProgress());
        SeekBar handling = dialog.findViewById(R.id.handling_seekbar);
        assertEquals(7, handling.getProgress());
        drag(handling, 3);

        assertEquals("Save Ship", text(dialog, R.id.buttonSave));
        // Saving closes the dialog and stores the pager position, not the ship's name, as the
        // chosen ship.
        dialog.findViewById(R.id.buttonSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(16, options().getInt("shipVPPosition", -1));
        assertEquals(3, options().getInt("shipHandlingship17sku", -1));
        assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.timewarp_sound));
        // GamesStandIn logs each unlock as "unlock" followed by the id; saving ship 17 unlocks id
        // 35.
        assertTrue(ShadowLog.getLogsForTag("GamesStandIn").stream().anyMatch(log -> log.msg.equals("unlock my_achievement_id_35")));
    }

    @Test
    public void backgroundPickerSavesTheBackground() {
        OptionsActivity activity = open(expForLevel(10)).get();
        Dialog dialog = picker(activity, R.id.background, 7);
        // Backgrounds have their own 40-page adapter, and here the Save button reads "Load
        // Location" instead of "Save Ship".
        assertEquals(40, ((ViewPager) dialog.findViewById(R.id.location_view_pager)).getAdapter().getCount());
        assertEquals("Proto Galaxy", text(dialog, R.id.locationTextView));
        assertEquals("Load Location", text(dialog, R.id.buttonSave));

        dialog.findViewById(R.id.buttonSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, options().getInt("backgroundVPPosition", -1));
        assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.timewarp_sound));
    }

    /**
     * NATIVE graphics mode makes Robolectric rasterize real pixels, which the bitmap drawn from
     * the pager below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallColourPickerDarkensTheSwatchAndSavesTheColour() {
        OptionsActivity activity = open(expForLevel(9)).get();
        Dialog dialog = picker(activity, R.id.side_walls, 3);
        assertEquals("Mystery Glow", text(dialog, R.id.locationTextView));
        // Brightness 128 scales each colour channel by 128/255 with integer division: 0x57 is 87,
        // 87 * 128 = 11136, and 11136 / 255 = 43.
        drag(dialog.findViewById(R.id.brightness_seekbar), 128);
        Host.idle(100);

        View pager = dialog.findViewById(R.id.location_view_pager);
        // The pager is drawn into an ARGB bitmap and its centre pixel read, which is where the
        // darkened swatch shows on this page.
        Bitmap shown = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        pager.draw(new Canvas(shown));
        int darkened = Color.rgb(0, 0x57 * 128 / 255, 0x57 * 128 / 255);
        assertEquals(darkened, shown.getPixel(pager.getWidth() / 2, pager.getHeight() / 2));

        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals(3, options().getInt("wallColorVPPosition", -1));
        // OR-ing in 0xFF000000 forces full alpha, so only the red, green and blue channels of the
        // saved colour are compared with the swatch.
        assertEquals(darkened, options().getInt("WCColorcolor3sku", 0) | 0xFF000000);
    }

    @Test
    public void rateSharePrivacyPolicyAndBack() {
        ActivityController<OptionsActivity> controller = open(expForLevel(6));
        OptionsActivity activity = controller.get();
        // The flag is set after the screen is open, so the Rate button is what clears it.
        options().edit().putBoolean("showRateDialog", true).commit();
        String link = activity.getString(R.string.play_store_link);

        activity.findViewById(R.id.rate_options_button).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the play_store_link string as an ACTION_VIEW intent.
        assertEquals(link, rate.getDataString());
        assertFalse(options().getBoolean("showRateDialog", true));

        activity.findViewById(R.id.share_options_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent carrying the same link as text in a chooser, so the
        // inner intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.priv_policy).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.back_button).performClick();
        assertFalse(policy.isShowing());

        activity.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
        assertTrue(loop().isPlaying());
        // Passes the controller and this screen's background view id to ModeMenuTest's shared
        // background check.
        ModeMenuTest.backgroundStopsWhenDestroyed(controller, R.id.topBackgroundOneOpts);
    }

    @Test
    public void savedPicksReachTheGame() throws Exception {
        // Repeats the three saves of the picker tests on one screen, then starts a Classic Normal
        // game as a new activity that reads the saved options.
        OptionsActivity activity = open(expForLevel(36)).get();
        Dialog ship = picker(activity, R.id.choose_drifter, 16);
        drag(ship.findViewById(R.id.handling_seekbar), 3);
        ship.findViewById(R.id.buttonSave).performClick();
        picker(activity, R.id.background, 7).findViewById(R.id.buttonSave).performClick();
        Dialog wall = picker(activity, R.id.side_walls, 3);
        drag(wall.findViewById(R.id.brightness_seekbar), 128);
        wall.findViewById(R.id.buttonSave).performClick();

        Intent play = new Intent(activity, Game.class).putExtra("message", "Normal").putExtra("mode", "Classic");
        Game game = Robolectric.buildActivity(Game.class, play).setup().get();
        Host.idle(100);
        // The game's panel and the fields below are private, so they are read by reflection.
        GamePanel panel = ReflectionHelpers.getField(game, "newGamePanel");
        // Background page 7 has become background_eight and ship page 16 warp_drifter_ship_six.
        assertEquals(R.drawable.background_eight, (int) ReflectionHelpers.getField(panel, "bgResource"));
        assertEquals(R.drawable.warp_drifter_ship_six, (int) ReflectionHelpers.getField(panel, "shipDrawable"));
        Paint walls = ReflectionHelpers.getField(panel, "paintForBorders");
        // The walls take the colour's channels; their alpha is always 255.
        assertEquals(Color.rgb(0, 0x57 * 128 / 255, 0x57 * 128 / 255), walls.getColor() | 0xFF000000);

        // The surface callbacks are called by hand so the panel goes through its surface setup
        // before the player's inputSensitivity is read.
        panel.surfaceCreated(panel.getHolder());
        panel.surfaceDestroyed(panel.getHolder());
        // Handling 3 of 7 maps to a sensitivity of (2 / 6) * 0.59 + 0.2 of the screen width times 0.0014.
        double sensitivity = ReflectionHelpers.getField(ReflectionHelpers.getField(panel, "player"), "inputSensitivity");
        // Worked: (2 / 6) * 0.59 + 0.2 is about 0.3967, so the sensitivity is about 0.000555 times
        // PHONEWIDTHPIXELS.
        assertEquals(Game.PHONEWIDTHPIXELS * 0.0014 * ((2 / 6.0) * .59 + .20), sensitivity, 1e-9);
    }
}
