package com.zalvilix.game.warpdrifter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the main menu rests on: the player level and the new-unlocks listing (the mode unlocks are in ModeMenuRulesTest). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRulesTest {

    @Before
    public void host() {
        Host.prepare();
    }

    private static double[] level(long totalEXP) {
        return new CalculatePlayerExperienceLevel(totalEXP).calculatePlayerLevel();
    }

    @Test
    public void levelCostsTwoHundredTimesTheLevelToLeave() {
        // {level, progress to the next level, EXP still needed}
        assertArrayEquals(new double[]{1, 0, 200}, level(0), 1e-9);
        assertArrayEquals(new double[]{1, 0.995, 1}, level(199), 1e-9);
        assertArrayEquals(new double[]{2, 0, 400}, level(200), 1e-9);
        assertArrayEquals(new double[]{3, 400 / 600d, 200}, level(1000), 1e-9);
        assertArrayEquals(new double[]{6, 0, 1200}, level(3000), 1e-9);
        // A negative total (never earned) stays level 1, with negative progress and more than 200 to go.
        assertArrayEquals(new double[]{1, -0.25, 250}, level(-50), 1e-9);
    }

    private static Dialog unlocks(int lastLevelShown, int playerLevel) {
        ShadowDialog.reset();
        new TellPlayerAboutNewUnlocks(RuntimeEnvironment.getApplication(), lastLevelShown, playerLevel, 720).showPopUpDialogIfNewItem();
        return ShadowDialog.getLatestDialog();
    }

    private static String listed(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.new_unlocks_tv)).getText().toString();
    }

    @Test
    public void newUnlocksListsWhatUnlocksAboveTheLastShownUpToTheLevel() {
        // Level 3 unlocks only the ship Peacock: the singular title.
        Dialog one = unlocks(2, 3);
        assertEquals("Ship:  Peacock\n\n", listed(one));
        assertEquals("New Unlock!", ((TextView) one.findViewById(R.id.new_unlocks_title)).getText().toString());

        // Level 3 itself was shown before; 4 and 5 are new.
        assertEquals("Ship:  Hummingbird\n\nLocation:  Butterfly Nebula\n\nLocation:  Medusa Nebula\n\nWarp Colour:  Magnetic Flux\n\n",
                listed(unlocks(3, 5)));

        // Above level 40 only the last ship and the last two locations are left to unlock.
        assertEquals("Ship:  Infinitus\n\nLocation:  Grey Space\n\nLocation:  Brown Space\n\n", listed(unlocks(40, 100)));

        // Nothing new (level 2 unlocks nothing; a level below the last shown): no dialog.
        assertNull(unlocks(1, 2));
        assertNull(unlocks(5, 3));
    }
}
