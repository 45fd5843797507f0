/*
 * Draws one background star that scrolls vertically at a speed divided by a random parallax
 * divisor and shifts horizontally by the given dx, also divided by that divisor. Stars with larger
 * divisors move less, which gives the depth effect. A star that goes past the display height is
 * reused with a new position.
 */
package com.zalvilix.game.warpdrifter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

class ParallaxStar extends GameObject {

    private Random random;
    private Paint paint;
    private double parallaxDivisor;
    private float radius;

    ParallaxStar(float xMax, float yMax) {
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.random = new Random();
        this.paint.setColor(newStarTwinkleColor());
        // The divisor is 2 to 6; with a speed of 10 and divisor 4, dy is (int)2.5 = 2.
        this.parallaxDivisor = this.random.nextInt(5)+2;
        // The radius is up to 0.3% of the width, for example under 3 pixels when xMax is 1000.
        this.radius = (random.nextFloat()*xMax)*0.003f;
        // x falls in the middle 80% of the width, from 10% to 90% of xMax.
        this.x = (xMax*.1)+((random.nextFloat()*xMax)*.8);
        this.y = random.nextFloat()*yMax;
        this.dy = (int)(GamePanel.MOVESPEED/parallaxDivisor);
        this.dx = 0;
    }

    void update(double dx){
        this.y-=this.dy;
        this.x-=(dx/parallaxDivisor);
        //recycle star
        if(this.y > GamePanel.PHONE_DISPLAY_HEIGHT){
            // The star goes back above the top edge by up to one eighth of the display height,
            // with a new x in the middle 80% of the width.
            this.y = -(random.nextFloat()*GamePanel.PHONE_DISPLAY_HEIGHT)/8;
            this.x = (GamePanel.PHONE_DISPLAY_WIDTH *.1)+((random.nextFloat()*GamePanel.PHONE_DISPLAY_WIDTH)*.8);
        }
    }


    void draw(Canvas canvas){
        try{
            canvas.drawCircle((float)this.x, (float)this.y, this.radius, this.paint);
        } catch (Exception e) {
            Log.w("Exception", "14: error" + e);
        }
    }

    /**
     * Halving happens before the int cast: a speed of 10 over 4 gives (int)(2.5 / 2) = 1.
     */
    void slowDownTimeWarp(){this.dy = (int)((GamePanel.MOVESPEED/parallaxDivisor)/2); }
    void normalizeSpeedTimeWarp(){this.dy = (int)(GamePanel.MOVESPEED/parallaxDivisor); }



    private int newStarTwinkleColor(){
        // nextInt(7) returns 0 to 6, so each of the seven greys is equally likely.
        switch(this.random.nextInt(7)){
            case 0:
                return 0xff666666;//very dim grey
            case 1:
                return 0xff777777;//dim grey
            case 2:
                return 0xff888888;//grey
            case 3:
                return 0xff999999;//medium grey
            case 4:
                return 0xffaaaaaa;//light grey
            case 5:
                return 0xffbbbbbb;//bright grey
            case 6:
            default:
                return 0xffcccccc;//very light grey
        }
    }


}
