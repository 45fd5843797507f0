/*
 * Plays game sounds on a background thread fed by a queue. The constructor loads fifteen sounds
 * into a SoundPool of at most five streams and keeps one SoundItem per sound in soundItems. When
 * the fifteenth sample reports loaded, the callback marks loading done, starts this thread and
 * queues the muted sound. playSound, called from other threads, marks the shared SoundItem and
 * puts it on the queue; run drains the queue and plays or stops streams. The thread ends once stop
 * is set, which releaseSoundPoolandStopThread does before releasing the pool.
 */
package com.zalvilix.game.warpdrifter;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundThread extends Thread {
    private SoundPool sp;
    /**
     * playSound is the producer and run is the only consumer; the same SoundItem object can sit in
     * the queue more than once.
     */
    private final BlockingQueue<SoundItem> sounds =
            new LinkedBlockingQueue<>();
    /**
     * The list index is the i argument of playSound.
     */
    private ArrayList<SoundItem> soundItems =
            new ArrayList<>();
    /**
     * Volatile so that run sees a change made from another thread.
     */
    public volatile boolean stop = false;

    SoundThread(Context context, float volume) {
        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        sp = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttrib)
                .build();

        // Update the loading screen as sounds load and start this thread once the last one is loaded.
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Sample ids are matched in load order from 1 to 15, so progress goes from 2 to 9
                // as samples 1, 3, 5, 7, 9, 11, 12 and 15 finish; status is not checked.
                if (sampleId == 1) {
                    Game.loadingScreen1out10Percent = 2;
                } else if (sampleId == 3) {
                    Game.loadingScreen1out10Percent = 3;
                } else if (sampleId == 5) {
                    Game.loadingScreen1out10Percent = 4;
                } else if (sampleId == 7) {
                    Game.loadingScreen1out10Percent = 5;
                } else if (sampleId == 9) {
                    Game.loadingScreen1out10Percent = 6;
                } else if (sampleId == 11) {
                    Game.loadingScreen1out10Percent = 7;
                } else if (sampleId == 12) {
                    Game.loadingScreen1out10Percent = 8;
                } else if (sampleId == 15) {
                    Game.loadingScreen1out10Percent = 9;
                    Game.soundsFinishedLoading = true;
                    // Starting here means run begins only once the fifteenth sample has reported.
                    SoundThread.this.start();

                    // Immediately play the muted sound.
                   playSound(13, false, 1.0f);
                }
            }
        });

        // Load the sounds
        int soundID = sp.load(context, R.raw.drifterthrust, 12);

        // Set the volume of the sounds.
        soundItems.add(0, new SoundItem(soundID, volume));

        // load the explosion sound
        soundID = sp.load(context, R.raw.explosionsoundfour, 11);
        // The explosion plays at 45% of the base volume, e.g. 0.8 becomes 0.36.
        soundItems.add(1, new SoundItem(soundID, 0.45f * volume));

        // load the drift sounds
        soundID = sp.load(context, R.raw.driftnoteone, 10);
        soundItems.add(2, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnotetwo, 9);
        soundItems.add(3, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnotethree, 8);
        soundItems.add(4, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnotefour, 7);
        soundItems.add(5, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnotefive, 6);
        soundItems.add(6, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnotesix, 5);
        soundItems.add(7, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnoteseven, 4);
        soundItems.add(8, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnoteeight, 3);
        soundItems.add(9, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnotenine, 2);
        soundItems.add(10, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.driftnoteten, 1);
        soundItems.add(11, new SoundItem(soundID, volume));

        // load the track item time down sound
        soundID = sp.load(context, R.raw.trackitemtimedown, 9);
        soundItems.add(12, new SoundItem(soundID, volume));

        soundID = sp.load(context, R.raw.mutedsound, 1);
        // The number 13 sound here has zero volume
        soundItems.add(13, new SoundItem(soundID, 0));

        // load the track pickup sound
        soundID = sp.load(context, R.raw.trackpickupsoundtwo, 1);
        soundItems.add(14, new SoundItem(soundID, volume));
    }

    // The thrust sound (0) is only queued again once it is no longer waiting in the queue, unless it is a stop request.
    synchronized void playSound(int i, boolean stop, float rate) {
        // The queue holds the shared SoundItem, so setting stop here also changes any entry of it
        // still waiting; a stop request turns a pending thrust into a stop.
        if (i == 0) {
            if (stop) {
                soundItems.get(i).stopSound(stop);
                sounds.add(soundItems.get(i));
            } else {
                if (!sounds.contains(soundItems.get(i))) {
                    soundItems.get(i).stopSound(stop);
                    sounds.add(soundItems.get(i));
                }
            }
        } else {
            // Rate and stop are written on the shared item, so every queued entry of this sound
            // plays with the latest values. A stop request on any sound stops the thrust stream in
            // run.
            soundItems.get(i).stopSound(stop);
            soundItems.get(i).setRate(rate);
            sounds.add(soundItems.get(i));
        }
    }

    /**
     * Any queued item that run handles after this meets a null pool; the inner catch logs the
     * exception, and the loop then ends on stop.
     */
    public void releaseSoundPoolandStopThread() {
        stop = true;
        sp.release();
        sp = null;
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Stream id of the running thrust sound, set when it starts; a stop request that comes
            // before any thrust has played passes this initial value to sp.stop.
            int thrustSound = -11235813;
            // True once a thrust stream has started. Only a stop request clears it, so a new
            // thrust stream starts only after one.
            boolean play = false;

            while (!stop) {

                // When our action list is empty, this just goes through and
                // does nothing until other thread adds sound to action list
                while (!sounds.isEmpty()) {
                    SoundItem play_sound;

                    synchronized (this) {
                        // take never waits here, because this thread is the only consumer and the
                        // queue was just seen non-empty. A take that waited would hold this
                        // monitor and block playSound, which locks it too.
                        play_sound = sounds.take();
                    }

                    try {
                        // A stop request stops the thrust sound.
                        if (play_sound.stop) {
                            sp.stop(thrustSound);
                            play = false;
                        } else {
                            // Pool id 1 is the first sound loaded, the thrust. Loop 2 repeats it
                            // twice, for three plays in all, at priority 5.
                            if (play_sound.soundID == 1 && !play) {
                                play = true;
                                thrustSound = sp.play(play_sound.soundID, play_sound.volume,
                                        play_sound.volume, 5, 2, 1);
                            } else if (play_sound.soundID == 14) {
                                // Pool id 14 is the muted sound, looped forever (-1) at zero
                                // volume and at a lower priority than the other sounds.
                                sp.play(play_sound.soundID, play_sound.volume,
                                        play_sound.volume, 1, -1, 1);
                            } else if (play_sound.soundID != 1) {
                                // Every other sound plays once at priority 4 with the rate set by
                                // playSound.
                                sp.play(play_sound.soundID, play_sound.volume, play_sound.volume,
                                        4, 0, play_sound.rate);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("ExceptionRunSound", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ExceptionRunSound", e);
        }
    }
}
