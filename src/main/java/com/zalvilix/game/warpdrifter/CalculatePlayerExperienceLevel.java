package com.zalvilix.game.warpdrifter;

// Get experience levels.
/**
 * Calculates the player's current level from the total experience points.
 * Reaching the next level from level n costs n * 200 experience points, so levels get more expensive as they rise.
 * With 0 experience points the player is at level 1.
 */
class CalculatePlayerExperienceLevel {
    private long totalExperiencePoints = 0; // The starting default score when player has just started playing.

    /**
     * @param experiencePoints The total accumulation of the player's experience points.
     */
    CalculatePlayerExperienceLevel(long experiencePoints) {
        totalExperiencePoints = experiencePoints;
    }

    /**
     * Returns {level, progress towards the next level as a fraction, points still needed for the next level}.
     * If the level cap is exceeded, {1, 0} is returned.
     */
    double[] calculatePlayerLevel() {
        // Worked example with 1000 points: 200 is spent reaching level 2 (800 left) and 400
        // reaching level 3 (400 left). 600 is more than remains, so the result is {3, 400 / 600 ≈
        // 0.67, 200}.
        double x = totalExperiencePoints;
        double[] returnLevelAndRemainingPointsToNextLevelDouble = {1, 0}, returnLevelDouble;
        int y;
        // Summing the steps, level n starts at 100 * n * (n - 1) total points, e.g. level 3 at
        // 600.
        int LEVEL_COST_DIFFERENCE = 200; // The cost increase between the levels.
        // Pass through every level integer from bottom to top until the points run out.
        for (y = 1; y <= 100000000; y++) { // 1 to 100 million levels.
            // Each level in the loop is used to subtract the experience points on a cumulative basis.
            if (x >= y * LEVEL_COST_DIFFERENCE) {
                // If there are enough experience points to reach the next level, use up the points needed to reach that next level.
                x = x - y * LEVEL_COST_DIFFERENCE;
            } else { // If there aren't enough experience points to reach the next level, this is the current level.
                // A negative total fails the first check and returns level 1 with negative
                // progress.
                returnLevelDouble = new double[3];
                returnLevelDouble[0] = y; // The current level.
                returnLevelDouble[1] = x / (returnLevelDouble[0] * LEVEL_COST_DIFFERENCE); // The progress towards the next level.
                returnLevelDouble[2] = (returnLevelDouble[0] * LEVEL_COST_DIFFERENCE) - x; // The additional points needed to get to the next level.
                returnLevelAndRemainingPointsToNextLevelDouble = returnLevelDouble;
                break;
            }
        }
        return returnLevelAndRemainingPointsToNextLevelDouble;
    }
}
