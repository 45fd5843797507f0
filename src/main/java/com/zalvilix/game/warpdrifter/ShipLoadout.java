/*
 * Holds the fixed stats of one of 19 ships, chosen by its position in the list. The constructor
 * runs an if/else chain on the position and fills the name, coin price, store SKU, drawable
 * resource, unlock level, drift bar fill rate and handling; the getters only return those values.
 * A position outside 0 to 18 matches no branch, so the strings stay null and the numbers stay 0.
 * Coin price and unlock level rise with position, and the drift bar fill rate never drops from one
 * ship to the next. ShipImageAdapter builds one instance per position only to read its drawable.
 */
package com.zalvilix.game.warpdrifter;

class ShipLoadout {
    /**
     * Kept as passed, even when it matches no branch.
     */
    private int positionInList;
    private String name;
    private int coinPrice;
    /**
     * Follows the pattern ship<position+1>sku, e.g. position 4 gives ship5sku.
     */
    private String playStoreSKU;
    /**
     * Resource id of the sprite sheet that ShipImageAdapter slices into animation frames.
     */
    private int gameDrawableResource;
    /**
     * Ranges from 1 to 7 across the ships.
     */
    private int driftBarFillRate;
    /**
     * Also ranges from 1 to 7 but does not rise with position: Hummingbird at position 2 has 1,
     * while Peacock before it has 2.
     */
    private int handlingAttribute;
    /**
     * Ranges from 1 to 42 across the ships.
     */
    private int unlockAtPlayerLevel;
    /**
     * This constant is not derived from the branches in the constructor: it counts positions 0 to 18.
     */
    private int totalShips = 19;

    /**
     * Only the matching branch runs, and each branch sets all seven stats, so no field keeps a
     * value from another ship.
     */
    ShipLoadout(int positionInList) {

        this.positionInList = positionInList;

        // 1 = Junker
        if (positionInList == 0) {
            name = "Junker";
            // The first ship costs no coins and unlocks at level 1.
            coinPrice = 0;
            playStoreSKU = "ship1sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_twelve;
            unlockAtPlayerLevel = 1;
            driftBarFillRate = 1;
            handlingAttribute = 1;
        }

        // 2 = Peacock
        else if (positionInList == 1) {
            name = "Peacock";
            coinPrice = 150;
            playStoreSKU = "ship2sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_sixteen;
            unlockAtPlayerLevel = 3;
            driftBarFillRate = 1;
            handlingAttribute = 2;
        }
        // 3 = Hummingbird
        else if (positionInList == 2) {
            name = "Hummingbird";
            coinPrice = 200;
            playStoreSKU = "ship3sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_thirteen;
            unlockAtPlayerLevel = 5;
            driftBarFillRate = 2;
            handlingAttribute = 1;
        }
        // 4 = Cawdor
        else if (positionInList == 3) {
            name = "Cawdor";
            coinPrice = 300;
            playStoreSKU = "ship4sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_fifteen;
            unlockAtPlayerLevel = 7;
            driftBarFillRate = 2;
            handlingAttribute = 2;
        }
        // 5 = Avalon
        else if (positionInList == 4) {
            name = "Avalon";
            coinPrice = 450;
            playStoreSKU = "ship5sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_fourteen;
            unlockAtPlayerLevel = 9;
            driftBarFillRate = 2;
            handlingAttribute = 3;
        }
        // 6 = Liberator
        else if (positionInList == 5) {
            name = "Liberator";
            coinPrice = 600;
            playStoreSKU = "ship6sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_seventeen;
            unlockAtPlayerLevel = 11;
            driftBarFillRate = 3;
            handlingAttribute = 2;
        }
        // 7 = Horizon
        else if (positionInList == 6) {
            name = "Horizon";
            coinPrice = 700;
            playStoreSKU = "ship7sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_seven;
            unlockAtPlayerLevel = 13;
            driftBarFillRate = 3;
            handlingAttribute = 3;
        }
        // 8 = Daedalus
        else if (positionInList == 7) {
            name = "Daedalus";
            coinPrice = 1100;
            playStoreSKU = "ship8sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_eight;
            unlockAtPlayerLevel = 15;
            driftBarFillRate = 3;
            handlingAttribute = 4;
        }
        // 9 = Paladin
        else if (positionInList == 8) {
            name = "Paladin";
            coinPrice = 1300;
            playStoreSKU = "ship9sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_nine;
            unlockAtPlayerLevel = 17;
            driftBarFillRate = 4;
            handlingAttribute = 3;
        }
        // 10 = Hercules
        else if (positionInList == 9) {
            name = "Hercules";
            coinPrice = 1600;
            playStoreSKU = "ship10sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_ten;
            // From here the unlock level steps by 2 or 3 instead of always 2, e.g. 17 to 20.
            unlockAtPlayerLevel = 20;
            driftBarFillRate = 4;
            handlingAttribute = 4;
        }
        // 11 = Voyager
        else if (positionInList == 10) {
            name = "Voyager";
            coinPrice = 1800;
            playStoreSKU = "ship11sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_eleven;
            unlockAtPlayerLevel = 22;
            driftBarFillRate = 4;
            handlingAttribute = 5;
        }
        // 12 = Nebuchadnezzar
        else if (positionInList == 11) {
            name = "Nebuchadnezzar";
            coinPrice = 2000;
            playStoreSKU = "ship12sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_one;
            unlockAtPlayerLevel = 24;
            driftBarFillRate = 5;
            handlingAttribute = 4;
        }
        // 13 = Nemesis
        else if (positionInList == 12) {
            name = "Nemesis";
            coinPrice = 2100;
            playStoreSKU = "ship13sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_two;
            unlockAtPlayerLevel = 26;
            driftBarFillRate = 5;
            handlingAttribute = 5;
        }
        // 14 = Chronos
        else if (positionInList == 13) {
            name = "Chronos";
            coinPrice = 2300;
            playStoreSKU = "ship14sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_five;
            unlockAtPlayerLevel = 29;
            driftBarFillRate = 5;
            handlingAttribute = 6;
        }
        // 15 = Hermes
        else if (positionInList == 14) {
            name = "Hermes";
            coinPrice = 2500;
            playStoreSKU = "ship15sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_four;
            unlockAtPlayerLevel = 31;
            driftBarFillRate = 6;
            handlingAttribute = 5;
        }
        // 16 = Oblivion
        else if (positionInList == 15) {
            name = "Oblivion";
            coinPrice = 2700;
            playStoreSKU = "ship16sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_three;
            unlockAtPlayerLevel = 33;
            driftBarFillRate = 6;
            handlingAttribute = 6;
        }
        // 17 = Kraken
        else if (positionInList == 16) {
            name = "Kraken";
            coinPrice = 3000;
            playStoreSKU = "ship17sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_six;
            unlockAtPlayerLevel = 36;
            driftBarFillRate = 6;
            handlingAttribute = 7;
        }
        // 18 = Excalibur
        else if (positionInList == 17) {
            name = "Excalibur";
            coinPrice = 3200;
            playStoreSKU = "ship18sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_eighteen;
            unlockAtPlayerLevel = 39;
            driftBarFillRate = 7;
            handlingAttribute = 6;
        }
        // 19 = Infinitus
        else if (positionInList == 18) {
            name = "Infinitus";
            // The largest price step in the list: 1,200 coins above Excalibur's 3,200.
            coinPrice = 4400;
            playStoreSKU = "ship19sku";
            gameDrawableResource = R.drawable.warp_drifter_ship_nineteen;
            unlockAtPlayerLevel = 42;
            driftBarFillRate = 7;
            handlingAttribute = 7;
        }
    }

    /**
     * Returns 0 both for the first ship and for any position with no branch, so a price of 0 alone
     * does not prove the position was valid.
     */
    int getCoinPrice() {
        return coinPrice;
    }

    String getName() {
        return name;
    }

    int getPositionInList() {
        return positionInList;
    }

    /**
     * Null for a position outside 0 to 18.
     */
    String getPlayStoreSKU() {
        return playStoreSKU;
    }

    /**
     * Returns 0 for a position outside 0 to 18, since no branch assigned it.
     */
    int getGameDrawableResource() {
        return gameDrawableResource;
    }

    int getDriftBarFillRate() {
        return driftBarFillRate;
    }

    int getHandlingAttribute() {
        return handlingAttribute;
    }

    int getUnlockAtPlayerLevel() {
        return unlockAtPlayerLevel;
    }

    /**
     * Returns 19 for every ship, whatever its position.
     */
    int getTotalShips() {
        return totalShips;
    }
}
