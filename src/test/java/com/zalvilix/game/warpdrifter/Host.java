package com.zalvilix.game.warpdrifter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part that a device does by itself: media information for every MediaPlayer (six
 * minutes long, as the longer music loop, so a looping player seldom wraps in a test), and a
 * display clock that moves only when the main looper's time does, so the menus' endless
 * background animations run only as far as a test or the start advances the clock.
 */
final class Host {

    private Host() {
    }

    static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(360_000, 0));
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Lets millis of main-looper time pass, the display clock with it. A shown dialog's or a
     * pending layout's frame holds the main looper's posted work back until that clock moves, so
     * idle() alone may run nothing.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text a dialog's TextView (or Button) shows. */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
