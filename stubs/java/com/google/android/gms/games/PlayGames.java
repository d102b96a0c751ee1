/*
 * Stand-in for Play Games Services v2. The one local test player, whose id is the setting
 * standin.user, is signed in automatically as Play Games does at start; an empty id means no
 * player is signed in.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    /** The signed-in player's id, "" when none. */
    static String playerId() {
        return System.getProperty("standin.user", "test-user");
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
