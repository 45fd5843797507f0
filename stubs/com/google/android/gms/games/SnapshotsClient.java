// Stand-in for Google Play Games' SnapshotsClient (play-services-games is not served on Maven Central).
package com.google.android.gms.games;

public class SnapshotsClient {
    SnapshotsClient() {}
}
