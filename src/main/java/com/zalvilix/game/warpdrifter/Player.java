/*
 * Models the player's ship during a run. It moves sideways under steering input, adds to a score
 * over time, and scales that score by a drift multiplier that builds while the ship is not
 * steering; it also drives the ship and thrust animations and the sound effects. The constructor
 * reads the sound level and the selected ship's handling from the "options" preferences. It
 * prepares a looping warp sound and a SoundThread only when the sound level is above zero, then
 * slices the three sprite strips into animation frames. The steering flags are set before each
 * update(), which is followed by draw(), and the reset methods clear score, distance, drift totals
 * and velocity between runs.
 */
package com.zalvilix.game.warpdrifter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Player extends GameObject {

    /**
     * Starts at 1 here, but resetScore sets it to 0. update adds 1 on every sixth call and
     * multiplies it at each completed drift interval.
     */
    private long score = 1;
    private long distance = 0;
    private double multiplier = 1;
    /**
     * Multiplier of the most recent completed interval. Unlike multiplier, resetMultiplier does
     * not clear it, so getMultiplierStringMinusOne keeps showing it after steering.
     */
    private double lastDriftMultiplier = 0;
    /**
     * Highest multiplier reached. It is 0 until resetBestDrift sets it to 1.
     */
    private double bestDrift;
    private double totalDrifts = 0;
    /**
     * Sum of (multiplier - 1) over completed intervals; for example, intervals at 1.02 and 1.04
     * give 0.06.
     */
    private double endlessDriftScoreTracker = 0;

    private double aggregateDrifts = 0;
    /**
     * Counts updates since the last multiplier reset and sets the multiplier's size.
     * scoreTickTracker counts the same updates but returns to 0 at each completed interval.
     */
    private int multiplierTracker = 0;
    /**
     * Number of updates per drift interval, overwritten in the constructor from GamePanel. Several
     * values are divided by it, so it must not be 0.
     */
    private int multiplierFrameGrowthInterval = 24;
    private int scoreTickTracker = 0;
    private long scoreBoostFromLastDrift = 0;
    private boolean driftLeft;
    private boolean driftRight;
    private boolean playing;
    private Animation animation = new Animation();
    private Animation animationThrustRight = new Animation();
    private Animation animationThrustLeft = new Animation();
    private DecimalFormat twoDigit;
    private DecimalFormat threeDigit;
    private DecimalFormat fiveDigit;
    private Paint red;

    private double inputSensitivity = 1.0;
    private SoundThread soundThread;
    private boolean soundsEnabled = true;
    private boolean thrustSoundPlaying = false;

    private Bitmap shipFrameBitmap;
    private Bitmap thrustRightFrameBitmap;
    private Bitmap thrustLeftFrameBitmap;

    private float soundFXPercentLevel = 1.0f;

    private MediaPlayer warpSoundPlayer = new MediaPlayer();
    private int elapsed = 0;

    private float thrustLeftCoordX = 0;
    private float thrustRightCoordX = 0;
    private float thrustCoordY;

    private boolean isTimeWarped = false;
    private boolean isAddOneToDistance = false;
    private long highestDriftAddedToScore = 0;

    public Player(Context context, Bitmap res, Bitmap res2, Bitmap res3, int w, int h, int thrustFrameWidth, int thrustFrameHeight, int numFrames, int numThrustFrames) {
        // Starts horizontally at the display width divided by 2.6, and vertically one twentieth of
        // the display height above the bottom edge.
        x = (int) (GamePanel.PHONE_DISPLAY_WIDTH / 2.6);
        y = GamePanel.PHONE_DISPLAY_HEIGHT - (GamePanel.PHONE_DISPLAY_HEIGHT / 20);
        dy = 0;
        dx = 0;
        score = 1;
        height = h;
        width = w;
        elapsed = 0;

        // US symbols make the decimal mark a point whatever the device locale. The ".00" pattern
        // omits the leading zero, while "0.00" and "0.0000" keep it.
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        twoDigit = new DecimalFormat(".00", otherSymbols);
        threeDigit = new DecimalFormat("0.00", otherSymbols);
        fiveDigit = new DecimalFormat("0.0000", otherSymbols);



        multiplierFrameGrowthInterval = GamePanel.multiplierFrameGrowthInterval;

        red = new Paint();
        red.setColor(0xFF0000);
        red.setStyle(Paint.Style.STROKE);

        int shipVPPosition;
        SharedPreferences settings = context.getSharedPreferences("options", Context.MODE_PRIVATE);
        // The stored setting is a percentage that defaults to 100. Dividing by 100 turns it into a
        // level from 0 to 1; for example, 40 gives 0.4.
        soundFXPercentLevel = settings.getInt("soundfxpercent", 100);
        soundFXPercentLevel = soundFXPercentLevel / 100;

        shipVPPosition = settings.getInt("shipVPPosition", 0);
        String playStoreSKU = new ShipLoadout(shipVPPosition).getPlayStoreSKU();

        // The handling attribute of the selected ship.
        double handling = settings.getInt("shipHandling"+ playStoreSKU , new ShipLoadout(shipVPPosition).getHandlingAttribute());
        // Maps handling linearly from 0.20 at handling 1 to 0.79 at handling 7; for example,
        // handling 4 gives 0.5 * 0.59 + 0.20 = 0.495.
        double oldSensitivity = ((handling - 1) / 6) * .59 + .20;
        // Scales by screen width. On a 1080-pixel-wide screen, handling 4 gives 1080 * 0.0014 *
        // 0.495, about 0.75 added to dx per steering update.
        inputSensitivity = Game.PHONEWIDTHPIXELS * 0.0014 * oldSensitivity;

        // With a level of 0, no sound is loaded: both loading flags are marked done at once and
        // soundsEnabled becomes false, so every later sound call here is skipped.
        if (soundFXPercentLevel > 0) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(R.raw.warp_engine_sound);
            warpSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Game.warpSoundFinishedLoading = true;
                }
            });

            warpSoundPlayer.setAudioAttributes(audioAttributes);
            try {
                warpSoundPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The descriptor is closed once setDataSource has taken its offset and length, and
                // prepare() then runs synchronously on this thread.
                assetFileDescriptor.close();
                warpSoundPlayer.prepare();
            } catch (Exception e) {
                Log.w("Exception", e);
            }
            // Volume is read from the same stored percentage as soundFXPercentLevel, so it equals
            // that level.
            warpSoundPlayer.setVolume(settings.getInt("soundfxpercent", 100) / 100F, settings.getInt("soundfxpercent", 100) / 100F);
            warpSoundPlayer.setLooping(true);
            soundThread = new SoundThread(context, soundFXPercentLevel);
        } else {
            Game.soundsFinishedLoading = true;
            Game.warpSoundFinishedLoading = true;
            soundsEnabled = false;
        }

        Bitmap[] imageFrames = new Bitmap[numFrames];
        for (int i = 0; i < numFrames; i++) {
            try {

                // Frame i is cut from the strip at x = i * width, so the strip must be at least
                // numFrames * width wide. A failed cut is logged and leaves that slot null.
                imageFrames[i] = Bitmap.createBitmap(res, (i * width), 0, width, height);
            } catch (Exception e) {
                Log.w("Exception", e);
            }

        }
        animation.setFrames(imageFrames);
        animation.setDelay(45);
        shipFrameBitmap = animation.getImage();

        Bitmap[] imageFramesThrustRight = new Bitmap[numThrustFrames];
        for (int i = 0; i < numThrustFrames; i++) {
            int cycledThrustX = i * thrustFrameWidth;
            try {
                imageFramesThrustRight[i] = Bitmap.createBitmap(res3, cycledThrustX, 0, thrustFrameWidth, thrustFrameHeight);
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }
        animationThrustRight.setFrames(imageFramesThrustRight);
        animationThrustRight.setDelay(15);
        thrustRightFrameBitmap = animationThrustRight.getImage();

        Bitmap[] imageFramesThrustLeft = new Bitmap[numThrustFrames];
        for (int i = 0; i < numThrustFrames; i++) {
            int cycledThrustX = i * thrustFrameWidth;
            try {
                // Left thrust frames come from res2, while the right thrust frames above come from
                // res3.
                imageFramesThrustLeft[i] = Bitmap.createBitmap(res2, cycledThrustX, 0, thrustFrameWidth, thrustFrameHeight);
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }
        animationThrustLeft.setFrames(imageFramesThrustLeft);
        animationThrustLeft.setDelay(15);
        thrustLeftFrameBitmap = animationThrustLeft.getImage();
    }

    public void setDriftLeft(boolean b) {
        driftLeft = b;
    }

    public void setDriftRight(boolean b) {
        driftRight = b;
    }

    public void setIsTimeWarped(boolean bool){
        isTimeWarped = bool;
    }

    public void update() {
        // Because of the pre-increment and the threshold of 5, this block runs on every sixth
        // call: elapsed climbs from 1 to 6, and 6 resets it to 0.
        if (++elapsed > 5) {
            elapsed = 0;
            try {
                score++;
            } catch (Exception e) {
                score = Long.MAX_VALUE;
                Log.w("Exception", e);
            }
            // while time-warped, distance only grows every other tick
            if(!isTimeWarped){
                ++distance;
            }else if(isAddOneToDistance){
                isAddOneToDistance = false;
                ++distance;
            }else{
                isAddOneToDistance = true;
            }
        }

        // Both counters advance on every call, including calls where the steering branch below
        // then resets them.
        ++scoreTickTracker;
        ++multiplierTracker;

        if (scoreTickTracker >= multiplierFrameGrowthInterval) {
            // With an interval of 24, tracker 24 gives 24 / 24 / 50 + 1 = 1.02 and tracker 48
            // gives 1.04. The multiplier keeps growing until steering calls resetMultiplier.
            multiplier = (((double) multiplierTracker / multiplierFrameGrowthInterval) / 50) + 1;
            aggregateDrifts += multiplier;
            endlessDriftScoreTracker += multiplier - 1;
            ++totalDrifts;
            scoreTickTracker = 0;
            lastDriftMultiplier = multiplier;


            try {
                // The boost is taken from the score before it is multiplied. For example, score
                // 500 at 1.04 gives a boost of 20 and a new score of 520, and both casts truncate
                // toward zero.
                scoreBoostFromLastDrift = (long) ((multiplier - 1) * score);
            } catch (Exception e) {
                scoreBoostFromLastDrift = Long.MAX_VALUE;
                Log.w("Exception", e);
            }

            try {
                score = (long) (multiplier * score);
            } catch (Exception e) {
                score = Long.MAX_VALUE;
                Log.w("Exception", e);
            }

            if (multiplier > bestDrift) {
                bestDrift = multiplier;
            }

            if(soundsEnabled) {

                // Each 0.02 band up to 1.202 picks its own sound id, from 2 to 11. Above that band
                // id 11 repeats with a rising third argument that reaches 2.0 from 1.323.
                if (multiplier <= 1.022) {
                    soundThread.playSound(2, false, 1.0f);
                } else if (multiplier <= 1.042) {
                    soundThread.playSound(3, false, 1.0f);
                } else if (multiplier <= 1.062) {
                    soundThread.playSound(4, false, 1.0f);
                } else if (multiplier <= 1.082) {
                    soundThread.playSound(5, false, 1.0f);
                } else if (multiplier <= 1.102) {
                    soundThread.playSound(6, false, 1.0f);
                } else if (multiplier <= 1.122) {
                    soundThread.playSound(7, false, 1.0f);
                } else if (multiplier <= 1.142) {
                    soundThread.playSound(8, false, 1.0f);
                } else if (multiplier <= 1.162) {
                    soundThread.playSound(9, false, 1.0f);
                } else if (multiplier <= 1.182) {
                    soundThread.playSound(10, false, 1.0f);
                } else if (multiplier <= 1.202) {
                    soundThread.playSound(11, false, 1.0f);
                } else if (multiplier <= 1.222) {
                    soundThread.playSound(11, false, 1.1223f);
                } else if (multiplier <= 1.242) {
                    soundThread.playSound(11, false, 1.2596f);
                } else if (multiplier <= 1.262) {
                    soundThread.playSound(11, false, 1.4137f);
                } else if (multiplier <= 1.282) {
                    soundThread.playSound(11, false, 1.4977f);
                } else if (multiplier <= 1.302) {
                    soundThread.playSound(11, false, 1.6809f);
                } else if (multiplier <= 1.322) {
                    soundThread.playSound(11, false, 1.8865f);
                } else if(multiplier >= 1.323){
                    soundThread.playSound(11, false, 2.0f);
                }
            }
        }

        // All three animations advance on every update, even while no thrust is drawn.
        animation.update();
        animationThrustRight.update();
        animationThrustLeft.update();
        // Left wins when both flags are set. Steering changes dx rather than x, so speed builds
        // while input is held and carries on after release until resetDX.
        if (driftLeft) {
            dx -= inputSensitivity;
            // The left thrust x is refreshed only while steering left, from the ship's x plus the
            // new dx, offset by width / 1.4.
            thrustLeftCoordX = (float) (x + dx + (width / 1.4));
            resetMultiplier();
            scoreTickTracker = 0; // reset animation for new drift
            try {
                // thrustSoundPlaying keeps sound 0 from being started again on each update while
                // steering is held.
                if (!thrustSoundPlaying && soundsEnabled) {
                    thrustSoundPlaying = true;
                    soundThread.playSound(0, false, 1.0f);
                }
            } catch (Exception e) {
                Log.w("Exception", e);
            }

        } else if (driftRight) {
            dx += inputSensitivity;
            thrustRightCoordX = (float) (x + dx - (width / 1.8));
            resetMultiplier();
            scoreTickTracker = 0; // reset animation for new drift
            try {
                if (!thrustSoundPlaying && soundsEnabled) {
                    thrustSoundPlaying = true;
                    soundThread.playSound(0, false, 1.0f);
                }
            } catch (Exception e) {
                Log.w("Exception", e);
            }

        } else {
            try {
                if (soundsEnabled) {
                    // Without steering, this call runs on every update and clears the flag, so the
                    // next steering update plays sound 0 again.
                    soundThread.playSound(0, true, 1.0f);
                    thrustSoundPlaying = false;
                }
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }

        // Position moves after the steering branch, so this update's change to dx already applies.
        x += dx;
        shipFrameBitmap = animation.getImage();
        thrustLeftFrameBitmap = animationThrustLeft.getImage();
        thrustRightFrameBitmap = animationThrustRight.getImage();
    }

    /**
     * Advances only the ship frame, with no movement, score, distance or sound.
     */
    public void updateShipAnimationBeforeStarting() {
        animation.update();
        shipFrameBitmap = animation.getImage();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(shipFrameBitmap, (int) x, (int) y, null);
        // Thrust sprites are drawn only while playing. They use x values from the last steering
        // update and the y from setThrustAnimationYCoord, which stays 0 until that method is
        // called.
        if (getPlaying()) {
            if (driftLeft) {
                canvas.drawBitmap(thrustLeftFrameBitmap, thrustLeftCoordX, thrustCoordY, null);
            }

            if (driftRight) {
                canvas.drawBitmap(thrustRightFrameBitmap, thrustRightCoordX, thrustCoordY, null);
            }
        }
    }

    long getScore() {
        try {
            return score;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * warpDrive must not be null, since a switch on a null String throws NullPointerException.
     * Example: distance 1000 with "Normal" returns 320.
     */
    long getDistance(String warpDrive) {
        // Any string other than "Fast" or "Normal" takes the default factor of 0.56, and each
        // product is truncated toward zero.
        long adjustDistance;
        switch (warpDrive) {
            case "Fast":
                adjustDistance = (long) (distance * 0.46);
                break;
            case "Normal":
                adjustDistance = (long) (distance * 0.32);
                break;
            default:
                adjustDistance = (long) (distance * 0.56);
                break;
        }
        return adjustDistance;
    }

    boolean getPlaying() {
        return playing;
    }

    /**
     * Setting true also starts the warp sound; setting false leaves it running, and pauseWarpSound
     * is what pauses it.
     */
    void setPlaying(boolean b) {
        if (b) {
            startWarpSound();
        }
        playing = b;
    }

    void resetDY() {
        dy = 0;
    }

    void resetDX() {
        dx = 0;
    }

    /**
     * Score restarts at 0, not at the constructor's 1, so any multiplier applied before the first
     * sixth-call tick leaves it at 0.
     */
    void resetScore() {
        score = 0;
        scoreBoostFromLastDrift = 0;
    }

    void resetDistance() {
        distance = 0;
    }

    String getMultiplierString() {
        // Adds 0.02 before formatting, so a reset multiplier of 1 shows as "1.02".
        double multiplierFormat = multiplier + .02;
        return threeDigit.format(multiplierFormat);
    }

    String getMultiplierStringMinusOne() {
        // The ".00" pattern drops the leading zero, so a last drift of 1.04 shows as ".04".
        double endlessPointsFormatted = lastDriftMultiplier - 1;
        return twoDigit.format(endlessPointsFormatted);
    }

    String getEndlessMultStringScore() {
        return twoDigit.format(endlessDriftScoreTracker);
    }

    void resetMultiplier() {
        multiplier = 1;
        multiplierTracker = 0;
    }

    /**
     * Clears drift totals only; bestDrift, multiplier and lastDriftMultiplier keep their values.
     */
    void resetTotalDrifts() {
        totalDrifts = 0;
        aggregateDrifts = 0;
        highestDriftAddedToScore = 0;
        endlessDriftScoreTracker = 0;
    }

    String getAverageDrift() {
        // Returns "0" before any interval completes. Otherwise it gives the mean multiplier to
        // four decimals; for example, 1.02 and 1.04 give "1.0300".
        if (totalDrifts != 0) {
            double average = aggregateDrifts / totalDrifts;
            return fiveDigit.format(average);
        } else return "0";
    }

    int getTotalDrifts() {
        return (int) totalDrifts;
    }

    double getDriftBarProgress() {
        return (double) scoreTickTracker / multiplierFrameGrowthInterval;
    }

    /**
     * Sets both counters one update short of an interval boundary, so the next update completes a
     * drift. With an interval of 24, tracker 10 becomes 23 and then 24 (1.02); tracker 30 gains 24
     * - 6 - 1 = 17 to reach 47, then 48 (1.04).
     */
    void executeDriftFromItem() {
        if (multiplierFrameGrowthInterval > multiplierTracker) {
            multiplierTracker = multiplierFrameGrowthInterval - 1;
        } else {
            multiplierTracker += (multiplierFrameGrowthInterval - (multiplierTracker % multiplierFrameGrowthInterval) - 1);
        }
        scoreTickTracker = multiplierFrameGrowthInterval - 1;
    }

    void resetScoreTickTracker() {
        scoreTickTracker = 0;
    }

    double getBestDrift() {
        return round(bestDrift, 2);
    }

    void resetBestDrift() {
        // A best of 1 matches a fresh multiplier, so any completed interval above 1 replaces it.
        bestDrift = 1;
    }

    /**
     * For places 2 the scale is 100, so round(1.046, 2) computes Math.round(104.6) = 105 and then
     * 105 / 100 = 1.05.
     */
    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return (double) Math.round(value * (int) scale) / (int)scale;
    }

    void releaseSoundPool() {
        // Releases the warp player even when sound was disabled, so a later startWarpSound fails
        // and is only logged.
        warpSoundPlayer.release();
        if (soundThread != null) {
            soundThread.releaseSoundPoolandStopThread();
        }
    }

    void playerCrashedNowHandleSounds(){
        // Pauses the warp loop, repeats the sound 0 call with true used when steering stops, and
        // then plays sound 1. Each call has its own try, so one failure does not skip the next.
        pauseWarpSound();
        try {
            if (soundsEnabled) {
                soundThread.playSound(0, true, 1.0f);
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }

        try {
            if (soundsEnabled) {
                soundThread.playSound(1, false, 1.0f);
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    public void pauseWarpSound() {
        try {
            if (soundsEnabled) {
                warpSoundPlayer.pause();
                soundThread.playSound(0, true, 1.0f);
                thrustSoundPlaying = false;
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    public void startWarpSound() {
        try {
            if (soundsEnabled) {
                warpSoundPlayer.start();
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    public void playItemPickUpSound(int itemType){
        if (soundsEnabled) {
            // Only these two item types have sounds, and any other type plays nothing.
            if(itemType == TrackItemPowerUpAndDebris.SPEEDDOWN){
                soundThread.playSound(12, false, 1.0f);
            }else if(itemType == TrackItemPowerUpAndDebris.WALLCLEAR){
                soundThread.playSound(14, false, 1.0f);
            }
        }
    }

    public long getLastDrift(){
        // Reading the last boost also raises highestDriftAddedToScore to it, so that record counts
        // only boosts that were read here.
        if(scoreBoostFromLastDrift > highestDriftAddedToScore){
            highestDriftAddedToScore = scoreBoostFromLastDrift;
        }
        return scoreBoostFromLastDrift;
    }

    public void setThrustAnimationYCoord(){
        // Reads y and height at call time, so it must run again if either changes before thrust is
        // drawn.
        thrustCoordY = (float) (y + (height/2.3 ));
    }
}
