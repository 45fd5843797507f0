package com.zalvilix.game.warpdrifter;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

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
}
