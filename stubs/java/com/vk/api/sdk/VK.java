/*
 * Stand-in for the VK SDK (2.x) entry. The VK login screen signs in the one local test user,
 * whose id is the setting standin.user (VK ids are numbers: its hash), with an access token built
 * from that id; a screen closed with RESULT_CANCELED is a cancel (error code 1).
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class VK {
    /** The request code of the VK login screen. */
    private static final int AUTH_REQUEST_CODE = 282;

    private VK() {
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        List<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name().toLowerCase());
        }
        activity.startActivityForResult(new Intent("com.vk.auth.LOGIN").putExtra("scope", String.join(",", names)), AUTH_REQUEST_CODE);
    }

    /** False for a result that the VK login screen did not give. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            int userId = System.getProperty("standin.user", "test-user").hashCode() & Integer.MAX_VALUE;
            callback.onLogin(new VKAccessToken("vk-access." + userId, userId, userId + "@example.com"));
        } else {
            callback.onLoginFailed(resultCode == Activity.RESULT_CANCELED ? VKAuthCallback.AUTH_CANCELED : 2);
        }
        return true;
    }
}
