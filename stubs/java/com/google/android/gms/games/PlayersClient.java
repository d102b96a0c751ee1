/*
 * Stand-in for Play Games' players client: the signed-in player.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        // This stub reads the player from the standin.user property, not from Play Games.
        String id = PlayGames.playerId();
        return id.isEmpty() ? Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED")) : Tasks.forResult(new Player(id));
    }
}
