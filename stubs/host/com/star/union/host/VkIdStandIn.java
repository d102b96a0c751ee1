/*
 * Stand-in for VK ID (id.vk.com), whose authorize page ThirdNewVK opens in the browser. The page
 * signs in the one local test user (the setting standin.user; VK ids are numbers: its hash, as
 * the VK SDK stand-in gives them) and redirects to the app with a one-time code. The backend
 * stand-in exchanges that code for the user's id, checking the PKCE verifier against the challenge
 * and the client id the page was given. Whoever plays the browser (a test, the console) hands the
 * page's URL to authorize and delivers the redirect it returns to the activity.
 */
package com.star.union.host;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class VkIdStandIn {
    /** code -> {user id, code challenge, client id}, until exchanged */
    private static final Map<String, String[]> codes = new HashMap<>();

    private VkIdStandIn() {
    }

    /** The authorize page: the redirect URL, with the code, the state and a device id, for an authorize URL. */
    public static synchronized String authorize(String authorizeUrl) {
        Map<String, String> query = new HashMap<>();
        for (String pair : authorizeUrl.substring(authorizeUrl.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String userId = String.valueOf(System.getProperty("standin.user", "test-user").hashCode() & Integer.MAX_VALUE);
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{userId, query.get("code_challenge"), query.get("client_id")});
        String redirect = query.get("redirect_uri");
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + query.get("state")
                + "&device_id=" + UUID.randomUUID();
    }

    /** The user id a code was issued to, for the exchange JSON ThirdNewVK builds; a code is good once. */
    static synchronized String exchange(String payload) throws BackendStandIn.Failure {
        try {
            JSONObject request = new JSONObject(payload);
            String[] grant = codes.remove(request.optString("code"));
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(request.optString("code_verifier").getBytes(StandardCharsets.US_ASCII));
            if (grant != null && grant[1].equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash))
                    && grant[2].equals(request.optString("client_id"))) {
                return grant[0];
            }
        } catch (Exception e) {
            throw new BackendStandIn.Failure(BackendStandIn.INVALID_GRANT, "bad VK ID exchange: " + e);
        }
        throw new BackendStandIn.Failure(BackendStandIn.INVALID_GRANT, "VK ID code, verifier or client id does not match");
    }
}
