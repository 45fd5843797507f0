/*
 * Acts as a ViewPager adapter whose pages are solid rectangles, one per warp conduit color for
 * loadout indices 0 to 14. Each page is a fresh ImageView holding a custom Drawable, which paints
 * a filled rectangle as wide as the given width and 60% of the given height. setColorsGallery
 * replaces one rectangle's color. getItemPosition returns POSITION_NONE, so after
 * notifyDataSetChanged the pager rebuilds its pages and picks up replaced drawables.
 */
package com.zalvilix.game.warpdrifter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WarpConduitColorImageAdapter extends PagerAdapter {

    private Context context;
    private ImageView imageView;
    private int displayWidth, displayHeight;
    /**
     * The field initializer runs before the constructor body, when displayWidth and displayHeight
     * are still 0. The drawables read them only when they paint, so they get the constructor's
     * values.
     */
    private Drawable[] colorsGallery ={
            getRectangleDrawable( (new WarpConduitColorLoadout(0)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(1)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(2)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(3)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(4)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(5)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(6)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(7)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(8)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(9)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(10)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(11)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(12)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(13)).getColor(false) ),
            getRectangleDrawable( (new WarpConduitColorLoadout(14)).getColor(false) )
    };


    WarpConduitColorImageAdapter(Context context, int width, int height){
        this.context = context;
        displayWidth = width;
        displayHeight = height;
        // The constructor gives imageView a placeholder. instantiateItem then overwrites it with
        // each newly created page.
        imageView = new ImageView(context);

    }

    @Override
    public int getCount() {
        return colorsGallery.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new ImageView is made for every instantiated page, and the field keeps the most
        // recently created one.
        imageView = new ImageView(context);
        imageView.setImageDrawable(colorsGallery[position]);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager)container).removeView((ImageView)object);
    }


    private Drawable getRectangleDrawable(final int color){
        return new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                // The rectangle is allocated on each draw call and anchored at the canvas origin.
                // For 1080 by 1920 it is 1080 by 1152 pixels.
                RectF rect = new RectF( 0,0, displayWidth, displayHeight*0.6f );
                Paint rectPaint = new Paint();
                rectPaint.setStyle(Paint.Style.FILL);
                rectPaint.setColor(color);
                canvas.drawRect(rect, rectPaint);
            }
            @Override
            public void setAlpha(int alpha) { }
            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) { }
            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }


    /**
     * Replaces the drawable at the given gallery index with a rectangle of the given color
     * and shows it in the current image view.
     * @param indexToUpdate position in gallery to update ( which color to modify )
     * @param newColor what to set the new color to ( which color to use )
     * */
    public void setColorsGallery(int indexToUpdate, int newColor) {
        // The view updated is the one from the last instantiateItem call.
        colorsGallery[indexToUpdate] = getRectangleDrawable(newColor);
        imageView.setImageDrawable(colorsGallery[indexToUpdate]);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as changed, so each notifyDataSetChanged destroys and re-creates
        // all current pages.
        return POSITION_NONE;
    }
}
