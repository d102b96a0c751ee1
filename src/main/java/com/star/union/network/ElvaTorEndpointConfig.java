/*
 * Holds three sets of base URLs (operation, open gateway and SDK gateway), either parsed from JSON
 * or set directly through Builder. The Builder collects raw strings per category. build()
 * normalizes every list and requires all three to be non-empty. buildPartial() turns unset or
 * emptied categories into null and returns null when none remain. fromJson and fromThreeJsonParams
 * both finish with buildPartial, so a null result means no override was supplied.
 */
package com.star.union.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ElvaTorEndpointConfig {

    /**
     * Each array is either null (only possible from buildPartial) or non-empty with every entry
     * trimmed and ending in '/'. The getters return these arrays directly.
     */
    private final String[] operationBaseUrls;
    private final String[] openGatewayBaseUrls;
    private final String[] sdkGatewayBaseUrls;

    private ElvaTorEndpointConfig(
        String[] operationBaseUrls,
        String[] openGatewayBaseUrls,
        String[] sdkGatewayBaseUrls) {
        this.operationBaseUrls = operationBaseUrls;
        this.openGatewayBaseUrls = openGatewayBaseUrls;
        this.sdkGatewayBaseUrls = sdkGatewayBaseUrls;
    }

    /**
     * A category list stays null until one of its setters runs, and buildPartial reads that null
     * as "never supplied".
     */
    public static final class Builder {

        private List<String> operation;
        private List<String> openGateway;
        private List<String> sdkGateway;

        /**
         * Varargs setters append every element as given, including blank ones, which are dropped
         * only later when normalizeBaseUrl returns null for them. Repeated calls append rather
         * than replace.
         */
        public Builder operationBaseUrls(String... urls) {
            if (operation == null) {
                operation = new ArrayList<>();
            }
            Collections.addAll(operation, urls);
            return this;
        }

        public Builder openGatewayBaseUrls(String... urls) {
            if (openGateway == null) {
                openGateway = new ArrayList<>();
            }
            Collections.addAll(openGateway, urls);
            return this;
        }

        public Builder sdkGatewayBaseUrls(String... urls) {
            if (sdkGateway == null) {
                sdkGateway = new ArrayList<>();
            }
            Collections.addAll(sdkGateway, urls);
            return this;
        }

        /**
         * List setters ignore a null list and skip empty entries up front. A non-null empty list
         * still creates the category list, which buildPartial then reduces to null.
         */
        public Builder operationBaseUrls(List<String> urls) {
            if (urls != null) {
                if (operation == null) {
                    operation = new ArrayList<>();
                }
                for (String s : urls) {
                    if (!TextUtils.isEmpty(s)) {
                        operation.add(s);
                    }
                }
            }
            return this;
        }

        public Builder openGatewayBaseUrls(List<String> urls) {
            if (urls != null) {
                if (openGateway == null) {
                    openGateway = new ArrayList<>();
                }
                for (String s : urls) {
                    if (!TextUtils.isEmpty(s)) {
                        openGateway.add(s);
                    }
                }
            }
            return this;
        }

        public Builder sdkGatewayBaseUrls(List<String> urls) {
            if (urls != null) {
                if (sdkGateway == null) {
                    sdkGateway = new ArrayList<>();
                }
                for (String s : urls) {
                    if (!TextUtils.isEmpty(s)) {
                        sdkGateway.add(s);
                    }
                }
            }
            return this;
        }

        /**
         * Every category is required: with require=true, normalization throws
         * IllegalArgumentException for a missing, empty or all-blank list. For example, a builder
         * given only operation URLs fails on the open gateway list.
         */
        public ElvaTorEndpointConfig build() {
            String[] o = normalizeUrlArray(operation, true);
            String[] go = normalizeUrlArray(openGateway, true);
            String[] sgw = normalizeUrlArray(sdkGateway, true);
            return new ElvaTorEndpointConfig(o, go, sgw);
        }

        /**
         * Normalizes with require=false, so a category that is unset or all blank comes back as
         * null instead of throwing.
         */
        public ElvaTorEndpointConfig buildPartial() {
            String[] o = operation == null ? null : normalizeUrlArray(operation, false);
            String[] go = openGateway == null ? null : normalizeUrlArray(openGateway, false);
            String[] sgw = sdkGateway == null ? null : normalizeUrlArray(sdkGateway, false);
            // When no category has a URL, the result is null rather than a config whose
            // hasAnyOverride would be false.
            if ((o == null || o.length == 0)
                && (go == null || go.length == 0)
                && (sgw == null || sgw.length == 0)) {
                return null;
            }

            return new ElvaTorEndpointConfig(
                    o != null && o.length > 0 ? o : null,
                    go != null && go.length > 0 ? go : null,
                    sgw != null && sgw.length > 0 ? sgw : null);
        }
    }

    public String[] getOperationBaseUrls() {
        return operationBaseUrls;
    }

    public String[] getOpenGatewayBaseUrls() {
        return openGatewayBaseUrls;
    }

    public String[] getSdkGatewayBaseUrls() {
        return sdkGatewayBaseUrls;
    }

    /**
     * Parses three separate parameters (operation, open gateway, SDK gateway) into a partial
     * {@link ElvaTorEndpointConfig}; returns null when none of them yields a URL.
     */
    public static ElvaTorEndpointConfig fromThreeJsonParams(String operationJson, String openGatewayJson, String sdkGatewayJson)
            throws JSONException {
        // Each parameter is parsed on its own and a blank one contributes nothing. A value
        // starting with '[' that is not a valid JSON array throws JSONException before any config
        // is built.
        Builder b = new Builder();
        List<String> o = parseUrlListJsonParam(operationJson);
        if (o != null) {
            b.operationBaseUrls(o);
        }
        List<String> og = parseUrlListJsonParam(openGatewayJson);
        if (og != null) {
            b.openGatewayBaseUrls(og);
        }
        // Only the third parameter may also be a JSON object. For example,
        // {"remote":["a"],"platform":["a","b"]} yields [a, b], because duplicates are merged in
        // first-seen order.
        List<String> sgw = parseSdkGatewayThirdParam(sdkGatewayJson);
        if (sgw != null) {
            b.sdkGatewayBaseUrls(sgw);
        }
        return b.buildPartial();
    }

    /**
     * Any config from build() answers true, and so does any non-null config from buildPartial().
     */
    public boolean hasAnyOverride() {
        return (operationBaseUrls != null && operationBaseUrls.length > 0)
            || (openGatewayBaseUrls != null && openGatewayBaseUrls.length > 0)
            || (sdkGatewayBaseUrls != null && sdkGatewayBaseUrls.length > 0);
    }

    /**
     * @param sdkParams JSON object with {@code operation} / {@code openGateway} / {@code sdkGateway}
     *                  (or {@code remoteSdkGateway} / {@code platformSdkGateway}) URL arrays
     */
    public static ElvaTorEndpointConfig fromJson(String sdkParams) throws JSONException {
        // Blank input returns null without parsing. Input that is not a JSON object, or a listed
        // key whose value is not an array, throws JSONException.
        if (TextUtils.isEmpty(sdkParams)) {
            return null;
        }
        String trim = sdkParams.trim();
        JSONObject root = new JSONObject(trim);
        Builder b = new Builder();
        if (root.has("operation")) {
            b.operationBaseUrls(jsonArrayToList(root.getJSONArray("operation")));
        }
        if (root.has("openGateway")) {
            b.openGatewayBaseUrls(jsonArrayToList(root.getJSONArray("openGateway")));
        }
        // sdkGateway takes precedence: the remoteSdkGateway and platformSdkGateway keys are read
        // only when it is absent. Both are then appended, remote first, with duplicates kept,
        // unlike the merging done for the third parameter of fromThreeJsonParams.
        if (root.has("sdkGateway")) {
            b.sdkGatewayBaseUrls(jsonArrayToList(root.getJSONArray("sdkGateway")));
        } else {
            if (root.has("remoteSdkGateway")) {
                b.sdkGatewayBaseUrls(jsonArrayToList(root.getJSONArray("remoteSdkGateway")));
            }
            if (root.has("platformSdkGateway")) {
                b.sdkGatewayBaseUrls(jsonArrayToList(root.getJSONArray("platformSdkGateway")));
            }
        }
        return b.buildPartial();
    }

    /** Parses one param as a JSON string array or a single base URL. */
    private static List<String> parseUrlListJsonParam(String json) throws JSONException {
        // A trimmed value starting with '[' is parsed as a JSON array. Anything else, even text
        // starting with '{', becomes a one-element list, so " abc " becomes [abc].
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        String t = json.trim();
        if (t.startsWith("[")) {
            return jsonArrayToList(new JSONArray(t));
        }
        return Collections.singletonList(t);
    }

    /**
     * Parses the third param: JSON object with {@code remote} / {@code platform} / {@code sdkGateway} arrays,
     * or a JSON array, or a single URL string.
     */
    private static List<String> parseSdkGatewayThirdParam(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        String t = json.trim();
        // The three keys are read in the order remote, platform, sdkGateway into a LinkedHashSet.
        // The first occurrence of each trimmed URL keeps its place and later duplicates are
        // dropped.
        if (t.startsWith("{")) {
            JSONObject o = new JSONObject(t);
            Set<String> seen = new LinkedHashSet<>();
            appendSdkGatewayKeys(o, "remote", seen);
            appendSdkGatewayKeys(o, "platform", seen);
            appendSdkGatewayKeys(o, "sdkGateway", seen);
            // An object with none of the keys, or only blank entries under them, yields null, the
            // same as blank input.
            if (seen.isEmpty()) {
                return null;
            }
            return new ArrayList<>(seen);
        }
        // Passes the untrimmed input on; parseUrlListJsonParam trims it again itself.
        return parseUrlListJsonParam(json);
    }

    /**
     * A missing key is skipped. A present key whose value is not a JSON array throws
     * JSONException. Entries are trimmed here, whereas other paths leave trimming to
     * normalizeBaseUrl.
     */
    private static void appendSdkGatewayKeys(JSONObject root, String key, Set<String> out) throws JSONException {
        if (!root.has(key)) {
            return;
        }
        for (String s : jsonArrayToList(root.getJSONArray(key))) {
            if (!TextUtils.isEmpty(s)) {
                out.add(s.trim());
            }
        }
    }

    /**
     * Entries that come back null or empty from optString are skipped, so the list can be shorter
     * than the array.
     */
    private static List<String> jsonArrayToList(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            String item = a.optString(i, null);
            if (!TextUtils.isEmpty(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * require chooses between throwing IllegalArgumentException and returning null. The check runs
     * twice, before and after normalizing, so a list holding only blank strings passes the first
     * check but fails the second.
     */
    private static String[] toNormalizedArray(List<String> raw, boolean require) {
        if (raw == null || raw.isEmpty()) {
            if (require) {
                throw new IllegalArgumentException("endpoint url list must not be empty");
            }
            return null;
        }
        List<String> out = new ArrayList<>();
        for (String u : raw) {
            String n = normalizeBaseUrl(u);
            if (n != null) {
                out.add(n);
            }
        }
        if (out.isEmpty()) {
            if (require) {
                throw new IllegalArgumentException("no valid urls after normalize");
            }
            return null;
        }
        return out.toArray(new String[0]);
    }

    static String[] normalizeUrlArray(List<String> raw, boolean require) {
        return toNormalizedArray(raw, require);
    }

    /** Trims the URL and ensures a trailing slash; returns null for null or blank input. */
    static String normalizeBaseUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.isEmpty()) {
            return null;
        }
        // At most one slash is appended, so "abc" becomes "abc/" while "abc/" is kept as is.
        // Nothing checks that the string is actually a URL.
        if (!u.endsWith("/")) {
            u = u + "/";
        }
        return u;
    }
}
