package com.zalvilix.game.warpdrifter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void host() {
        Host.prepare();
    }

    @Test
    public void newPlayerSeesLevelOneAndModeButtonsOpenTheirMenus() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Level 1", ((Button) activity.findViewById(R.id.playerlevel_TV)).getText().toString());

        activity.findViewById(R.id.classic_mode_button).performClick();
        assertEquals(ModeMenuClassic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // PlayModeUnlockCheck opens the other modes from level 0, so at level 1 they are white and open their menus.
        Button narrow = activity.findViewById(R.id.narrow_classic_mode_button);
        assertEquals(0xFFFFFFFF, narrow.getCurrentTextColor());
        narrow.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModeMenuNarrowClassic.class.getName(), started.getComponent().getClassName());
    }
}
