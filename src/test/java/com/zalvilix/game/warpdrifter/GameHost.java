package com.zalvilix.game.warpdrifter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ConcurrentModificationException;

/**
 * The device's part in a game, which Robolectric leaves to the test: laying the panel out, the
 * surface callbacks, the SoundPool's load completion, touches and the main looper's clock. The
 * game's own timers read the real clock (System.nanoTime, currentTimeMillis), so waits for them
 * are real sleeps.
 */
final class GameHost {

    /** The 15 sounds SoundThread loads, in its order. */
    private static final int[] SOUNDS = {R.raw.drifterthrust, R.raw.explosionsoundfour, R.raw.driftnoteone, R.raw.driftnotetwo,
            R.raw.driftnotethree, R.raw.driftnotefour, R.raw.driftnotefive, R.raw.driftnotesix, R.raw.driftnoteseven,
            R.raw.driftnoteeight, R.raw.driftnotenine, R.raw.driftnoteten, R.raw.trackitemtimedown, R.raw.mutedsound,
            R.raw.trackpickupsoundtwo};

    private GameHost() {
    }

    static ActivityController<Game> start(String mode, String speed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class)
                .putExtra("message", speed).putExtra("mode", mode);
        return Robolectric.buildActivity(Game.class, intent).setup();
    }

    /** The panel Game adds 100 ms after onCreate, once the window has laid it out. */
    static GamePanel panel(Game game) {
        Host.idle(100);
        ViewGroup layout = game.findViewById(R.id.gameRL);
        GamePanel panel = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof GamePanel) panel = (GamePanel) layout.getChildAt(i);
        }
        for (int frames = 0; panel != null && panel.getWidth() == 0 && frames < 100; frames++) Host.idle(16);
        return panel;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(GamePanel panel) {
        return ((ShadowSurfaceView) Shadow.extract(panel)).getFakeSurfaceHolder();
    }

    /** The surface is created: the panel builds its objects and starts its loop, returned here. */
    static Thread createSurface(GamePanel panel) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(panel);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, holder.getRequestedFormat(), panel.getWidth(), panel.getHeight());
        }
        return ReflectionHelpers.getField(panel, "thread");
    }

    static void destroySurface(GamePanel panel) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(panel);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }

    /** The sound pool reports each load done; the warp sound's prepare is delivered on idle. */
    static void finishSoundLoads(GamePanel panel) {
        for (int sound : SOUNDS) shadowOf(pool(panel)).notifyResourceLoaded(sound, true);
        Host.idle(10);
    }

    /**
     * A panel loaded and ready for a tap. Its loop thread is stopped after its start, so the test
     * calls update() itself as the loop would, one frame at a time.
     */
    static GamePanel ready(Game game) throws InterruptedException {
        GamePanel panel = panel(game);
        Thread loop = createSurface(panel);
        panel.stopThread();
        loop.join();
        finishSoundLoads(panel);
        panel.update();
        Host.idle(200);
        return panel;
    }

    /** Whether SoundThread has played the sound; it plays from its own thread, so this waits up to a second. */
    static boolean played(GamePanel panel, int sound) throws InterruptedException {
        for (int i = 0; i < 100 && plays(panel, sound) == 0; i++) Thread.sleep(10);
        return plays(panel, sound) > 0;
    }

    /** How many times SoundThread has played the sound so far, read again while its thread adds a play. */
    static int plays(GamePanel panel, int sound) {
        while (true) {
            try {
                return shadowOf(pool(panel)).getResourcePlaybacks(sound).size();
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    private static SoundPool pool(GamePanel panel) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player(panel), "soundThread"), "sp");
    }

    static Player player(GamePanel panel) {
        return ReflectionHelpers.getField(panel, "player");
    }

    static void touch(GamePanel panel, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the left half, which starts a run. */
    static void tap(GamePanel panel) {
        touch(panel, MotionEvent.ACTION_DOWN, GamePanel.PHONE_DISPLAY_WIDTH * 0.25, GamePanel.PHONE_DISPLAY_HEIGHT * 0.6);
        touch(panel, MotionEvent.ACTION_UP, GamePanel.PHONE_DISPLAY_WIDTH * 0.25, GamePanel.PHONE_DISPLAY_HEIGHT * 0.6);
    }

    /** Holds the right half down until the ship hits the right wall, and runs the frame after the crash. */
    static int driftRightIntoTheWall(GamePanel panel) {
        touch(panel, MotionEvent.ACTION_DOWN, GamePanel.PHONE_DISPLAY_WIDTH * 0.75, GamePanel.PHONE_DISPLAY_HEIGHT * 0.6);
        int frames = 0;
        while (player(panel).getPlaying() && frames < 500) {
            panel.update();
            frames++;
        }
        panel.update();
        touch(panel, MotionEvent.ACTION_UP, GamePanel.PHONE_DISPLAY_WIDTH * 0.75, GamePanel.PHONE_DISPLAY_HEIGHT * 0.6);
        return frames;
    }

    /** Real time for the game's timers, then one frame and the main looper's next display frame. */
    static void later(GamePanel panel, long millis) throws InterruptedException {
        Thread.sleep(millis);
        panel.update();
        Host.idle(50);
    }
}
