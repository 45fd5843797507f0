/*
 * Builds a popup that lists the ships, background locations and warp colors whose unlock level is
 * above the last level already announced and at most the player's current level. The three
 * catalogues are scanned in that order, so the lines come out grouped by kind. The popup has a
 * button that opens OptionsActivity and a back button that dismisses it. It is shown only when at
 * least one entry qualifies.
 */
package com.zalvilix.game.warpdrifter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

class TellPlayerAboutNewUnlocks {
    private Context context;
    /**
     * Inclusive upper bound of the unlock window. An item unlocking at exactly this level is
     * listed.
     */
    private int currentPlayerLevel=0;
    /**
     * Exclusive lower bound of the unlock window. An item unlocking at exactly this level is not
     * listed.
     */
    private int lastLevelShown =0;
    private int widthPixels;

    TellPlayerAboutNewUnlocks(Context context, int lastLevelShown, int playerLevel, int widthPixels) {
        this.context = context;
        this.lastLevelShown = lastLevelShown;
        this.currentPlayerLevel = playerLevel;
        this.widthPixels = widthPixels;
    }

    public void showPopUpDialogIfNewItem(){
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can return null. The NullPointerException is swallowed, and the dialog then
        // keeps its default background.
        try { dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); }
        catch (NullPointerException ignored) { }

        dialog.setContentView(R.layout.new_unlocks_popup);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The dialog width is 96% of the given screen width, truncated. For 1080 pixels that gives
        // 1036.
        layoutParams.width = (int) (widthPixels*0.96f);
        dialog.getWindow().setAttributes(layoutParams);

        TextView newUnlocksTitleTV = dialog.findViewById(R.id.new_unlocks_title);
        TextView newUnlocksTV = dialog.findViewById(R.id.new_unlocks_tv);
        StringBuilder newUnlocksSB = new StringBuilder();
        int unlockCount=0;
        boolean newIntentWorthwhile = false;


        // The loop bound builds a new ShipLoadout(0) on every test, so the total is re-read on
        // each pass. Example window: with lastLevelShown 4 and level 6, items unlocking at 5 or 6
        // are listed and an item at 4 is not.
        for (int i =0; i<new ShipLoadout(0).getTotalShips(); i++){
            // A failure for one index is logged and skipped, so the rest of the catalogue is still
            // checked. Entries with a null name are left out.
            try {
                ShipLoadout s = new ShipLoadout(i);
                if (s.getName() != null && s.getUnlockAtPlayerLevel() > lastLevelShown && s.getUnlockAtPlayerLevel() <= currentPlayerLevel) {
                    // Each line is the localized label, two spaces, the name and then a blank
                    // line.
                    newUnlocksSB.append(context.getString(R.string.ship_colon)).append("  ").append(s.getName()).append("\n\n");
                    unlockCount++;
                    newIntentWorthwhile = true;
                }
            } catch (Exception e){ Log.w("Exception", e); }
        }


        for (int i =0; i<new BackgroundLoadout(0).getTotalBackgrounds(); i++){
            try {
                BackgroundLoadout b = new BackgroundLoadout(i);
                if (b.getName() != null && b.getUnlockAtPlayerLevel() > lastLevelShown && b.getUnlockAtPlayerLevel() <= currentPlayerLevel) {
                    newUnlocksSB.append(context.getString(R.string.location_colon)).append("  ").append(b.getName()).append("\n\n");
                    unlockCount++;
                    newIntentWorthwhile = true;
                }
            } catch (Exception e){ Log.w("Exception", e); }
        }


        for (int i =0; i<new WarpConduitColorLoadout(0).getTotalWarpColors(); i++){
            try {
                WarpConduitColorLoadout w = new WarpConduitColorLoadout(i);
                if (w.getName() != null && w.getUnlockAtPlayerLevel() > lastLevelShown && w.getUnlockAtPlayerLevel() <= currentPlayerLevel) {
                    newUnlocksSB.append(context.getString(R.string.warp_color_colon)).append("  ").append(w.getName()).append("\n\n");
                    unlockCount++;
                    newIntentWorthwhile = true;
                }
            } catch (Exception e){ Log.w("Exception", e); }
        }




        newUnlocksTV.setText(newUnlocksSB);

        Button intentButton = dialog.findViewById(R.id.new_unlocks_intent_button);
        intentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts OptionsActivity from the dialog's context. This click does not dismiss
                // the popup.
                Intent intent = new Intent().setClass( context, OptionsActivity.class);
                context.startActivity(intent);
            }
        });

        if(newIntentWorthwhile==false) intentButton.setVisibility(View.GONE);



        Button backButton = dialog.findViewById(R.id.new_unlocks_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });





        // With no qualifying entry, the dialog is built but never shown. Exactly one entry
        // switches the title to the singular string; with two or more, the layout's own title
        // stays.
        if(unlockCount>0) {
            if( unlockCount==1 ) newUnlocksTitleTV.setText(R.string.new_unlock_singular);
            dialog.show();
        }

    }
}
