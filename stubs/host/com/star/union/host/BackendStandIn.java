/*
 * Stand-in for the game's backend that ElvaTorApi talks to (the real one is the game's own server
 * and can't be had). A JDK HttpServer on this machine's loopback address, on a free port, serving
 * every path that ElvaTorApi calls. Each answer is computed from the request and the in-memory
 * state below, in the envelope the client parses: {"code","message","data"}, 20000 for success.
 * Every body must carry a signature made with one of the SDK's two test keys (RSAUtil), checked
 * here with their public halves; a body that does not verify gets ENCRYPT_ERROR.
 * The SDK is pointed at baseUrl() only through its own endpoint override
 * (ElvaTorSDK.setEndpointConfigFromJson / requestEndpointConfig). Other parts add their own paths
 * through server().createContext; the data collector's paths are CollectorStandIn's, the web
 * module's WebStandIn's.
 */
package com.star.union.host;

import com.star.union.network.ErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {
    /** X.509 public halves of RSAUtil's two test keys (RSA_KEY, then the one setCARsaKey picks). */
    private static final String[] PUBLIC_KEYS = {
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1VfoNTaFO3wk9PTnEJiiv+Y12EtSGI3boowaidr1ALvKKOi06P7vrxxCSkLXHLqZCEwsKLu2iEWBjLipCMWE+vFTHIMuRc32W6jJEa1Vl0PF1SIwIaIU+LltP+XMo2Y4y6yuv2lT8s+mctGsclrUBQKQ6M2vHeyRyLttHD+vKJoIbekjD+1QqrYfH0IYY+Naqqb/S47W13tPsHObtCuCx2VjUmhst8qqxJ7gjYagbfgaxqAJD3a4lqX4CpBI6+BRoLoxjFWXFo94hYfqzx1+YYMwEEaQVR8b9unPOHfVf6rzkVlyusDbrPRVFFlFZwisZ9APsUN9BmiUDpsFdrLXkQIDAQAB",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq9YzWkGwtIt9mkbjb8y2sqKGZ3CDkYPOxmopyw2AU+T3R0xtOlXU4LvhHmklwyPYdf3LgN87K6cA9nLKCdcya7WdoEpv13nN4xa2bXiJnZ7uGdDspbasWrPRcr/mNylhAC/Vyw0M8fH1X1FlTk+EnzinjoukaeKcledweE+O7aGcaDRawxPB9edBRSrAXqXeueerMZKCcGjOGk3xq4KXfh4dk0ls/Ba9UAs77XTb4p7ZZhk8WkvFdDmDGcK1ZQT2q1nEJviOxiHyZTqWZYlhQ08bimWnO51o4wYcoTVEOhZFUr5F5ecv608jgnr25dFQwXj770OOCehPRotu2QD89wIDAQAB"};
    /** The stand-in's own failure codes, for what ErrorCode has no code for. */
    public static final int NO_ACCOUNT = 40004;
    public static final int IDENTITY_TAKEN = 40009;
    public static final int NOT_BOUND = 40010;
    public static final int QR_NOT_WAITING = 40011;
    /** The key the login page encrypts its QR codes with: AESUtil's test key. */
    private static final String QR_KEY = "tu5hKy4eM7dynsW4";
    public static final int INVALID_GRANT = 40012;

    /** A failed request: the code and message of the envelope. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Answers one method of one path: the verified body in, the envelope's data out. */
    interface Answer {
        Object answer(JSONObject body, HttpExchange exchange) throws Exception;
    }

    private static class Account {
        long id;
        int gameId;
        int channel;
        /** identity_type -> the bind info as AccountInfo.bind_infos lists it */
        final Map<Integer, JSONObject> binds = new LinkedHashMap<>();
    }

    private static class Order {
        String orderId;
        JSONObject request;
        JSONObject product;
        long transDate;
        boolean consumed;
    }

    private final HttpServer server;
    private final CollectorStandIn collector;
    private final WebStandIn web;
    /** path -> method -> answer */
    private final Map<String, Map<String, Answer>> routes = new HashMap<>();
    /** The cp -> store product mapping, from products.txt beside this class. */
    private final List<JSONObject> products = new ArrayList<>();
    private final Map<Long, Account> accounts = new HashMap<>();
    /** device -> its guest account */
    private final Map<String, Long> guestAccounts = new HashMap<>();
    /** "identity_type:user id" and "identity_type:token" -> account */
    private final Map<String, Long> identities = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** device -> how often it asked for the DMA popup */
    private final Map<String, Integer> dmaAsks = new HashMap<>();
    /** scan number of a login QR code -> the account that authorised it, 0 while it waits */
    private final Map<String, Long> loginQrs = new HashMap<>();
    /** While set, every store verify is refused, as when the store has not confirmed the purchase yet. */
    private volatile boolean refusingVerify;
    /** While set, the DMA popup is not asked for, as for a device outside the regions that need it. */
    private volatile boolean noDmaPopup;
    private long nextAccountId = 100001;
    private int nextOrder = 1;

    private BackendStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collector = CollectorStandIn.register(server);
        web = WebStandIn.register(server);
        readProducts();
        route("/app/account", "POST", (b, e) -> guestAccount(b, false));
        route("/app/account", "DELETE", (b, e) -> deleteAccount(b));
        route("/app/account/cover", "POST", (b, e) -> guestAccount(b, true));
        route("/app/account/info", "POST", (b, e) -> accountInfo(account(b.optLong("account_id")), false));
        route("/app/account/channel", "POST", (b, e) -> channelLogin(b, true));
        route("/app/account/channel/account", "POST", (b, e) -> channelLogin(b, false));
        route("/app/bind", "POST", (b, e) -> bind(b));
        route("/app/bind", "PUT", (b, e) -> unbind(b));
        route("/app/account/mapping/login", "POST", (b, e) -> mappingLogin(b, false));
        route("/app/account/mapping/cover", "POST", (b, e) -> mappingLogin(b, true));
        route("/app/account/mapping/channel", "POST", (b, e) -> mappingChannel(b));
        route("/app/payment/product/cp", "POST", (b, e) -> productIds(b));
        route("/app/payment/inapp", "POST", (b, e) -> buildOrder(b));
        route("/app/payment/verify", "POST", (b, e) -> verify(b));
        route("/app/payment/catappult/verify", "POST", (b, e) -> verify(b));
        route("/app/payment/huawei/verify", "POST", (b, e) -> verify(b));
        route("/app/payment/huawei/consume", "POST", (b, e) -> consume(b));
        route("/sdk_manager/dma/popup", "POST", this::dmaPopup);
        route("/app/account/qr/authorize", "POST", (b, e) -> qrAuthorize(b));
    }

    public static BackendStandIn start() throws Exception {
        BackendStandIn standIn = new BackendStandIn();
        standIn.server.start();
        return standIn;
    }

    /** Such as http://127.0.0.1:PORT/, the base to give all three endpoint pools. */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public HttpServer server() {
        return server;
    }

    public CollectorStandIn collector() {
        return collector;
    }

    public void setRefusingVerify(boolean refusingVerify) {
        this.refusingVerify = refusingVerify;
    }

    public void setNoDmaPopup(boolean noDmaPopup) {
        this.noDmaPopup = noDmaPopup;
    }

    public WebStandIn web() {
        return web;
    }

    /** A new scan number, as a game's login page makes one for its QR code, waiting for an account. */
    public synchronized String newLoginScanNo() {
        String scanNo = "scan-" + (loginQrs.size() + 1) + "-" + System.nanoTime();
        loginQrs.put(scanNo, 0L);
        return scanNo;
    }

    /** The login QR code's text for a scan number: Base64 of a random IV and the AES/CBC encrypted number. */
    public static String loginQrText(String scanNo) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(QR_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(scanNo.getBytes(StandardCharsets.UTF_8));
        byte[] text = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, text, 0, 16);
        System.arraycopy(encrypted, 0, text, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(text);
    }

    /** The account that authorised the scan number, 0 while it waits, null for a number never made. */
    public synchronized Long qrAuthorisedAccount(String scanNo) {
        return loginQrs.get(scanNo);
    }

    public void stop() {
        server.stop(0);
    }

    /** One product a line: store_type cp_product_id product_id usd_price discount sale_type; # starts a comment. */
    private void readProducts() throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BackendStandIn.class.getResourceAsStream("products.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 6 && !f[0].startsWith("#")) {
                    products.add(new JSONObject().put("store_type", f[0]).put("cp_product_id", f[1]).put("product_id", f[2])
                            .put("usd_price", Double.parseDouble(f[3])).put("discount", Double.parseDouble(f[4]))
                            .put("sale_type", Integer.parseInt(f[5])));
                }
            }
        }
    }

    /** Serves a method of a path with an answer. Answers run one at a time. */
    private void route(String path, String method, Answer answer) {
        routes.computeIfAbsent(path, p -> {
            Map<String, Answer> methods = new HashMap<>();
            server.createContext(p, exchange -> handle(exchange, methods.get(exchange.getRequestMethod())));
            return methods;
        }).put(method, answer);
    }

    private void handle(HttpExchange exchange, Answer answer) throws IOException {
        if (answer == null) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JSONObject body = verifiedBody(exchange);
        try {
            if (body == null) {
                throw new Failure(ErrorCode.Server.ENCRYPT_ERROR.code, "signature does not verify");
            }
            Object data;
            synchronized (this) {
                data = answer.answer(body, exchange);
            }
            respond(exchange, ErrorCode.Server.SUCCESS.code, "ok", data);
        } catch (Failure failure) {
            respond(exchange, failure.code, failure.getMessage(), null);
        } catch (Exception e) {
            respond(exchange, 500, String.valueOf(e), null);
        }
    }

    /**
     * The request body, or null when it is no JSON object or its signature verifies with neither
     * test key. The signed text is rebuilt as RSAUtil.buildSign makes it: the keys but signature,
     * sorted; "ts$v", then every other "k$v" joined by "&", then the key at index seed as "k$v".
     */
    static JSONObject verifiedBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject body = new JSONObject(text);
            List<String> keys = new ArrayList<>();
            body.keys().forEachRemaining(keys::add);
            keys.remove("signature");
            Collections.sort(keys);
            int seed = body.optInt("seed", 0);
            String ts = "", seedPart = "";
            StringBuilder rest = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String pair = keys.get(i) + "$" + body.get(keys.get(i));
                if (keys.get(i).equals("ts")) {
                    ts = pair;
                }
                if (i == seed) {
                    seedPart = pair;
                } else if (!keys.get(i).equals("ts")) {
                    rest.append(rest.length() == 0 ? "" : "&").append(pair);
                }
            }
            byte[] signed = (ts + "&" + rest + "&" + seedPart).getBytes(StandardCharsets.UTF_8);
            byte[] signature = Base64.getMimeDecoder().decode(body.getString("signature"));
            for (String key : PUBLIC_KEYS) {
                Signature check = Signature.getInstance("SHA256withRSA");
                check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
                check.update(signed);
                if (check.verify(signature)) {
                    return body;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    static void respond(HttpExchange exchange, int code, String message, Object data) throws IOException {
        byte[] bytes;
        try {
            bytes = new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- accounts ----

    private Account newAccount(int gameId, int channel) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.gameId = gameId;
        account.channel = channel;
        accounts.put(account.id, account);
        return account;
    }

    private Account account(long id) throws Failure {
        Account account = accounts.get(id);
        if (account == null) {
            throw new Failure(NO_ACCOUNT, "account " + id + " not found");
        }
        return account;
    }

    /** The account as AccountInfo reads it. */
    private JSONObject accountInfo(Account account, boolean isNew) throws Exception {
        return new JSONObject().put("account_id", account.id).put("game_id", account.gameId).put("channel", account.channel)
                .put("bind_infos", new JSONArray(account.binds.values())).put("timestamp", System.currentTimeMillis() / 1000)
                .put("is_new_account", isNew);
    }

    /** POST app/account: the device's guest account, made on its first login; app/account/cover: always a new one. */
    private Object guestAccount(JSONObject b, boolean cover) throws Exception {
        Long id = guestAccounts.get(b.optString("device"));
        if (id != null && !cover) {
            return accountInfo(account(id), false);
        }
        Account account = newAccount(b.optInt("game_id"), b.optInt("channel"));
        guestAccounts.put(b.optString("device"), account.id);
        return accountInfo(account, true);
    }

    /** DELETE app/account: the account, its guest device and its identities are gone. */
    private Object deleteAccount(JSONObject b) throws Exception {
        Account account = account(b.optLong("account_id"));
        accounts.remove(account.id);
        guestAccounts.values().remove(account.id);
        identities.values().removeIf(id -> id == account.id);
        return null;
    }

    private static String key(int identityType, String credential) {
        return identityType + ":" + credential;
    }

    /**
     * The user id that a sign-in vouches for: user_id when the client sends one, else the one its
     * token was issued to. The sign-in stand-ins build tokens and Play Games auth codes as
     * "kind.user id"; a VK ID code (payload_token holds its PKCE verifier) is exchanged with
     * VkIdStandIn. A token of another form stands for itself.
     */
    private static String identityUser(JSONObject b) throws Failure {
        String token = b.optString("auth_token");
        if (!b.optString("user_id").isEmpty()) {
            return b.optString("user_id");
        }
        if (b.optString("payload_token").contains("code_verifier")) {
            return VkIdStandIn.exchange(b.optString("payload_token"));
        }
        return token.substring(token.indexOf('.') + 1);
    }

    private Long identityAccount(int type, String userIdOrToken) {
        return userIdOrToken.isEmpty() ? null : identities.get(key(type, userIdOrToken));
    }

    /** Records the identity on the account, to be found later by its user id or by its token; an account that held it loses it. */
    private void bindIdentity(Account account, int type, String userId, String token, JSONObject b) throws Exception {
        Long holder = identityAccount(type, userId);
        if (holder != null && holder != account.id && accounts.containsKey(holder)) {
            accounts.get(holder).binds.remove(type);
        }
        account.binds.put(type, new JSONObject().put("identity_type", type).put("identity_credential", userId)
                .put("channel", b.opt("channel")).put("name", b.opt("name")).put("email", b.opt("email"))
                .put("bind_time", System.currentTimeMillis() / 1000));
        for (String credential : new String[]{userId, token}) {
            if (!credential.isEmpty()) {
                identities.put(key(type, credential), account.id);
            }
        }
    }

    /**
     * POST app/account/channel: the account of a sign-in identity, made on its first login;
     * app/account/channel/account (verify): only an account that exists.
     */
    private Object channelLogin(JSONObject b, boolean create) throws Exception {
        int type = b.optInt("identity_type");
        String user = identityUser(b);
        Long id = identityAccount(type, user);
        if (id != null) {
            return accountInfo(account(id), false);
        }
        if (!create) {
            throw new Failure(NO_ACCOUNT, "no account for identity " + key(type, user));
        }
        Account account = newAccount(b.optInt("game_id"), b.optInt("channel"));
        bindIdentity(account, type, user, b.optString("auth_token"), b);
        return accountInfo(account, true);
    }

    /** POST app/bind: the identity joins the account, unless another account holds it. */
    private Object bind(JSONObject b) throws Exception {
        Account account = account(b.optLong("account_id"));
        int type = b.optInt("identity_type");
        String user = identityUser(b);
        Long holder = identityAccount(type, user);
        if (holder != null && holder != account.id) {
            throw new Failure(IDENTITY_TAKEN, "identity is bound to account " + holder);
        }
        bindIdentity(account, type, user, b.optString("auth_token"), b);
        return accountInfo(account, false);
    }

    /** PUT app/bind: the identity leaves the account; unbind_id names the user id that was unbound. */
    private Object unbind(JSONObject b) throws Exception {
        Account account = account(b.optLong("account_id"));
        int type = b.optInt("identity_type");
        String user = identityUser(b);
        Long holder = identityAccount(type, user);
        if (holder == null || holder != account.id) {
            throw new Failure(NOT_BOUND, "identity is not bound to account " + account.id);
        }
        account.binds.remove(type);
        identities.entrySet().removeIf(e -> e.getValue() == account.id && e.getKey().startsWith(type + ":"));
        return accountInfo(account, false).put("unbind_id", user);
    }

    /**
     * app/account/mapping/login: the account of a Play Games identity, or else the device's guest
     * account (made if need be), which the identity then joins; app/account/mapping/cover: a new
     * account for both.
     */
    private Object mappingLogin(JSONObject b, boolean cover) throws Exception {
        JSONObject params = new JSONObject(b.optString("account_params", "{}"));
        int type = b.optInt("identity_type");
        String userId = identityUser(b);
        Long id = identityAccount(type, userId);
        if (id != null && !cover) {
            return accountInfo(account(id), false);
        }
        Long guest = cover ? null : guestAccounts.get(params.optString("device"));
        Account account = guest != null ? account(guest) : newAccount(params.optInt("game_id"), params.optInt("channel"));
        guestAccounts.put(params.optString("device"), account.id);
        bindIdentity(account, type, userId, b.optString("auth_token"), b);
        return accountInfo(account, guest == null);
    }

    /**
     * app/account/mapping/channel: moves the Play Games identity (auth_token) to the account of
     * the sign-in identity whose token channel_params holds, made on its first use.
     */
    private Object mappingChannel(JSONObject b) throws Exception {
        JSONObject params = new JSONObject(b.optString("channel_params", "{}"));
        int type = params.optInt("identity_type");
        String user = identityUser(params);
        Long id = identityAccount(type, user);
        Account account = id != null ? account(id) : newAccount(params.optInt("game_id"), params.optInt("channel"));
        if (id == null) {
            bindIdentity(account, type, user, params.optString("auth_token"), params);
        }
        bindIdentity(account, b.optInt("identity_type"), identityUser(b), b.optString("auth_token"), b);
        return accountInfo(account, id == null);
    }

    // ---- products and orders ----

    /** app/payment/product/cp: the store's product ids for the game's product ids asked for. */
    private Object productIds(JSONObject b) throws Exception {
        JSONArray found = new JSONArray();
        for (String cpId : b.optString("cp_product_ids").split(",")) {
            for (JSONObject product : products) {
                if (product.optString("store_type").equals(b.optString("store_type")) && product.optString("cp_product_id").equals(cpId.trim())) {
                    found.put(product);
                }
            }
        }
        return new JSONObject().put("game_id", b.optInt("game_id")).put("store_type", b.optString("store_type")).put("product_ids", found);
    }

    /** app/payment/inapp: a new order of an account for one of the game's products. */
    private Object buildOrder(JSONObject b) throws Exception {
        Order order = new Order();
        order.request = b;
        long accountId = account(b.optLong("account_id")).id;
        for (JSONObject product : products) {
            if (product.optString("cp_product_id").equals(b.optString("cp_product_id"))) {
                order.product = product;
            }
        }
        if (order.product == null) {
            throw new Failure(ErrorCode.Server.BUILD_ORDER_FAILED.code, "unknown product " + b.optString("cp_product_id"));
        }
        order.orderId = String.valueOf(b.optInt("game_id")) + (1000000 + nextOrder++);
        orders.put(order.orderId, order);
        return new JSONObject().put("order_id", order.orderId).put("account_id", accountId).put("game_id", b.optInt("game_id"))
                .put("server_id", b.opt("server_id")).put("role_id", b.opt("role_id"));
    }

    /**
     * The order a verify body names by order_id, else by cp_order_id, else (a store purchase that
     * names neither) the device's oldest unverified order with that store product; null if none.
     */
    private Order findOrder(JSONObject b) {
        String orderId = b.optString("order_id"), cpOrderId = b.optString("cp_order_id");
        for (Order order : orders.values()) {
            boolean byDevice = orderId.isEmpty() && cpOrderId.isEmpty() && order.transDate == 0
                    && order.request.optString("device").equals(b.optString("device")) && storeProductIds(order).contains(b.optString("sku"));
            if (order.orderId.equals(orderId) || (orderId.isEmpty() && order.request.optString("cp_order_id").equals(cpOrderId)) || byDevice) {
                return order;
            }
        }
        return null;
    }

    /** Every store's product id of the order's product. */
    private List<String> storeProductIds(Order order) {
        List<String> ids = new ArrayList<>();
        for (JSONObject product : products) {
            if (product.optString("cp_product_id").equals(order.product.optString("cp_product_id"))) {
                ids.add(product.optString("product_id"));
            }
        }
        return ids;
    }

    /**
     * app/payment/verify, catappult/verify, huawei/verify: an order it made is verified, again
     * with the same answer when asked again; data is the VerifyResponse as a JSON string.
     */
    private Object verify(JSONObject b) throws Exception {
        if (refusingVerify) {
            throw new Failure(ErrorCode.Server.PAY_EXCEPTION.code, "the store has not confirmed the purchase");
        }
        Order order = findOrder(b);
        if (order == null) {
            throw new Failure(ErrorCode.Server.PAY_EXCEPTION.code, "unknown order " + b.optString("order_id") + b.optString("cp_order_id"));
        }
        if (order.transDate == 0) {
            order.transDate = System.currentTimeMillis() / 1000;
        }
        return new JSONObject().put("order_id", order.orderId).put("cp_order_id", order.request.optString("cp_order_id"))
                .put("cp_product_id", order.product.optString("cp_product_id"))
                .put("product_id", b.optString("sku").isEmpty() ? order.product.optString("product_id") : b.optString("sku"))
                .put("usd_price", order.product.optDouble("usd_price")).put("trans_date", String.valueOf(order.transDate))
                .put("sand_box", false).toString();
    }

    /** app/payment/huawei/consume: marks each verified order of the list consumed; data is how many were. */
    private Object consume(JSONObject b) {
        JSONArray list = b.optJSONArray("consume_data_list");
        int consumed = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            Order order = findOrder(list.optJSONObject(i));
            if (order != null && order.transDate != 0 && !order.consumed) {
                order.consumed = true;
                consumed++;
            }
        }
        return consumed;
    }

    /** app/account/qr/authorize: an account that exists authorises a scan number that waits. */
    private Object qrAuthorize(JSONObject b) throws Exception {
        Account account = account(b.optLong("game_account_id"));
        Long holder = loginQrs.get(b.optString("scan_no"));
        if (holder == null || holder != 0) {
            throw new Failure(QR_NOT_WAITING, "scan number " + b.optString("scan_no") + " is not waiting");
        }
        loginQrs.put(b.optString("scan_no"), account.id);
        return null;
    }

    /** sdk_manager/dma/popup: the caller's address; the popup is asked for on every request (the device caches the decision). */
    private Object dmaPopup(JSONObject b, HttpExchange exchange) throws Exception {
        int used = dmaAsks.merge(b.optString("device"), 1, Integer::sum) - 1;
        return new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress()).put("used", used)
                .put("country", "").put("country_code", "").put("popup", !noDmaPopup);
    }
}
