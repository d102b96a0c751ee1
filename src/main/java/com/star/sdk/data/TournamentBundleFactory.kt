package com.star.sdk.data

import android.os.Bundle

object TournamentBundleFactory {
    fun buildBundle(appID: String, tournamentId: String?, payload: String?): Bundle {
        val tournamentBundle = Bundle()
        tournamentBundle.putString("deeplink", "INSTANT_TOURNAMENT")
        tournamentBundle.putString("app_id", appID)
        // A null tournament id or payload leaves its key out of the bundle entirely.
        tournamentId?.let {
            tournamentBundle.putString("tournament_id", it)
        }
        payload?.let {
            tournamentBundle.putString("payload", it)
        }
        return tournamentBundle
    }
}
