/*
 * Checks the options screen's picker dialogs against the unlock levels, the count of named
 * loadouts, the ship handling cap and the wall brightness. Each test writes EXP or a stored choice
 * straight into the "options" preferences, opens OptionsActivity and a picker page through the
 * helpers shared from OptionsActivityTest, taps Save and reads the saved value back from the same
 * preferences. The picker reads the player's EXP when it opens, so a test can raise EXP between
 * two openings on one activity.
 */
package com.zalvilix.game.warpdrifter;

import static com.zalvilix.game.warpdrifter.OptionsActivityTest.drag;
import static com.zalvilix.game.warpdrifter.OptionsActivityTest.expForLevel;
import static com.zalvilix.game.warpdrifter.OptionsActivityTest.open;
import static com.zalvilix.game.warpdrifter.OptionsActivityTest.options;
import static com.zalvilix.game.warpdrifter.OptionsActivityTest.picker;
import static com.zalvilix.game.warpdrifter.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the pickers rest on: unlock levels, the handling cap and brightness. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoadoutRulesTest {

    @Before
    public void host() {
        // Runs before any screen is built, so every MediaPlayer the screens create finds media
        // information and the display clock moves only when a test lets it.
        Host.prepare();
    }

    /** One EXP short of the unlock level the pick is locked; at it, the pick saves. */
    private static void lockedBelowAndSavedAt(int button, int page, int level, String key, String saveText) {
        // One EXP below the threshold keeps the player a level short; for the ship page 2 case
        // that is expForLevel(5) - 1.
        OptionsActivity activity = open(expForLevel(level) - 1).get();
        Dialog dialog = picker(activity, button, page);
        // A locked pick shows the level it needs on the Save button instead of the save text.
        assertEquals("Lvl " + level, text(dialog, R.id.buttonSave));
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals("Unlocks at Player Level " + level, ShadowToast.getTextOfLatestToast());
        // The locked tap only shows the toast and writes nothing under the key.
        assertFalse(options().contains(key));

        // Only the stored total changes; the same activity opens a fresh picker, which must read
        // the new EXP.
        options().edit().putLong("totalEXP", expForLevel(level)).commit();
        dialog = picker(activity, button, page);
        assertEquals(saveText, text(dialog, R.id.buttonSave));
        dialog.findViewById(R.id.buttonSave).performClick();
        // The saved value is the page index itself, for example 2 for ship page 2.
        assertEquals(page, options().getInt(key, -1));
    }

    @Test
    public void eachPickerIsLockedOneExpBelowTheUnlockLevelAndSavesAtIt() {
        lockedBelowAndSavedAt(R.id.choose_drifter, 2, 5, "shipVPPosition", "Save Ship");
        // Backgrounds unlock at 3 + position, wall colours at (int) (2.5 * position) + 2.
        lockedBelowAndSavedAt(R.id.background, 8, 11, "backgroundVPPosition", "Load Location");
        // Worked through the formulas above: wall page 3 gives (int) (2.5 * 3) + 2 = 7 + 2 = 9,
        // and background page 8 gives 3 + 8 = 11.
        lockedBelowAndSavedAt(R.id.side_walls, 3, 9, "wallColorVPPosition", "Load Colour");
    }

    @Test
    public void eachTotalCountsTheNamedLoadoutsAndNoMore() {
        // Each total is read from an index-0 loadout; the last index must still have a name and
        // one past it must give null rather than throw.
        int ships = new ShipLoadout(0).getTotalShips();
        assertEquals("Infinitus", new ShipLoadout(ships - 1).getName());
        assertNull(new ShipLoadout(ships).getName());
        int backgrounds = new BackgroundLoadout(0).getTotalBackgrounds();
        assertEquals("Brown Space", new BackgroundLoadout(backgrounds - 1).getName());
        assertNull(new BackgroundLoadout(backgrounds).getName());
        int colours = new WarpConduitColorLoadout(0).getTotalWarpColors();
        assertEquals("Supernova Plasma", new WarpConduitColorLoadout(colours - 1).getName());
        assertNull(new WarpConduitColorLoadout(colours).getName());
    }

    @Test
    public void handlingStaysBetweenOneAndTheShipsHandling() {
        // A stored handling of 7 lies above the cap; the test expects the ship on page 1 (key
        // suffix ship2sku) to show 2, its own handling.
        options().edit().putInt("shipHandlingship2sku", 7).commit();
        // EXP for level 3, enough for the save on page 1 to go through.
        OptionsActivity activity = open(expForLevel(3)).get();
        Dialog dialog = picker(activity, R.id.choose_drifter, 1);
        SeekBar handling = dialog.findViewById(R.id.handling_seekbar);
        assertEquals(2, handling.getProgress());
        // Dragging past the cap snaps back to 2; dragging to 0 snaps up to 1, the floor.
        drag(handling, 6);
        assertEquals(2, handling.getProgress());
        drag(handling, 0);
        assertEquals(1, handling.getProgress());
        dialog.findViewById(R.id.buttonSave).performClick();
        // Saving writes the clamped 1 over the stored 7.
        assertEquals(1, options().getInt("shipHandlingship2sku", -1));
    }

    @Test
    public void brightnessScalesEachChannelAndKeepsWhenReopenedAndSaved() {
        // Level 17 is exactly wall page 6's unlock level: (int) (2.5 * 6) + 2 = 15 + 2 = 17.
        OptionsActivity activity = open(expForLevel(17)).get();
        Dialog dialog = picker(activity, R.id.side_walls, 6);
        drag(dialog.findViewById(R.id.brightness_seekbar), 100);
        dialog.findViewById(R.id.buttonSave).performClick();
        // High Voltage is 0x5C235C.
        int scaled = Color.argb(100, 0x5C * 100 / 255, 0x23 * 100 / 255, 0x5C * 100 / 255);
        assertEquals(scaled, options().getInt("WCColorcolor6sku", 0));

        // Reopening the picker must read the brightness back from the saved colour into the seek
        // bar.
        activity.findViewById(R.id.side_walls).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(100, ((SeekBar) dialog.findViewById(R.id.brightness_seekbar)).getProgress());
        dialog.findViewById(R.id.buttonSave).performClick();
        // Saving again unchanged must give the same value, so a saved colour is not scaled a
        // second time.
        assertEquals(scaled, options().getInt("WCColorcolor6sku", 0));
    }
}
