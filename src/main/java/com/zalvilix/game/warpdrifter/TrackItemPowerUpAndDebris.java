/*
 * Represents one falling track item, either an asteroid (DEBRIS) or one of three animated
 * power-ups, together with a six-particle mist trail. The constructor loads only the bitmaps its
 * family needs: four scaled asteroids for DEBRIS, or three 20-frame strips cut from reference
 * images for power-ups. It then calls setItemType to pick the first bitmap. Each update call
 * advances the animation or trail state and then moves y by dy. draw paints the trail first and
 * the item bitmap over it. reRollItemType and setItemType let one object be reused with a new
 * type, and both clear the collision flag.
 */
package com.zalvilix.game.warpdrifter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

public class TrackItemPowerUpAndDebris extends GameObject {

    /**
     * Item type codes. Any value other than DEBRIS is treated as a power-up by update and
     * setItemType.
     */
    static final int DEBRIS = 0,
            DRIFTBOOSTER = 1,
            SPEEDDOWN = 2,
            WALLCLEAR = 3;

    private int itemType;
    private boolean hasCollided=false;
    private Random rand = new Random();
    private Bitmap itemBitmap;

    /**
     * Holds the last roll from nextInt(101), so its range is 0 to 100.
     */
    private int reRollInt = 0;
    /**
     * Animation pacing. The frame advances when this counter has reached the skip value, and
     * otherwise the counter is incremented.
     */
    private int updateCallsSinceLastAnimationStep = 0;
    private int skipThisManyUpdateCallsPerAnimationStep = 0;
    /**
     * Index of the next strip frame to show. It wraps to 0 after the last of the 20 frames.
     */
    private int currentAnimationFrame =0;
    private Bitmap[] driftPowerupBitmapFrames = new Bitmap[20];
    private Bitmap[] timeWarpPowerupBitmapFrames = new Bitmap[20];
    private Bitmap[] wallClearPowerupBitmapFrames = new Bitmap[20];

    /**
     * Phase counter for the mist trail. Even values from 2 to 12 each reposition one particle, and
     * 12 or above wraps it back to 0.
     */
    private int flipSwitch=5;

    /**
     * In pixels. For debris it is reset to match the chosen asteroid, and for power-ups it sets
     * the frame size of 2*radius.
     */
    private int radius; //same as other obstacles
    /**
     * Fixed at twice the constructor radius. It bounds the random particle offsets, so it must be
     * positive.
     */
    private int diameter; //used for particle trail

    //For warp mist particle trail
    private float trailParticleRadius;
    /**
     * Trail particle centres, one pair per particle. Each pair starts at 0,0 and is set when its
     * phase of flipSwitch comes round.
     */
    private float randomX1=0,randomY1=0,randomX2=0,randomY2=0,randomX3=0,randomY3=0,
            randomX4=0,randomY4=0,randomX5=0,randomY5=0,randomX6=0,randomY6=0;
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;

    /**
     * Screen width in pixels. Asteroid sizes and the trail particle radius are fractions of it.
     */
    private int PHONE_DISPLAY_WIDTH;

    private Bitmap asteroidOneBitmap;
    private Bitmap asteroidTwoBitmap;
    private Bitmap asteroidThreeBitmap;
    private Bitmap asteroidFourBitmap;


    /**
     * The paint's color is the base for the three trail shades, and itemType picks which bitmap
     * family gets loaded. An asteroid bitmap exists only for items built as DEBRIS, and power-up
     * frames only for the others, so later type changes have to stay within that family.
     */
    TrackItemPowerUpAndDebris(Paint paint, int pos_x, int pos_y, int dy, int radius, int itemType, int PHONE_DISPLAY_WIDTH, Context context) {


        this.x = pos_x;
        this.y = pos_y;
        this.dy=dy;
        this.radius = radius;
        this.diameter = radius*2;
        this.PHONE_DISPLAY_WIDTH = PHONE_DISPLAY_WIDTH;


        // Starting at 60, which is at least the skip value, makes the first powerUpAnimationLoop
        // call, from setItemType below, assign a frame at once, so itemBitmap is set before the
        // first draw.
        updateCallsSinceLastAnimationStep = 60;
        skipThisManyUpdateCallsPerAnimationStep = 3;

        // At 0.3% of the screen width: for 1080 pixels the particle radius is 3.24.
        trailParticleRadius = PHONE_DISPLAY_WIDTH*0.003f;   //used for debri trail

        //Colors for warp mist trail
        paint1 = new Paint(paint);
        paint1.setAntiAlias(false);
        paint1.setAlpha(255);
        int trailbleBaseColor=paint.getColor();
        // The second and third shades raise each channel of the base color by 7 and 14, capped at
        // 255. Example: base (100, 200, 250) gives (107, 207, 255) and (114, 214, 255).
        int lessRed = Math.min(Color.red(trailbleBaseColor) + 7, 255);
        int lessGreen = Math.min(Color.green(trailbleBaseColor) + 7, 255);
        int lessBlue = Math.min(Color.blue(trailbleBaseColor) + 7, 255);
        // paint2 is a new Paint rather than a copy, so it takes only its color from the base
        // paint.
        paint2 = new Paint();
        paint2.setAntiAlias(false);
        paint2.setColor(Color.argb(
                255, lessRed, lessGreen, lessBlue ));

        int evenLessRed = Math.min(Color.red(trailbleBaseColor) + 14, 255);
        int evenLessGreen = Math.min(Color.green(trailbleBaseColor) + 14, 255);
        int evenLessBlue = Math.min(Color.blue(trailbleBaseColor) + 14, 255);
        paint3 = new Paint(paint);
        paint3.setAntiAlias(false);
        paint3.setColor(Color.argb(255, evenLessRed, evenLessGreen, evenLessBlue));


        if(itemType==DEBRIS) {
            asteroidOneBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.asteroid_01);
            // The side of each asteroid bitmap is twice the radius later set for that asteroid in
            // setItemType, so the bitmap spans 2*radius. For 1080 pixels the sides are 64, 86 and
            // 108.
            int newAsteroidSize = (int) (PHONE_DISPLAY_WIDTH * .03) * 2;
            asteroidOneBitmap = Bitmap.createScaledBitmap(asteroidOneBitmap, newAsteroidSize, newAsteroidSize, false);

            asteroidTwoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.asteroid_02);
            asteroidTwoBitmap = Bitmap.createScaledBitmap(asteroidTwoBitmap, newAsteroidSize, newAsteroidSize, false);

            asteroidThreeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.asteroid_04);
            newAsteroidSize = (int) (PHONE_DISPLAY_WIDTH * .04) * 2;
            asteroidThreeBitmap = Bitmap.createScaledBitmap(asteroidThreeBitmap, newAsteroidSize, newAsteroidSize, false);

            asteroidFourBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.asteroid_07);
            newAsteroidSize = (int) (PHONE_DISPLAY_WIDTH * .05) * 2;
            asteroidFourBitmap = Bitmap.createScaledBitmap(asteroidFourBitmap, newAsteroidSize, newAsteroidSize, false);
        }
        else{

        /*
        get bitmaps from reference image, use ref image to create array with each element a section of a frame
        frames are loaded from the ref image and put in bitmap array (updated with each animation call)
         */


            setupPowerUpBitmapAnimationFrames(context);
        }


        // Sets the type and picks the starting bitmap. This must come after the bitmaps above are
        // loaded.
        setItemType(itemType);
    }


    //call only at time of construction
    private void setupPowerUpBitmapAnimationFrames(Context context) {


        // Each reference image is scaled to a strip of 20 squares of side 2*radius, then cut into
        // frames. With radius 40 the strip is 1600 by 80, and frame 5 starts at x 400.
        int numDriftSubImages = driftPowerupBitmapFrames.length;  //20 subimages in reference drift bitmap
        Bitmap ref = BitmapFactory.decodeResource(context.getResources(), R.mipmap.power_up_drift_frames);  //reference image with 20 frames
        Bitmap scaledDriftRef = Bitmap.createScaledBitmap(ref, (2*radius)*numDriftSubImages, 2*radius, false);

        for(int i= 0; i < numDriftSubImages; i++) {
            // A frame that fails to cut is logged and left null in the array.
            try {  driftPowerupBitmapFrames[i] = Bitmap.createBitmap(scaledDriftRef, i*(2*radius), 0, (2*radius), (2*radius));  }
            catch (Exception e) { Log.w("Exception", e);
            }
        }

        int numWarpSubImages = timeWarpPowerupBitmapFrames.length;  //20 subimages in reference warp bitmap
        Bitmap warpRef = BitmapFactory.decodeResource(context.getResources(), R.mipmap.power_up_slowdown_frames);  //reference image with 20 frames
        Bitmap scaledWarpRef = Bitmap.createScaledBitmap(warpRef, (2*radius)*numWarpSubImages, 2*radius, false);

        for(int i= 0; i < numWarpSubImages; i++) {
            try {  timeWarpPowerupBitmapFrames[i] = Bitmap.createBitmap(scaledWarpRef, i*(2*radius), 0, (2*radius), (2*radius));  }
            catch (Exception e) { Log.w("Exception", e);
            }
        }

        int numWallSubImages = wallClearPowerupBitmapFrames.length;  //20 subimages in reference wall bitmap
        Bitmap wallRef = BitmapFactory.decodeResource(context.getResources(), R.mipmap.power_up_wall_clear_frames);  //reference image with 20 frames
        Bitmap scaledWallRef = Bitmap.createScaledBitmap(wallRef, (2*radius)*numWallSubImages, 2*radius, false);

        for(int i= 0; i < numWallSubImages; i++) {
            try {  wallClearPowerupBitmapFrames[i] = Bitmap.createBitmap(scaledWallRef, i*(2*radius), 0, (2*radius), (2*radius));  }
            catch (Exception e) { Log.w("Exception", e);
            }
        }


    }



    private void powerUpAnimationLoop(){
        // A frame step happens only once the counter has reached 3, and the counter restarts at 0.
        // So after each step, three calls only count, and the fourth steps again: one frame per 4
        // update calls, 80 calls for the whole 20-frame loop.
        if(updateCallsSinceLastAnimationStep>=skipThisManyUpdateCallsPerAnimationStep) {
            updateCallsSinceLastAnimationStep = 0;
            if (itemType == DRIFTBOOSTER)
                itemBitmap = driftPowerupBitmapFrames[currentAnimationFrame++];
            else if (itemType == SPEEDDOWN)
                itemBitmap = timeWarpPowerupBitmapFrames[currentAnimationFrame++];
            else if (itemType == WALLCLEAR)
                itemBitmap = wallClearPowerupBitmapFrames[currentAnimationFrame++];

            // All three strips hold 20 frames, so the drift array's length serves as the wrap
            // point for every type.
            if(currentAnimationFrame >= driftPowerupBitmapFrames.length) currentAnimationFrame =0;
        }
        else updateCallsSinceLastAnimationStep++;
    }

    /**
     * With flipSwitch starting at 5, the first call finds no match and moves it to 6. From then
     * on, every other call repositions one particle, so each particle moves once per 12 calls.
     * nextInt(radius) needs radius above 0.
     */
    private void warpPowerUpMistTrail(){

        //Call this method in update loop of power-up track item to create a mist trail for power-up items

        //warp mist particle trail
        if(flipSwitch==2) {
            // x covers the middle half of the 2*radius bitmap, from x+radius/2 to x+1.5*radius,
            // shifted left by the particle radius. y runs from one radius above the item's top
            // edge to one radius below it.
            randomX1 = (float) x + rand.nextInt(radius) + radius / 2.0f - trailParticleRadius;
            randomY1 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch==4) {
            randomX2 = (float) x + rand.nextInt(radius) + radius / 2.0f - trailParticleRadius;
            randomY2 = (float) y -radius  + rand.nextInt(diameter);
        }
        else if(flipSwitch==6) {
            randomX3 = (float) x + rand.nextInt(radius) + radius / 2.0f - trailParticleRadius;
            randomY3 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch==8) {
            randomX4 = (float) x + rand.nextInt(radius) + radius / 2.0f - trailParticleRadius;
            randomY4 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch==10) {
            randomX5 = (float) x + rand.nextInt(radius) + radius / 2.0f - trailParticleRadius;
            randomY5 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch>=12) {
            randomX6 = (float) x + rand.nextInt(radius) + radius / 2.0f - trailParticleRadius;
            randomY6 = (float) y -radius + rand.nextInt(diameter);
            // Reset to 0 and then incremented to 1, so the next cycle reaches particle 1 at value
            // 2 after one idle call.
            flipSwitch=0;
        }
        flipSwitch++;
    }


    /**
     * Same phase scheme as the power-up trail, but particle x spans the full diameter width of the
     * item.
     */
    private void warpDebrisMistTrailLoop(){

        //Call this method in update loop of debris track item to create a mist trail for debris items

        //warp mist particle trail
        if(flipSwitch==2) {
            // x runs from x to x+diameter, less the particle radius. Example: x 100, diameter 64
            // and particle radius 3.24 give 96.76 up to just under 160.76.
            randomX1 = (float) x + rand.nextInt(diameter) - trailParticleRadius;
            randomY1 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch==4) {
            randomX2 = (float) x + rand.nextInt(diameter) - trailParticleRadius;
            randomY2 = (float) y -radius  + rand.nextInt(diameter);
        }
        else if(flipSwitch==6) {
            randomX3 = (float) x + rand.nextInt(diameter) - trailParticleRadius;
            randomY3 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch==8) {
            randomX4 = (float) x + rand.nextInt(diameter) - trailParticleRadius;
            randomY4 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch==10) {
            randomX5 = (float) x + rand.nextInt(diameter) - trailParticleRadius;
            randomY5 = (float) y -radius + rand.nextInt(diameter);
        }
        else if(flipSwitch>=12) {
            randomX6 = (float) x + rand.nextInt(diameter) - trailParticleRadius;
            randomY6 = (float) y -radius + rand.nextInt(diameter);
            flipSwitch=0;
        }
        flipSwitch++;
    }


    @Override
    public void update() {

        // Power-ups animate and trail, while debris only trails. The trail uses the position
        // before this call's move.
        if(itemType!=DEBRIS) {
            powerUpAnimationLoop();  //animate power-ups by looping through bitmaps (like a film strand)
            warpPowerUpMistTrail();
        }
        else{ warpDebrisMistTrailLoop();   }

        // y grows by dy on every update, whatever the type.
        y+= dy;
    }

    @Override
    public void draw(Canvas canvas) {
        // Particles are drawn before the bitmap so the item covers any that overlap it. Particles
        // 1 and 4, 2 and 5, and 3 and 6 share a shade.
        canvas.drawCircle(randomX1, randomY1, trailParticleRadius, paint1);     //warp mist particle trail
        canvas.drawCircle(randomX2, randomY2, trailParticleRadius, paint2);     //warp mist particle trail
        canvas.drawCircle(randomX3, randomY3, trailParticleRadius, paint3);     //warp mist particle trail
        canvas.drawCircle(randomX4, randomY4, trailParticleRadius, paint1);     //warp mist particle trail
        canvas.drawCircle(randomX5, randomY5, trailParticleRadius, paint2);     //warp mist particle trail
        canvas.drawCircle(randomX6, randomY6, trailParticleRadius, paint3);     //warp mist particle trail

        // The bitmap's top-left corner sits at (x, y), so the item's centre is at x+radius,
        // y+radius.
        canvas.drawBitmap(itemBitmap, (int)x, (int)y, null);

    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Clears the collision flag so a reused item can collide again.
     */
    public void setItemType(int type) {
        this.itemType = type;
        setCollided(false);

        if(type == DEBRIS) {
            // Each of the four asteroids is equally likely. The radius is reset to match, so
            // collisions use the size of the chosen bitmap.
            int asteroidType = this.rand.nextInt(4);
            if (asteroidType == 0) {
                itemBitmap = asteroidOneBitmap;
                radius = (int) (PHONE_DISPLAY_WIDTH * .03);
            } else if (asteroidType == 1) {
                itemBitmap = asteroidTwoBitmap;
                radius = (int) (PHONE_DISPLAY_WIDTH * .03);
            } else if (asteroidType == 2) {
                itemBitmap = asteroidThreeBitmap;
                radius = (int) (PHONE_DISPLAY_WIDTH * .04);
            } else if (asteroidType == 3) {
                itemBitmap = asteroidFourBitmap;
                radius = (int) (PHONE_DISPLAY_WIDTH * .05);
            }
        }
        else {
            // This goes through the pacing counter, so the bitmap changes only if a step is due on
            // this call. Otherwise the previous frame stays until the next step.
            powerUpAnimationLoop();
        }
    }

    public void reRollItemType(){

        //Non-static method used to set this power-up item's type to a random value
        reRollInt  = rand.nextInt(101);
        // nextInt(101) gives 0 to 100. So 0–59 gives DRIFTBOOSTER (60 of 101), 60–79 gives
        // SPEEDDOWN (20 of 101) and 80–100 gives WALLCLEAR (21 of 101). Only power-up types are
        // produced.
        if(reRollInt<60) setItemType(DRIFTBOOSTER);
        else if(reRollInt<80) setItemType(SPEEDDOWN);
        else if(reRollInt<102) setItemType(WALLCLEAR);
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public boolean isOnScreen() {
        // The item counts as on screen while x and y are both above minus four radii and below the
        // screen width and height. Example: with radius 32, x must be above -128.
        return radius*-4<x && x<Game.PHONEWIDTHPIXELS && radius*-4<y && y<Game.PHONEHEIGHTPIXELS;
    }

    public boolean hasCollided() {
        return hasCollided;
    }

    public void setCollided(boolean hasCollided) {
        this.hasCollided = hasCollided;
    }
}
