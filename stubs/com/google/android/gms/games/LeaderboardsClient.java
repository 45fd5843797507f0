// Stand-in for Google Play Games' LeaderboardsClient (play-services-games is not served on Maven Central).
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {}

    public void submitScore(String leaderboardId, long score) {
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
