/*
 * Stand-in for Play Games' sign-in client: whether the player is signed in, and a server auth
 * code, built from the player id, for the game's backend to exchange.
 */
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(!PlayGames.playerId().isEmpty()));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (TextUtils.isEmpty(serverClientId) || PlayGames.playerId().isEmpty()) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED or no server client id"));
        }
        return Tasks.forResult("pgs-code." + PlayGames.playerId());
    }
}
