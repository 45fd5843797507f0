/*
 * Shows the how-to-play guide as a dialog that the player pages through with one button. show
 * builds a title-less, non-cancelable dialog from the intro layout, sizes its image from the
 * supplied width and sets the first text. The button's listener keeps its own page counter, swaps
 * in five more texts and dismisses the dialog on the sixth click. The window width comes from the
 * screen's own metrics, not from the supplied width.
 */
package com.zalvilix.game.warpdrifter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ShowInstructionsDialog {
    private Context context;
    /**
     * Only sizes the image; the window width is taken from the display metrics.
     */
    private int widthPixels;

    ShowInstructionsDialog(Context context, int widthPixels) {
        this.context = context;
        this.widthPixels = widthPixels;
    }

    /*
     * Explain the controls and goal of the game to the player
     * in a quick and easy to understand guide.
     */
    void show() {
        final Dialog dialog = new Dialog(context);
        // Back presses and outside taps don't close it, so the button sequence is the only way
        // out.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException ignored) {
        }
        dialog.setContentView(R.layout.warp_drifter_intro);

        ImageView warp_masterIv = dialog.findViewById(R.id.warp_master_IV);
        // The image width is 42% of widthPixels, e.g. 1080 gives 453 px.
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams((int) (widthPixels * 0.42f),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        warp_masterIv.setLayoutParams(params);

        final TextView introTextView = dialog.findViewById(R.id.intro_tv);
        introTextView.setText(context.getString(R.string.intro_text_2));

        final Button nextTextButton = dialog.findViewById(R.id.next_text_button);

        nextTextButton.setOnClickListener(new View.OnClickListener() {
            // Held by this listener instance, so it survives between clicks and starts again at 0
            // on each call to show.
            int dialogNumber = 0;

            @Override
            public void onClick(View v) {
                if (dialogNumber == 0) {
                    introTextView.setText(R.string.intro_text_2_5);
                    dialogNumber++;
                } else if (dialogNumber == 1) {
                    introTextView.setText(R.string.intro_text_3);
                    dialogNumber++;
                } else if (dialogNumber == 2) {
                    introTextView.setText(R.string.intro_text_4);
                    dialogNumber++;
                } else if (dialogNumber == 3) {
                    introTextView.setText(R.string.intro_text_4_5);
                    dialogNumber++;
                } else if (dialogNumber == 4) {
                    introTextView.setText(R.string.intro_text_6);
                    dialogNumber++;
                } else if (dialogNumber == 5) {
                    // On the sixth click the counter is not advanced and the dialog closes.
                    dialog.dismiss();
                }
            }

        });

        final float scale = context.getResources().getDisplayMetrics().density;
        // Screen width in dp: 1080 px at density 3.0 is 360 dp, which takes the 96% branch for a
        // 1036 px window.
        final float dpWidth = context.getResources().getDisplayMetrics().widthPixels / scale;
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first means only the width is changed.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        if (dpWidth <= 560) {
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.96);
            dialog.getWindow().setAttributes(layoutParams);
        } else {
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
            dialog.getWindow().setAttributes(layoutParams);
        }

        dialog.show();
    }
}
