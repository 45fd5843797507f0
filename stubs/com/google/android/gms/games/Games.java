// Stand-in for Google Play Games' Games entry point (play-services-games is not served on Maven Central).
package com.google.android.gms.games;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Each getter throws IllegalArgumentException on a null account and otherwise returns a new
 * client, leaving the context unused.
 */
public final class Games {
    static final String TAG = "GamesStandIn";

    private static GoogleSignInAccount check(GoogleSignInAccount account) {
        if (account == null) throw new IllegalArgumentException("No signed-in account");
        return account;
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        check(account);
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        check(account);
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(check(account).getEmail());
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        check(account);
        return new GamesClient();
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        check(account);
        return new SnapshotsClient();
    }
}
