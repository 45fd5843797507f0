package com.zalvilix.game.warpdrifter;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The game loop locks the canvas, runs update and draw under the holder lock, posts the frame,
 * then sleeps off the rest of a 1/60 s frame.
 */
public class MainThread extends Thread {

    public static Canvas canvas;

    private SurfaceHolder surfaceHolder;
    private volatile boolean running;
    private int FPS = 60;
    private GamePanel gamePanel;

    MainThread(SurfaceHolder surfaceHolder, GamePanel gamePanel) {
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    @Override
    public void run() {
        long startTime;
        long elapsedNanos;
        long waitTime;
        // Integer division gives 16666666 ns per frame.
        double targetTime = 1000000000 / FPS;
        while (running) {
            startTime = System.nanoTime();
            canvas = null;

            // Tries to do canvas stuff
            try {
                // lockCanvas may return null while the surface is not ready. Any exception from
                // update or draw is logged and that frame is skipped.
                canvas = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    gamePanel.update();
                    gamePanel.draw(canvas);
                }
            } catch (Exception e) {
                Log.w("MainThread.run: ", e);
            } finally{
                if(canvas!=null){
                    try{
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Calculates how long the thread should sleep for
            elapsedNanos = (System.nanoTime() - startTime);
            // A frame that took 5 ms leaves about 11.67 ms, and it sleeps 11 ms after truncation.
            // An over-budget frame goes negative and does not sleep.
            waitTime = (long) (targetTime - elapsedNanos);

            // If more than a millisecond of the frame is left, sleep for it
            if (waitTime > 1000000) {
                try {
                    this.sleep(waitTime / 1000000);
                } catch (Exception e) {
                    Log.w("MainThread.sleep: ", e);
                }
            }

        }
    }

    /**
     * Must be set true before start(), or run exits at once.
     */
    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }
}
