/*
 * Stand-in for the data collector's server, the paths DataReporter calls: system/config (the event
 * rules, for the project's secret id), system/sync_time (its clock and the caller's IP) and
 * sdk/collector/event and /user, whose bodies it checks against the HMAC in XH-SIGN, decrypts
 * (AES/CFB with the IV in XH-AES-IV) and stores. The secrets are the test values of the app's
 * settings file, src/main/assets/client_config.json. Answers come in the envelope
 * {"code","message","data"}, 20000 = success; while refusing is set, reports are refused and not
 * stored.
 */
package com.star.union.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CollectorStandIn {
    /** The events the collector enables: the ones the SDK sends by itself. */
    private static final String[] RULE_EVENTS = {"st_app_install", "st_app_start", "st_app_end", "st_app_crash", "st_device_msg"};

    private final JsonObject settings;
    /** Every report stored, as posted: {"uid", "data"} with data parsed, plus "path". */
    private final List<JsonObject> reports = new ArrayList<>();
    /** The reports refused, in the same form. */
    private final List<JsonObject> refused = new ArrayList<>();
    private volatile boolean refusing;

    private CollectorStandIn() throws IOException {
        settings = JsonParser.parseString(Files.readString(Paths.get("src/main/assets/client_config.json"))).getAsJsonObject();
    }

    /** Registers the collector's paths on the server (the backend stand-in's). */
    public static CollectorStandIn register(HttpServer server) throws IOException {
        CollectorStandIn collector = new CollectorStandIn();
        server.createContext("/system/config", collector::config);
        server.createContext("/system/sync_time", collector::syncTime);
        server.createContext("/sdk/collector/event", collector::report);
        server.createContext("/sdk/collector/user", collector::report);
        return collector;
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JsonObject> refused() {
        return new ArrayList<>(refused);
    }

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    private String setting(String key) {
        return settings.get(key).getAsString();
    }

    private void config(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        if (!request.has("secret_id") || !setting("aes_id").equals(request.get("secret_id").getAsString())) {
            answer(exchange, 40100, "unknown secret_id", null);
            return;
        }
        JsonArray rules = new JsonArray();
        for (String event : RULE_EVENTS) {
            JsonObject rule = new JsonObject();
            rule.addProperty("event", event);
            rule.addProperty("status", true);
            rule.addProperty("interval", 1);
            rule.addProperty("collection_limit", 1000);
            rules.add(rule);
        }
        JsonObject data = new JsonObject();
        data.add("rules", rules);
        answer(exchange, 20000, "success", data);
    }

    private void syncTime(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 20000);
        answer.addProperty("milli", System.currentTimeMillis());
        JsonObject ipInfo = new JsonObject();
        ipInfo.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        answer.add("ip_info", ipInfo);
        send(exchange, answer);
    }

    private void report(HttpExchange exchange) throws IOException {
        String encrypted = body(exchange);
        String sign = exchange.getRequestHeaders().getFirst("XH-SIGN");
        String iv = exchange.getRequestHeaders().getFirst("XH-AES-IV");
        JsonArray list;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(setting("aes_key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(encrypted.getBytes(StandardCharsets.UTF_8));
            if (sign == null || !MessageDigest.isEqual(expected, Base64.getDecoder().decode(sign))) {
                answer(exchange, 40001, "bad signature", null);
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(setting("aes_secret")), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(iv)));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
            list = JsonParser.parseString(plain).getAsJsonArray();
        } catch (Exception e) {
            answer(exchange, 40002, "cannot read the report: " + e, null);
            return;
        }
        boolean refuse = refusing;
        synchronized (this) {
            for (JsonElement item : list) {
                JsonObject report = item.getAsJsonObject().deepCopy();
                report.add("data", JsonParser.parseString(report.get("data").getAsString()));
                report.addProperty("path", exchange.getRequestURI().getPath());
                (refuse ? refused : reports).add(report);
            }
        }
        if (refuse) {
            answer(exchange, 50000, "refused", null);
        } else {
            answer(exchange, 20000, "success", null);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        send(exchange, answer);
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
