/*
 * Draws one segment of the right-hand border as a filled rectangle, which scrolls up the screen at
 * GamePanel's move speed whenever update is told the screen moves. The constructor derives a
 * slightly brighter second shade from the given Paint's colour, and each update may switch that
 * Paint between the two shades.
 */
package com.zalvilix.game.warpdrifter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

class RightBorder extends GameObject {
    private int color1;
    private int color2;
    private Random random;
    private Paint paint;

    RightBorder(int x, double y, int width, Paint paint) {
        this.height = 20;
        this.width = width;
        this.paint = paint;

        color1 = paint.getColor();
        random = new Random();
        // colorBump is 1 to 7. Each channel rises by it, capped at 255, and alpha becomes 255; for
        // example, a red of 250 with bump 7 gives 255.
        int colorBump = random.nextInt(7) + 1;

        color2 = Color.argb(255,
                Math.min(Color.red(color1) + colorBump, 255),
                Math.min(Color.green(color1) + colorBump, 255),
                Math.min(Color.blue(color1) + colorBump, 255));


        this.x = x;
        this.y = y;
        dy = GamePanel.MOVESPEED;
    }

    void update(boolean moveScreen) {

        // occasionally flicker between the base shade and the slightly brighter one
        if (random.nextInt(1000) < 40) {
            paint.setColor(color1);

        } else if (random.nextInt(600) < 1) {
            paint.setColor(color2);
        }
        if (moveScreen) {
            y -= dy;
        }
    }

    void draw(Canvas canvas) {

        try {
            // The rectangle spans vertically from y to y plus GamePanel.scaleFactorBlockHeight,
            // and horizontally across width from x.
            canvas.drawRect((int) x, (float) (GamePanel.scaleFactorBlockHeight + y),
                    (int) x + width, (float) y, paint);
        } catch (Exception e) {
            Log.w("rightBorderRect", "14: error" + e);
        }
    }
}
