// Stand-in for Google Play Games' PlayersClient (play-services-games is not served on Maven Central).
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final String name;

    PlayersClient(String name) {
        this.name = name;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(name));
    }

    public Task<Intent> getCompareProfileIntent(Player player) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_PROFILE"));
    }
}
