/*
 * Describes one selectable warp conduit color option by its index in the list. The constructor
 * picks a fixed name, coin price, store SKU and ARGB color pair for indices 0 through 14, and the
 * getters hand these values out. The unlock level is computed from the index on each call rather
 * than stored at construction. The total count gives callers the range of indices to build.
 */
package com.zalvilix.game.warpdrifter;

class WarpConduitColorLoadout {

    /**
     * Matches the fifteen indices, 0 to 14, that the constructor handles, so callers looping over
     * positions below this value get a filled-in loadout for each.
     */
    private int totalWarpColors = 15;
    /**
     * Every branch sets this and colorSolid to the same ARGB value, so getColor currently returns
     * one color whichever flag it is given.
     */
    private int colorTransparent;
    private int colorSolid;
    private int positionInList;
    private int coinPrice;
    private int unlockAtPlayerLevel;
    private String name;
    private String playStoreSKU;

    //create color loadout
    WarpConduitColorLoadout(int positionInList) {

        // Any index outside 0..14 matches no branch, leaving name and SKU null and price and both
        // colors 0.
        this.positionInList = positionInList;

        if(positionInList == 0){

            name = "Electric Cascade";

            // The first entry is free; every other index costs 300 coins.
            coinPrice = 0;

            playStoreSKU = "color0sku";

            colorTransparent = 0xFF002C63;
            colorSolid = 0xFF002C63;

        }else if(positionInList == 1){

            name = "Magnetic Flux";

            coinPrice = 300;

            playStoreSKU = "color1sku";

            colorTransparent = 0xFF3D0C96;
            colorSolid = 0xFF3D0C96;
        }else if(positionInList == 2){

            name = "Quark Stew";

            coinPrice = 300;

            playStoreSKU = "color2sku";

            colorTransparent = 0xFF690944;
            colorSolid = 0xFF690944;
        }else if(positionInList == 3){

            name = "Mystery Glow";

            coinPrice = 300;

            playStoreSKU = "color3sku";

            colorTransparent = 0xFF005757;
            colorSolid = 0xFF005757;

        }else if(positionInList == 4){

            name = "Organic Drive";

            coinPrice = 300;

            playStoreSKU = "color4sku";

            colorTransparent = 0xFF054F07;
            colorSolid = 0xFF054F07;

        }else if(positionInList == 5){

            name = "Red Shift";

            coinPrice = 300;

            playStoreSKU = "color5sku";

            colorTransparent = 0xFF630000;
            colorSolid = 0xFF630000;

        }else if(positionInList == 6){

            name = "High Voltage";

            coinPrice = 300;

            playStoreSKU = "color6sku";

            colorTransparent = 0xFF5C235C;
            colorSolid = 0xFF5C235C;

        }else if(positionInList == 7){

            name = "Vortex Convection";

            coinPrice = 300;

            playStoreSKU = "color7sku";

            colorTransparent = 0xFF005469;
            colorSolid = 0xFF005469;

        }else if(positionInList == 8){

            name = "Fluid Space";

            coinPrice = 300;

            playStoreSKU = "color8sku";

            colorTransparent = 0xFF62426E;
            colorSolid = 0xFF62426E;

        }else if(positionInList == 9){

            name = "Photon Flow";

            coinPrice = 300;

            playStoreSKU = "color9sku";

            colorTransparent = 0xFF5C5600;
            colorSolid = 0xFF5C5600;

        }else if(positionInList == 10){

            name = "Super Conductor";

            coinPrice = 300;

            playStoreSKU = "color10sku";

            colorTransparent = 0xFF3D3B70;
            colorSolid = 0xFF3D3B70;

        }else if(positionInList == 11){

            name = "Gravitic Wavefront";

            coinPrice = 300;

            playStoreSKU = "color11sku";

            colorTransparent = 0xFF610078;
            colorSolid = 0xFF610078;

        }else if(positionInList == 12){

            name = "Maximum Entropy";

            coinPrice = 300;

            playStoreSKU = "color14sku";

            colorTransparent = 0xFF5C3838;
            colorSolid = 0xFF5C3838;

        }else if(positionInList == 13){

            name = "Twilight Zone";

            coinPrice = 300;

            playStoreSKU = "color13sku";

            colorTransparent = 0xFF525C63;
            colorSolid = 0xFF525C63;

        }else if(positionInList == 14){

            name = "Supernova Plasma";

            coinPrice = 300;

            playStoreSKU = "color12sku";

            colorTransparent = 0xFF6E22A1;
            colorSolid = 0xFF6E22A1;
        }
    }

    int getCoinPrice(){

        return coinPrice;
    }

    String getName(){

        return name;
    }

    int getPositionInList(){

        return positionInList;
    }

    String getPlayStoreSKU(){

        return playStoreSKU;
    }

    /**
     * Chooses between the two stored colors by the flag alone; nothing is computed or blended
     * here.
     */
    int getColor(boolean transparent){

        if(transparent) {

            return colorTransparent;
        }else{

            return colorSolid;
        }
    }

    int getUnlockAtPlayerLevel(){

        // Index 0 is special-cased to level 1, since the formula below would give 2.
        if(positionInList == 0){

            unlockAtPlayerLevel = 1;

        }else{

            // The cast truncates before 2 is added, so levels rise alternately by 2 and 3: index 1
            // gives (int) 2.5 + 2 = 4, index 2 gives 7, index 3 gives (int) 7.5 + 2 = 9, and index
            // 14 gives 37. The result is also written back into the field each call.
            unlockAtPlayerLevel = (int) (2.5 * positionInList) + 2;
        }

        return unlockAtPlayerLevel;
    }

    /**
     * Reports the fixed count of known indices, not how many loadout objects exist.
     */
    int getTotalWarpColors(){

        return totalWarpColors;
    }
}
