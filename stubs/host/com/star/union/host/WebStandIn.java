/*
 * The web module's part of the game-backend stand-in: the open-gateway paths that WebApiClient
 * calls (sdk_manager/common/conf/value, sdk_manager/sdk_activity/submit,
 * sdk_manager/device_level/match) and the marketing page the config value names. A request must
 * carry a "Sign" that the private half of the web test key opens to the SHA-256 of its signed
 * headers and body, as PublicKeyHolder makes it. Answers use the envelope {"code","message","data"},
 * 20000 = success, computed from the request.
 */
package com.star.union.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Cipher;

public final class WebStandIn {
    /** Test key: the private half of sign_pub_key in assets/client_config.json. A game's server holds its own. */
    private static final String WEB_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCfMVt8lWpKpg5TbPCyFRHuPGvEjk0A7tDXAF7qcZqwYqck"
            + "frUXs1hr0Ro3aV7JcRtaqrnGSPg1zIxOwAghguYEfK0vU7rPoo4o54kgwa4BWUDQAnLW+SVJ+7wTmIJbGuoUhHtaIQ+sQScn"
            + "H9rI0xeqf0e0af1qEqeIXqNM48obGvfo5SivDmsJkOZgz0q0FgN0pNZXXC6V9rdsFwGZtptAWsnSM9z8AjzoVo8lsZe7XFEP"
            + "Xb/Cu+DnaqPYFTBSV1z/UkryV0KaNvzjqsNztdy2LIff/0qAQUG0i5IZDJLPmJWm/SNvP79Y0k5Q/n1B9XkRnnW55OAR1HrH"
            + "Wcvy1cyhAgMBAAECggEAPPMk1/pNC++wJHjdXxF6IAC6MjNZgDXvd6IItTJxy366B9sLctuTyxPwOa76P54ynvAm2KgvgEmk"
            + "nrIfatU3RBiIJkqkh8LxMvATLJt7B8Eoc3u8hFo30K+1PrtxjXgsj1Z58/QckBMR7oTfu2w272x0A7tg7y/dPPUfCN1eECoU"
            + "iMlqLsFTFk+i4UxT/yxwarFe/UQMMPkdR1NN4WrDpfKeSlqCAM9w9kjP7chGdaC2k+G/OO3YkNczioBRA6JMBKpv6hWotpR9"
            + "pJhia8k3eaDUGS20NgrbdgbD38rCXd/pwZdrY0sltyJjQG2HukE9GmBcl2vaoBdQw1Xnwp5eUQKBgQDOkB7Prz/55+FAK1TQ"
            + "6SFDiYPRLFH4VOJiHTzkfl/97ShXH/TSEroM9T/yXy0KK8tX5v/S+4dpnv5RRWvFSgMg+r8vuD7LwkiUsOd+Axy4cmO+n7gO"
            + "KeckuKOefolNvust1zhF+bhccK8i4xumhzT9vNk9OnOA33fxLoJa3wGe+wKBgQDFSuueFqo5jWVx4ZTd0p+0yUeHCfP0qZR+"
            + "cJiFH6hYgyqRvh0gQwIO1c9BFxMEgIQTRRf8a/vt2UzlJPdpHW9LftDYf1/kyF7V9zNYVUJjNI8lImMYOSRFDNw4QqnFsPR/"
            + "/xitrxXsvTRThD3sumphLQwooAEqL3G1hayup3UAEwKBgBBmKrwMSsT5Xs2sYwBu8cAd48Qwg5V2j76AWbw+ODq9oE1CcTpY"
            + "WEL9GYWRfs7m6S7iXP8QDxEYmVI0c7jnBlaQ8arFMt8UXpTHcqlzb81I75hLr94X/4zPx9WmcBonBR7Pjl0n1TYpkA3x/9j5"
            + "tQBMBOcyg8cAdtJEAf9a4xMPAoGBAK5MmUqKRYsg8y2gGK+8g6HpbQrNbTyKkQj/mo+Jv2WrQ/GMXxkAehH3LOoZY5DHpWeM"
            + "1DsKf4DLSJbsiLPR8GBnQkTyixqJNtebVD5G3KbeaVRqQ9fDq9phGTGPG4Pu6KMoEHppQ1pqcY8TNs4shw0hCivd6AmH7tJq"
            + "rXuDr+cHAoGAfLKeHVDhnhgcvcn88OPyOQI8xCwH+Gr2DDSHtRDJ0Vxyb4d20hmqy1tyE8nxRmsA7Xe3ZHCHb5MwykOGe2Zp"
            + "+8mexnFNb5sB40VaarBSLaxAHWW219MkwdK/p0x/49FJM392PTwP1YD7pYvUiezgRCvusEmqqnxNpUD0oLfVuDc=";
    /** The headers CommonRequestInterceptor adds before signing, sorted by name as the client signs them. */
    private static final String[] SIGNED_HEADERS = {"Key", "Request-Id", "Sign-Version", "Xh-Os", "Xh-Sdk-Version", "Xh-Source"};
    private static final int BAD_SIGN = 3;
    private static final int UNKNOWN = 40400;

    private final String baseUrl;
    /** The submit_data of each activity submit received, in order. */
    public final List<JsonObject> submissions = new CopyOnWriteArrayList<>();

    private WebStandIn(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Serves the web paths on the server, whose base URL is http://host:port/. */
    public static WebStandIn register(HttpServer server) {
        WebStandIn web = new WebStandIn("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        server.createContext("/sdk_manager/common/conf/value", ex -> web.answer(ex, web::confValue));
        server.createContext("/sdk_manager/sdk_activity/submit", ex -> web.answer(ex, web::submit));
        server.createContext("/sdk_manager/device_level/match", ex -> web.answer(ex, WebStandIn::deviceLevel));
        server.createContext("/web/marketing", ex -> send(ex, "text/html", "<html><head><title>Marketing</title></head><body>Marketing</body></html>"));
        return web;
    }

    private JsonObject confValue(JsonObject body) {
        if (!"sdk_webview_marketing_url".equals(string(body, "module_code"))) {
            return envelope(UNKNOWN, "unknown module_code", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("value", baseUrl + "web/marketing");
        return envelope(20000, "success", data);
    }

    private JsonObject submit(JsonObject body) {
        if (!body.has("submit_data") || !body.get("submit_data").isJsonObject()) {
            return envelope(UNKNOWN, "no submit_data", null);
        }
        submissions.add(body.getAsJsonObject("submit_data"));
        return envelope(20000, "success", null);
    }

    /** high: 8 cores and 6 GB or more; medium: 3 GB or more; low otherwise. */
    private static JsonObject deviceLevel(JsonObject body) {
        if (!body.has("ram_mb") || !body.has("cpu_cores")) {
            return envelope(UNKNOWN, "no device facts", null);
        }
        long ram = body.get("ram_mb").getAsLong();
        int cores = body.get("cpu_cores").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("level_code", ram >= 6144 && cores >= 8 ? "high" : ram >= 3072 ? "medium" : "low");
        return envelope(20000, "success", data);
    }

    private void answer(HttpExchange ex, Function<JsonObject, JsonObject> handler) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        if (!signed(ex, body)) {
            answer = envelope(BAD_SIGN, "bad sign", null);
        } else {
            answer = handler.apply(JsonParser.parseString(body).getAsJsonObject());
        }
        send(ex, "application/json", answer.toString());
    }

    private static boolean signed(HttpExchange ex, String body) {
        String sign = ex.getRequestHeaders().getFirst("Sign");
        if (sign == null) return false;
        StringBuilder text = new StringBuilder();
        for (String name : SIGNED_HEADERS) {
            text.append(name).append('=').append(ex.getRequestHeaders().getFirst(name)).append('&');
        }
        text.append(body);
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(WEB_PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return Arrays.equals(digest, cipher.doFinal(Base64.getDecoder().decode(sign)));
        } catch (Exception e) {
            return false;
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static JsonObject envelope(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
