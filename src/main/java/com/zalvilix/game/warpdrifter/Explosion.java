package com.zalvilix.game.warpdrifter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// Animated explosion cut from a spritesheet.
public class Explosion {

    // Position of explosion on screen.
    private int x;
    private int y;
    private int height;

    // Width of a single explosion frame in the spritesheet.
    private int width;

    private Animation animation = new Animation();
    private Bitmap spritesheet;
    private int row;

    public Explosion(Bitmap spritesheet, int x, int y, int width, int height, int frameDelay, int frames) {

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // width and height are the size of one frame, not of the whole spritesheet.
        Bitmap[] image = new Bitmap[frames];

        this.spritesheet = spritesheet;

        for (int i = 0; i < image.length; i++) {
            // The spritesheet holds 9 frames per row; move on to the next row after every 9 frames.
            if (i % 9 == 0 && i > 0) {
                row++;
            }
            // Cut the frame at its column and row out of the spritesheet.
            image[i] = Bitmap.createBitmap(this.spritesheet, (i - 9 * row) * width, row * height, width, height);
        }

        animation.setFrames(image);
        animation.setDelay(frameDelay);

    }

    public void draw(Canvas canvas) {
        // Draw the current frame until the animation has played once.
        if (!animation.playedOnce()) {
            canvas.drawBitmap(animation.getImage(), x, y, null);
        }
    }

    public void update() {
        // If an animation is running, cycle the frame images.
        if (!animation.playedOnce()) {
            animation.update();
        }
    }

    public int getHeight() {
        return height;
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    /**
     * Rewinds to the first frame so the same explosion can be shown again, after setX and setY
     * have moved it.
     */
    void resetAnimation() {
        animation.setFrame(0);
        animation.setPlayedOnce(false);
    }

    int getFrame() {
        return animation.getFrame();
    }

}
