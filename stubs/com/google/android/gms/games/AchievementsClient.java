// Stand-in for Google Play Games' AchievementsClient (play-services-games is not served on Maven Central).
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {}

    public void unlock(String id) {
        Log.i(Games.TAG, "unlock " + id);
    }

    public void increment(String id, int numSteps) {
        Log.i(Games.TAG, "increment " + id + " " + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
