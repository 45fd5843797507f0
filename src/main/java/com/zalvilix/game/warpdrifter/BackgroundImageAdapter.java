/*
 * Supplies a ViewPager with one ImageView page per background, building each page on demand from
 * the bottom-layer drawable that BackgroundLoadout reports for that position. The resource ids are
 * gathered when each adapter's fields initialise, so page index i always maps to unlock position
 * i. instantiateItem decodes the drawable at 16-bit color, wraps it in a padded ImageView with a
 * brightening color filter, adds it to the pager and returns that same view as the page key, which
 * isViewFromObject and destroyItem depend on.
 */
package com.zalvilix.game.warpdrifter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class BackgroundImageAdapter extends PagerAdapter {
    private Context context;
    private BitmapFactory.Options options;
    /**
     * Forty lookups, positions 0 to 39 in order; the array length is the page count, so a
     * background added to BackgroundLoadout appears here only if a matching entry is appended.
     */
    private int[] imagesGallery = {
            new BackgroundLoadout(0).getDrawableResourceBottom(),
            new BackgroundLoadout(1).getDrawableResourceBottom(),
            new BackgroundLoadout(2).getDrawableResourceBottom(),
            new BackgroundLoadout(3).getDrawableResourceBottom(),
            new BackgroundLoadout(4).getDrawableResourceBottom(),
            new BackgroundLoadout(5).getDrawableResourceBottom(),
            new BackgroundLoadout(6).getDrawableResourceBottom(),
            new BackgroundLoadout(7).getDrawableResourceBottom(),
            new BackgroundLoadout(8).getDrawableResourceBottom(),
            new BackgroundLoadout(9).getDrawableResourceBottom(),
            new BackgroundLoadout(10).getDrawableResourceBottom(),
            new BackgroundLoadout(11).getDrawableResourceBottom(),
            new BackgroundLoadout(12).getDrawableResourceBottom(),
            new BackgroundLoadout(13).getDrawableResourceBottom(),
            new BackgroundLoadout(14).getDrawableResourceBottom(),
            new BackgroundLoadout(15).getDrawableResourceBottom(),
            new BackgroundLoadout(16).getDrawableResourceBottom(),
            new BackgroundLoadout(17).getDrawableResourceBottom(),
            new BackgroundLoadout(18).getDrawableResourceBottom(),
            new BackgroundLoadout(19).getDrawableResourceBottom(),
            new BackgroundLoadout(20).getDrawableResourceBottom(),
            new BackgroundLoadout(21).getDrawableResourceBottom(),
            new BackgroundLoadout(22).getDrawableResourceBottom(),
            new BackgroundLoadout(23).getDrawableResourceBottom(),
            new BackgroundLoadout(24).getDrawableResourceBottom(),
            new BackgroundLoadout(25).getDrawableResourceBottom(),
            new BackgroundLoadout(26).getDrawableResourceBottom(),
            new BackgroundLoadout(27).getDrawableResourceBottom(),
            new BackgroundLoadout(28).getDrawableResourceBottom(),
            new BackgroundLoadout(29).getDrawableResourceBottom(),
            new BackgroundLoadout(30).getDrawableResourceBottom(),
            new BackgroundLoadout(31).getDrawableResourceBottom(),
            new BackgroundLoadout(32).getDrawableResourceBottom(),
            new BackgroundLoadout(33).getDrawableResourceBottom(),
            new BackgroundLoadout(34).getDrawableResourceBottom(),
            new BackgroundLoadout(35).getDrawableResourceBottom(),
            new BackgroundLoadout(36).getDrawableResourceBottom(),
            new BackgroundLoadout(37).getDrawableResourceBottom(),
            new BackgroundLoadout(38).getDrawableResourceBottom(),
            new BackgroundLoadout(39).getDrawableResourceBottom()
    };
    /**
     * Holds the bitmap of the most recently built page; each instantiateItem call replaces it.
     */
    private Bitmap bmp_Copy;

    BackgroundImageAdapter(Context context) {
        this.context = context;
        // To make sure our images don't expand over memory, we load the images at lower quality setting.
        options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded size at
        // the cost of alpha and some color depth.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public int getCount() {
        // 40 pages, one per entry above.
        return imagesGallery.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the ImageView itself as
        // the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Add some padding around the image.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.seven_dp);
        // seven_dp is resolved to pixels for the device density and applied on all four sides.
        imageView.setPadding(padding, padding, padding, padding);
        // Scales the image down to fit inside the padded area keeping its aspect ratio, and never
        // enlarges it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Compute the bitmap resource into an image.
        bmp_Copy = BitmapFactory.decodeResource(context.getResources(), imagesGallery[position], options).copy(Bitmap.Config.RGB_565, true);
        bmp_Copy.setConfig(Bitmap.Config.RGB_565);
        // Apply it to the imageview.
        imageView.setImageBitmap(bmp_Copy);
        // Brighten the image.
        imageView.setColorFilter(brightIt(25));
        // Add it to the viewpager.
        ((ViewPager) container).addView(imageView, 0);
        // This view is the key ViewPager later hands back to isViewFromObject and destroyItem.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    /**
     * Adds brightnessOffset to red, green and blue and leaves alpha alone; with 25, a pixel of
     * (100, 180, 240) becomes (125, 205, 255), the last channel capped at 255.
     */
    private static ColorMatrixColorFilter brightIt(int brightnessOffset) { // Offset added to each colour channel; too much and the image will be white with no contrast.
        ColorMatrix cm = new ColorMatrix();
        // Row-major 4x5 matrix: each output channel is the input channels weighted by the first
        // four entries plus the fifth, so the identity diagonal keeps the color and the last
        // column shifts it.
        cm.set(new float[]{
                        1, 0, 0, 0, brightnessOffset,
                        0, 1, 0, 0, brightnessOffset,
                        0, 0, 1, 0, brightnessOffset,
                        0, 0, 0, 1, 0
                }
        );
        ColorMatrix cm_new = new ColorMatrix();
        // Copies the values of cm into a second matrix, which is what the filter wraps.
        cm_new.set(cm);
        return new ColorMatrixColorFilter(cm_new);
    }

}
