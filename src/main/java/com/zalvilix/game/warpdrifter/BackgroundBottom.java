package com.zalvilix.game.warpdrifter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

// Drawing the background image - background mirrored vertically for seamless moving background effect.
public class BackgroundBottom {

    private Bitmap image;
    private Bitmap image2;
    private int y;
    private int dy;

    private Paint paint;

    private Bitmap bmp;
    private Matrix matrix = new Matrix();

    private int imageHeight;
    private int y2;

    public BackgroundBottom(Bitmap res) {
        image = res;
        image2 = flipImage(image);
        imageHeight = image.getHeight();
        // y2 starts at 0, so this places the flipped copy exactly one image height above the first
        // image. There its edge mirrors the first image's top edge.
        y2 = y2 - image.getHeight();
        paint = new Paint();
    }

    public void update() {
        // Calculate the position of the first image.
        y += dy;
        // If the first image goes offscreen, reposition it at the top of the screen.
        if (y > imageHeight) {
            // With a positive dy the image wraps to straight above the other copy. For a height of
            // 800, y reaching 801 jumps to -800.
            y = 0 - imageHeight;
        }
        // Calculate the position of the second image.
        y2 += dy;
        // If the second image goes offscreen, reposition it at the top of the screen.
        if (y2 > imageHeight) {
            y2 = 0 - imageHeight;
        }
        // If the images have drifted apart, snap the second image directly above the first one.
        if ((y - y2) > imageHeight) {
            y2 = y - imageHeight;
            // Otherwise snap the first image directly above the second one.
        } else if ((y2 - y) > imageHeight) {
            y = y2 - imageHeight;
        }
    }

    public void draw(Canvas canvas) {

        // The second copy is drawn first, so where the two overlap the first image stays on top.
        canvas.drawBitmap(image2, 0, y2, paint);
        canvas.drawBitmap(image, 0, y, paint);

    }

    public void setVector(int dy) {
        this.dy = dy;
    }

    // Flip image upside down.
    public Bitmap flipImage(Bitmap source) {
        matrix.postScale(1, -1);
        bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return bmp;
    }

    // Free up memory.
    public void freeUpBitmapMemory() {
        // draw must not be called after this, because both drawn bitmaps are then null.
        image = null;
        image2 = null;
        bmp = null;
    }

}
