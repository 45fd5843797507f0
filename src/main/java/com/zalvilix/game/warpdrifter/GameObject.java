package com.zalvilix.game.warpdrifter;

import android.graphics.Canvas;

/**
 * Base of everything that moves on the track: the ship, the walls, the stars and the track items.
 * It holds a position (x, y, the top-left corner), a speed per frame (dx, dy) and a size. Positions
 * and speeds are doubles so that small per-frame changes, such as a drift's acceleration, add up.
 */
public abstract class GameObject {

    protected double x;
    protected double y;
    protected double dx;
    protected double dy;
    protected int width;
    protected int height;

    /**
     * Moves the object by its speed for one frame.
     */
    void update() {
        x += dx;
        y += dy;
    }

    /**
     * A plain object has nothing to draw; the objects that show something override this.
     */
    void draw(Canvas canvas) {
    }

    /**
     * Whether any part of the object lies inside the screen.
     */
    boolean isOnScreen() {
        return x + width > 0 && x < Game.PHONEWIDTHPIXELS && y + height > 0 && y < Game.PHONEHEIGHTPIXELS;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getdX() {
        return dx;
    }

    public void setdY(double dy) {
        this.dy = dy;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }
}
