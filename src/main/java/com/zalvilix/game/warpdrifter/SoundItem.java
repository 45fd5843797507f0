/*
 * A mutable entry for the sound queue: pool id, volume, a rate that starts at 1.0 and a stop flag,
 * all public and read directly by SoundThread's loop.
 */
package com.zalvilix.game.warpdrifter;

public class SoundItem {
    public int soundID;
    public float volume;
    public float rate;
    public boolean stop = false;

    SoundItem(int soundID, float volume) {
        this.soundID = soundID;
        this.volume = volume;
        rate = 1.0f;
    }

    void stopSound(boolean stop) {
        this.stop = stop;
    }

    void setRate(float rate) {
        this.rate = rate;
    }
}
