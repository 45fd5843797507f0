/*
 * Decides from a play mode code, a speed code and a progress value whether that play mode is open,
 * and which unlock level to report. The constructor does all the work once. It matches the first
 * argument against the six layout codes and the second against the three speed codes. For each of
 * those eighteen pairs it sets the level to 0 and unlocks when the value is zero or more. Callers
 * then read the stored result through the two accessors, and nothing changes it after
 * construction.
 */
package com.zalvilix.game.warpdrifter;

class PlayModeUnlockCheck {

    /**
     * Codes 0 to 5 are matched only against the constructor's first argument, so a speed code
     * passed there matches no case and leaves the mode locked.
     */
    static final int CLASSIC = 0;
    static final int MODERN = 1;
    static final int NARROWCLASSIC = 2;
    static final int NARROWMODERN = 3;
    static final int ENDLESSCLASSIC = 4;
    static final int ENDLESSMODERN = 5;
    /**
     * Codes 6 to 8 are matched only against the constructor's second argument, so a layout code
     * passed there matches no inner case.
     */
    static final int NORMAL = 6;
    static final int FAST = 7;
    static final int EXTREME = 8;
    /**
     * Stays 0 on every path: it starts at 0, each matching branch writes 0, and when nothing
     * matches the initial value remains.
     */
    private int unlockLevel = 0;
    /**
     * Starts locked, so an input or mode outside the codes above, or a negative value, leaves the
     * mode locked.
     */
    private boolean playModeUnlocked = false;

    /**
     * Example: (CLASSIC, FAST, 0) unlocks because 0 >= 0. (CLASSIC, FAST, -1) stays locked.
     * (CLASSIC, CLASSIC, 5) matches no inner case and stays locked.
     */
    PlayModeUnlockCheck(int input, int mode, int value){
        switch (input) {
            case CLASSIC:
                switch (mode) {
                    case NORMAL:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case FAST:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case EXTREME:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                }
                // The outer break keeps control from falling into the next layout case, both after
                // an inner case has run and when no inner case matched.
                break;
            case MODERN:
                switch (mode) {
                    case NORMAL:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case FAST:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case EXTREME:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                }
                break;
            case NARROWCLASSIC:
                switch (mode) {
                    case NORMAL:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case FAST:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case EXTREME:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                }
                break;
            case NARROWMODERN:
                switch (mode) {
                    case NORMAL:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case FAST:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case EXTREME:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                }
                break;
            case ENDLESSCLASSIC:
                switch (mode) {
                    case NORMAL:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case FAST:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case EXTREME:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                }
                break;
            case ENDLESSMODERN:
                switch (mode) {
                    case NORMAL:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case FAST:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                    case EXTREME:
                        unlockLevel = 0;
                        if (value >= 0) {
                            playModeUnlocked = true;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Reports the decision stored by the constructor, so repeated calls give the same answer.
     */
    boolean playModeUnlocked(){
        return playModeUnlocked;
    }

    /**
     * Returns the level as decimal text, which on every path here is "0".
     */
    String unlockLevel(){
        return Integer.toString(unlockLevel);
    }


}
