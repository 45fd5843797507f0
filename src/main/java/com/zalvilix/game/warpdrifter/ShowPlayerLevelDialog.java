/*
 * Shows a dialog with the player's total experience, the current and next level, the experience
 * still needed and a progress bar. The level figures are computed once in the constructor from
 * CalculatePlayerExperienceLevel. show reads index 0 as the level, index 1 as a fraction scaled to
 * the progress bar, and index 2 as the experience to the next level. The dialog stays cancelable
 * and also closes from its back button.
 */
package com.zalvilix.game.warpdrifter;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class ShowPlayerLevelDialog {
    private Context context;
    private long totalPlayerEXP;
    private int widthPixels;
    /**
     * Filled once at construction, so the dialog shows the values from when this object was made.
     */
    private double[] calculatedEXP;

    ShowPlayerLevelDialog(Context context, long totalPlayerExp, int widthPixels) {
        this.context = context;
        this.totalPlayerEXP = totalPlayerExp;
        this.widthPixels = widthPixels;
        calculatedEXP = new CalculatePlayerExperienceLevel(totalPlayerExp).calculatePlayerLevel();
    }

    void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.
                    transparent);
        } catch (NullPointerException ignored) {
        }
        dialog.setContentView(R.layout.totalexp_popup);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The window width is 96% of the supplied width, e.g. 1080 gives 1036 px.
        layoutParams.width = (int) (widthPixels * 0.96f);
        dialog.getWindow().setAttributes(layoutParams);

        // US symbols fix the grouping separator to a comma whatever the device locale, e.g.
        // 1234567 shows as 1,234,567.
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale
                .US);
        // No fraction digits are shown, so a double such as 1500.4 prints as 1,500.
        DecimalFormat decimalFormat = new DecimalFormat("#,###", otherSymbols);

        TextView totalExpTextView = dialog.findViewById(R.id.total_exp_tv);
        String totalExpString = "Total Exp Earned: " + decimalFormat.format
                (totalPlayerEXP);
        totalExpTextView.setText(totalExpString);

        TextView expToNextLvl = dialog.findViewById(R.id.exp_to_next_lvl);
        String neededEXPString = "To Next Level: " + decimalFormat.format
                (calculatedEXP[2]);
        expToNextLvl.setText(neededEXPString);

        TextView currentLevelTextView = dialog.findViewById(R.id.current_lvl_tv);
        String currentLevelString = "Lvl " + decimalFormat.format(calculatedEXP[0]);
        currentLevelTextView.setText(currentLevelString);

        TextView nextLevelIfSuccessful = dialog.findViewById(R.id.next_level_tv);
        // The next level is the current level plus one.
        String nextLevelString = "Lvl " + decimalFormat.format(calculatedEXP[0] + 1);
        nextLevelIfSuccessful.setText(nextLevelString);

        SeekBar seekBar = dialog.findViewById(R.id.exp_level_seekbar);
        // The fraction becomes a percent and is truncated: 0.457 becomes 45.
        seekBar.setProgress(((int) (calculatedEXP[1] * 100)));
        // The seek bar only displays progress and ignores touches
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button backButton = dialog.findViewById(R.id.exp_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
