/*
 * Draws a left wall segment that reaches from one display width left of x to x plus width, moving
 * by GamePanel.MOVESPEED per update while the game is active. Its color flickers between the
 * Paint's starting color and a slightly brighter variant.
 */
package com.zalvilix.game.warpdrifter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

class LeftBorder extends GameObject {

    private int color1;
    private int color2;

    private Random random;
    private Paint paint;

    LeftBorder(int paddingLeftPlusWidth, double y, int width, Paint p){
        this.height = 20;
        this.width = width;
        this.x = paddingLeftPlusWidth;
        this.y = y;
        this.paint = p;
        this.color1 = p.getColor();
        this.random = new Random();

        // Each channel is raised by 1 to 7 and capped at 255, for example 250 plus 7 gives 255.
        int randomFlicker = random.nextInt(7)+1;

        int red2=Math.min(Color.red(color1)+randomFlicker, 255);
        int green2=Math.min(Color.green(color1)+randomFlicker, 255);
        int blue2=Math.min(Color.blue(color1)+randomFlicker, 255);
        this.color2 = Color.argb(255, red2, green2, blue2);
        dy = GamePanel.MOVESPEED;
    }

    void update(boolean gameActive){
        // Each update has a 4% chance to restore color1, else a 1 in 600 chance to switch to
        // color2. setColor changes the Paint passed in, so anything else holding that Paint sees
        // the change too.
        if(random.nextInt(1000)<40){
            paint.setColor(color1);
        }else{
            if(random.nextInt(600)<1)
                paint.setColor(color2);
        }
        if(gameActive)
            y-=dy;
    }

    void draw(Canvas canvas){
        try{
            canvas.drawRect(
                    (int)x - GamePanel.PHONE_DISPLAY_WIDTH,
                    (float) (y + GamePanel.scaleFactorBlockHeight),
                    (int)x+(width),
                    (float)y,
                    paint);
        } catch (Exception e) {
            Log.w("leftBorder", "14: error"+e);
        }
    }
}
