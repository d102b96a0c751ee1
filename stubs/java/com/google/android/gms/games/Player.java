/*
 * Stand-in for Play Games' Player: the id and the name shown for it.
 */
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return "Player " + playerId;
    }
}
