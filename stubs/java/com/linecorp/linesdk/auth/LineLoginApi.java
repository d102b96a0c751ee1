/*
 * Stand-in for the LINE SDK's login API. The LINE login screen signs in the one local test user,
 * whose id is the setting standin.user, with an access token built from that id (and an ID token
 * when the openid scope was asked for). The SDK reads the screen's answer from its data alone, so
 * the stand-in reads the outcome from its own state: with no test user (the setting empty) the user
 * backs out, a cancel; a result with no login in progress is an error.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

public final class LineLoginApi {
    /** The parameters of the login screen last opened and not yet answered. */
    private static LineAuthenticationParams pending;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        pending = params;
        return new Intent("com.linecorp.linesdk.LOGIN").setPackage("jp.naver.line.android").putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        LineAuthenticationParams params = pending;
        pending = null;
        if (params == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null, new LineApiError("no login in progress"));
        }
        String userId = System.getProperty("standin.user", "test-user");
        if (userId.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null, new LineApiError("cancelled by the user"));
        }
        LineIdToken idToken = params.scopes.contains(Scope.OPENID_CONNECT) ? new LineIdToken() : null;
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken("line-access." + userId)),
                new LineProfile(userId), idToken, null);
    }
}
