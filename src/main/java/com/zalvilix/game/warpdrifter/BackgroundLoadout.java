/*
 * Maps a background's position in unlock order, 0 to 39, to its display name, coin price, store
 * SKU and bottom-layer drawable, all fixed in the constructor by one if-else chain. The unlock
 * level is not stored per entry but derived from the position each time it is requested.
 * BackgroundImageAdapter creates one instance per position only to read the drawable, and
 * construction does nothing beyond field assignments.
 */
package com.zalvilix.game.warpdrifter;

// Available background images of loadout in unlock order.
class BackgroundLoadout {
    /**
     * Also the index of the matching page in BackgroundImageAdapter's pager;
     * getUnlockAtPlayerLevel derives the level from it.
     */
    private int positionInList; // The number of the background, which indicates the level it will become available at.
    /**
     * Stays null for a position outside 0 to 39, since no branch matches.
     */
    private String name;
    /**
     * 0 for position 0 and 300 for positions 1 to 39; also 0 for an unmatched position.
     */
    private int coinPrice;
    /**
     * Written only by getUnlockAtPlayerLevel, so it reads 0 until that method runs.
     */
    private int unlockAtPlayerLevel;
    /**
     * An R.drawable id; stays 0 for an unmatched position.
     */
    private int drawableResourceBottom; // The background image, also displayed in the viewpager preview.
    /**
     * Null for an unmatched position; otherwise "location" followed by the position and "sku".
     */
    private String playStoreSKU; // The Play Store SKU designation for the item.
    /**
     * Fixed at 40, matching the positions the constructor handles and the length of the adapter's
     * image array; it is derived from neither, so adding a background means updating all three.
     */
    private int totalBackgrounds = 40;

    /**
     * Looks up the details of a background.
     *
     * @param positionInList position of the background in unlock order.
     */
    BackgroundLoadout(int positionInList) {
        // Stored before the chain so the getter reports the position even when no branch below
        // matches.
        this.positionInList = positionInList;
        // Branches are tested in ascending order and each position matches at most one; anything
        // below 0 or above 39 falls through with name, SKU and drawable unset.
        if (positionInList == 0) {
            name = "Deep Space";
            // The only zero price in the chain.
            coinPrice = 0;
            playStoreSKU = "location0sku";
            drawableResourceBottom = R.drawable.background_one_for_gameplay;
        } else if (positionInList == 1) {
            name = "Butterfly Nebula";
            // From here on every listed background costs 300 coins.
            coinPrice = 300;
            playStoreSKU = "location1sku";
            drawableResourceBottom = R.drawable.background_two;
        } else if (positionInList == 2) {
            name = "Medusa Nebula";
            coinPrice = 300;
            playStoreSKU = "location2sku";
            drawableResourceBottom = R.drawable.background_three;
        } else if (positionInList == 3) {
            name = "Galactic Disk";
            coinPrice = 300;
            playStoreSKU = "location3sku";
            drawableResourceBottom = R.drawable.background_four;
        } else if (positionInList == 4) {
            name = "Negative Space";
            coinPrice = 300;
            playStoreSKU = "location4sku";
            drawableResourceBottom = R.drawable.background_five;
        } else if (positionInList == 5) {
            name = "Ice Nebula";
            coinPrice = 300;
            playStoreSKU = "location5sku";
            drawableResourceBottom = R.drawable.background_six;
        } else if (positionInList == 6) {
            name = "The Void";
            coinPrice = 300;
            playStoreSKU = "location6sku";
            drawableResourceBottom = R.drawable.background_seven;
        } else if (positionInList == 7) {
            name = "Proto Galaxy";
            coinPrice = 300;
            playStoreSKU = "location7sku";
            drawableResourceBottom = R.drawable.background_eight;
        } else if (positionInList == 8) {
            name = "Cloud Nebula";
            coinPrice = 300;
            playStoreSKU = "location8sku";
            drawableResourceBottom = R.drawable.background_nine;
        } else if (positionInList == 9) {
            name = "Life Stream";
            coinPrice = 300;
            playStoreSKU = "location9sku";
            drawableResourceBottom = R.drawable.background_ten;
        } else if (positionInList == 10) {
            name = "Blue Flash Nebula";
            coinPrice = 300;
            playStoreSKU = "location10sku";
            drawableResourceBottom = R.drawable.background_eleven;
        } else if (positionInList == 11) {
            name = "Galactic Core";
            coinPrice = 300;
            playStoreSKU = "location11sku";
            drawableResourceBottom = R.drawable.background_twelve;
        } else if (positionInList == 12) {
            name = "Red Dust Nebula";
            coinPrice = 300;
            playStoreSKU = "location12sku";
            drawableResourceBottom = R.drawable.background_thirteen;
        } else if (positionInList == 13) {
            name = "Purple Wave Space";
            coinPrice = 300;
            playStoreSKU = "location13sku";
            drawableResourceBottom = R.drawable.gradientbg_purps;
        } else if (positionInList == 14) {
            name = "Tropical Space";
            coinPrice = 300;
            playStoreSKU = "location14sku";
            drawableResourceBottom = R.drawable.gradientbg_tropical;
        } else if (positionInList == 15) {
            name = "Blue Wave Space";
            coinPrice = 300;
            playStoreSKU = "location15sku";
            drawableResourceBottom = R.drawable.gradientbg_bluegradient;
        } else if (positionInList == 16) {
            name = "Pastel Space";
            coinPrice = 300;
            playStoreSKU = "location16sku";
            drawableResourceBottom = R.drawable.gradientbg_pastels;
        } else if (positionInList == 17) {
            name = "Forest Space";
            coinPrice = 300;
            playStoreSKU = "location17sku";
            drawableResourceBottom = R.drawable.gradientbg_greenbloob;
        } else if (positionInList == 18) {
            name = "Rainbow Space";
            coinPrice = 300;
            playStoreSKU = "location18sku";
            drawableResourceBottom = R.drawable.gradientbg_rainbow;
        } else if (positionInList == 19) {
            name = "Flame Space";
            coinPrice = 300;
            playStoreSKU = "location19sku";
            drawableResourceBottom = R.drawable.gradientbg_flame;
        } else if (positionInList == 20) {
            name = "Black and White Space";
            coinPrice = 300;
            playStoreSKU = "location20sku";
            drawableResourceBottom = R.drawable.gradientbg_blackandwhite;
        } else if (positionInList == 21) {
            name = "Sunset Space";
            coinPrice = 300;
            playStoreSKU = "location21sku";
            drawableResourceBottom = R.drawable.gradientbg_sunset;
        } else if (positionInList == 22) {
            name = "Wacky Space";
            coinPrice = 300;
            playStoreSKU = "location22sku";
            drawableResourceBottom = R.drawable.gradientbg_wacky;
        } else if (positionInList == 23) {
            name = "Metallic Space";
            coinPrice = 300;
            playStoreSKU = "location23sku";
            drawableResourceBottom = R.drawable.gradientbg_metallic;
        } else if (positionInList == 24) {
            name = "Water Space";
            coinPrice = 300;
            playStoreSKU = "location24sku";
            drawableResourceBottom = R.drawable.gradientbg_water;
        } else if (positionInList == 25) {
            name = "Blue Space";
            coinPrice = 300;
            playStoreSKU = "location25sku";
            drawableResourceBottom = R.drawable.solidbg_blue;
        } else if (positionInList == 26) {
            name = "Light Blue Space";
            coinPrice = 300;
            playStoreSKU = "location26sku";
            drawableResourceBottom = R.drawable.solidbg_bluetwo;
        } else if (positionInList == 27) {
            name = "Green Space";
            coinPrice = 300;
            playStoreSKU = "location27sku";
            drawableResourceBottom = R.drawable.solidbg_green;
        } else if (positionInList == 28) {
            name = "Orange Space";
            coinPrice = 300;
            playStoreSKU = "location28sku";
            drawableResourceBottom = R.drawable.solidbg_orange;
        } else if (positionInList == 29) {
            name = "Pink Space";
            coinPrice = 300;
            playStoreSKU = "location29sku";
            drawableResourceBottom = R.drawable.solidbg_pink;
        } else if (positionInList == 30) {
            name = "Purple Space";
            coinPrice = 300;
            playStoreSKU = "location30sku";
            drawableResourceBottom = R.drawable.solidbg_purple;
        } else if (positionInList == 31) {
            name = "Red Space";
            coinPrice = 300;
            playStoreSKU = "location31sku";
            drawableResourceBottom = R.drawable.solidbg_red;
        } else if (positionInList == 32) {
            name = "Teal Space";
            coinPrice = 300;
            playStoreSKU = "location32sku";
            drawableResourceBottom = R.drawable.solidbg_teal;
        } else if (positionInList == 33) {
            name = "Yellow Space";
            coinPrice = 300;
            playStoreSKU = "location33sku";
            drawableResourceBottom = R.drawable.solidbg_yellow;
        } else if (positionInList == 34) {
            name = "Black Space";
            coinPrice = 300;
            playStoreSKU = "location34sku";
            drawableResourceBottom = R.drawable.solidbg_black;
        } else if (positionInList == 35) {
            name = "Dark Blue Space";
            coinPrice = 300;
            playStoreSKU = "location35sku";
            drawableResourceBottom = R.drawable.solidbg_darkblue;
        } else if (positionInList == 36) {
            name = "Dark Purple Space";
            coinPrice = 300;
            playStoreSKU = "location36sku";
            drawableResourceBottom = R.drawable.solidbg_darkpurple;
        } else if (positionInList == 37) {
            name = "Lime Space";
            coinPrice = 300;
            playStoreSKU = "location37sku";
            drawableResourceBottom = R.drawable.solidbg_grassgreen;
        } else if (positionInList == 38) {
            name = "Grey Space";
            coinPrice = 300;
            playStoreSKU = "location38sku";
            drawableResourceBottom = R.drawable.solidbg_grey;
        } else if (positionInList == 39) {
            name = "Brown Space";
            coinPrice = 300;
            playStoreSKU = "location39sku";
            // Last branch; 39 is the highest position handled, one less than totalBackgrounds.
            drawableResourceBottom = R.drawable.solidbg_brown;
        }
    }

    /**
     * 300 for positions 1 to 39, 0 otherwise.
     */
    int getCoinPrice() {
        return coinPrice;
    }

    /**
     * Null when built with a position outside 0 to 39.
     */
    String getName() {
        return name;
    }

    int getPositionInList() {
        return positionInList;
    }

    /**
     * Null when built with a position outside 0 to 39.
     */
    String getPlayStoreSKU() {
        return playStoreSKU;
    }

    /**
     * Read by BackgroundImageAdapter for each pager page; 0 for an unmatched position, which is
     * not a valid resource id.
     */
    int getDrawableResourceBottom() {
        return drawableResourceBottom;
    }
    
    /**
     * Position 0 unlocks at level 1 and every later position p at level 3 + p, so position 1 needs
     * level 4 and position 39 needs level 42; levels 2 and 3 unlock no background.
     */
    int getUnlockAtPlayerLevel() {
        if (positionInList == 0) {
            unlockAtPlayerLevel = 1;
        } else {
            // Applies to any non-zero position, including ones no branch handles.
            unlockAtPlayerLevel = 3 + positionInList;
        }
        // Recomputed and written back on every call, so the field matches the position once this
        // has run.
        return unlockAtPlayerLevel;
    }

    /**
     * Same constant for every instance, whatever its position.
     */
    public int getTotalBackgrounds() {
        return totalBackgrounds;
    }
}
