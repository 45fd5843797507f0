/*
 * Feeds a ViewPager with one page per ship and shows each ship's sprite sheet as a frame
 * animation. The drawable ids come from ShipLoadout positions 0 to 18, and the length of that
 * array is the page count. instantiateItem builds an ImageView, adds it to the pager and returns
 * that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem can cast the key back to an ImageView. If building the animation throws, the page
 * falls back to one still drawable. bitmapResizer scales a bitmap into a canvas a quarter of the
 * screen in size and needs an Activity context.
 */
package com.zalvilix.game.warpdrifter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ShipImageAdapter extends PagerAdapter {
   /**
    * Used for resources and for creating views; bitmapResizer also casts it to Activity.
    */
   private Context context;

    // The resource images here correspond to those in the ShipLoadout class.
    private int[] imagesGallery =
            {new ShipLoadout(0).getGameDrawableResource(),
                    new ShipLoadout(1).getGameDrawableResource(),
                    new ShipLoadout(2).getGameDrawableResource(),
                    new ShipLoadout(3).getGameDrawableResource(),
                    new ShipLoadout(4).getGameDrawableResource(),
                    new ShipLoadout(5).getGameDrawableResource(),
                    new ShipLoadout(6).getGameDrawableResource(),
                    new ShipLoadout(7).getGameDrawableResource(),
                    new ShipLoadout(8).getGameDrawableResource(),
                    new ShipLoadout(9).getGameDrawableResource(),
                    new ShipLoadout(10).getGameDrawableResource(),
                    new ShipLoadout(11).getGameDrawableResource(),
                    new ShipLoadout(12).getGameDrawableResource(),
                    new ShipLoadout(13).getGameDrawableResource(),
                    new ShipLoadout(14).getGameDrawableResource(),
                    new ShipLoadout(15).getGameDrawableResource(),
                    new ShipLoadout(16).getGameDrawableResource(),
                    new ShipLoadout(17).getGameDrawableResource(),
                    new ShipLoadout(18).getGameDrawableResource()};


    ShipImageAdapter(Context context){this.context = context;}

    /**
     * Nineteen pages, one for each ShipLoadout position listed in imagesGallery.
     */
    @Override
    public int getCount() { return imagesGallery.length;}

    @Override
    public boolean isViewFromObject(View view, Object objects) {
        // The key returned by instantiateItem is the view itself, so a reference comparison is
        // enough.
        return view == objects;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // The dimension resource is converted to whole pixels and applied on all four sides.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.seven_dp);
        imageView.setPadding(padding, padding, padding, padding);
        try {
            AnimationDrawable animDrawable = new AnimationDrawable();
            // The sprite sheet holds 10 frames of 200x330 side by side
            for (int i = 0; i < 10; i++) {
                Bitmap spriteBitmap = BitmapFactory.decodeResource(context.getResources(), imagesGallery[position]);
                // Frames are cut left to right: frame i=3 starts at x=600 and spans 600..799. If
                // the decoded sheet is narrower than 2000 px or shorter than 330 px, createBitmap
                // throws and the catch shows the still image instead.
                int startFrame = i * 200;
                Bitmap frame = Bitmap.createBitmap(spriteBitmap, startFrame, 0, 200, 330);
                Drawable drawable = new BitmapDrawable(context.getResources(), frame);
                // Each frame shows for 60 ms, so the ten frames take 600 ms per cycle, repeating
                // because oneShot is left at its default.
                animDrawable.addFrame(drawable, 60);
            }
            imageView.setImageDrawable(animDrawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            animDrawable.start();
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        } catch (Exception e) {
            // Any failure while decoding or cutting frames lands here; the page still gets a view
            // added and returned, so every position has a page.
            Log.w("ExceptionShipIA", e);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.warp_drifter_ship_purple_orange_f1));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }
    }

    /**
     * The cast holds because every path in instantiateItem returns an ImageView as the key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((ImageView)object);
    }

    private Bitmap bitmapResizer(Bitmap bit)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Throws ClassCastException if the adapter was built with a Context that is not an
        // Activity.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float scaleX;
        float scaleY;
        // The target is a quarter of the screen in each dimension, e.g. 1080x1920 gives 270x480.
        Bitmap newBit = Bitmap.createBitmap(
                (int)(displayMetrics.widthPixels * 0.25f),
                (int)(displayMetrics.heightPixels * 0.25f),
                Bitmap.Config.ARGB_8888);

        newBit.setHasAlpha(true);
        bit.setHasAlpha(true);

        // Fits the bitmap by its tighter side. A 200x330 bitmap (ratio 0.606) on a 1080x1920
        // screen (0.5625) is relatively wider, so it scales by 270/200 = 1.35 to 270x445, which
        // fits under 480.
        if((float)bit.getWidth()/bit.getHeight() > (float)displayMetrics.widthPixels /
                displayMetrics.heightPixels){
            // Both axes use the same factor, so the aspect ratio is kept.
            scaleX = ((displayMetrics.widthPixels * 0.25f)/bit.getWidth());
            scaleY = (displayMetrics.widthPixels * 0.25f) /bit.getWidth();
        } else{
            scaleX = ((displayMetrics.heightPixels * 0.25f)/bit.getHeight());
            scaleY = (displayMetrics.heightPixels * 0.25f)/bit.getHeight();
        }

        Matrix scaleMatrix = new Matrix();
        // A pivot at the origin keeps the scaled image anchored at the top-left corner.
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(newBit);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bit, 0, 0, null);

        return newBit;

    }
}
