/*
 * Shared constants for the network package: environment names, base URLs for three services (SDK
 * gateway, open gateway, operation) per environment, and integer sign-in channel ids. The release,
 * beta and advance bases are single public strings. The formal bases are package-private arrays
 * that list more than one host per service.
 */
package com.star.union.network;

public class Constants {
    /**
     * The case of ENV_FORMAL differs from the other two names, so an exact string match has to use
     * it as written.
     */
    public  static final  String ENV_RELEASE = "Release";
    public  static final  String ENV_BETA = "Beta";
    public  static final  String ENV_FORMAL = "formal";

    public static final String VERSION_NAME = "1.0.0";

    public static  final String ADVANCE_SDK_GATEWAY_BASE = "";
    public static  final String ADVANCE_OPEN_GATEWAY_BASE = "https://app-test.open-gateway.game-one.example/";
    public static  final String ADVANCE_OPERATION_BASE = "";

    /**
     * RELEASE_OPEN_GATEWAY_BASE holds the same string as ADVANCE_OPEN_GATEWAY_BASE.
     */
    public static  final String RELEASE_SDK_GATEWAY_BASE = "https://app-test.sdk-gateway.game-one.example/";
    public static  final String RELEASE_OPEN_GATEWAY_BASE = "https://app-test.open-gateway.game-one.example/";
    public static  final String RELEASE_OPERATION_BASE = "https://app-test.platform.game-one.example/";

    /**
     * Beta bases use plain http with explicit ports, unlike the https release and formal bases.
     */
    public static  final String BETA_SDK_GATEWAY_BASE ="http://app-dev.sdk-gateway.game-one.example:53521/";
    public static  final String BETA_OPEN_GATEWAY_BASE = "http://app-dev.open-gateway.game-one.example:3520/";
    public static  final String BETA_OPERATION_BASE = "http://app-dev.platform.game-one.example:6110/";

    /**
     * Channel ids are not contiguous: the numbering jumps from 6 to 10 and from 12 to 14, so they
     * cannot serve as dense array indices.
     */
    public static final  int GUEST = 1;
    public static final int GOOGLE = 2;
    public static final int FACEBOOK = 3;
    public static final int PHONE = 4;
    public static final int LINE = 5;
    public static final int TWITTER = 6;
    public static final int EMAIL = 10;
    public static final int VK = 11;
    public static final int GPG = 12;
    public static final int HUAWEI = 14;


    /**
     * Each formal array holds a host on one domain followed by an alternate host on a second
     * domain, in that order.
     */
    static final String[] FORMAL_SDK_GATEWAY_BASES = {
        "https://app.sdk-gateway.game-one.example/",
        "https://app.sdk-gateway-clb.game-two.example/",
    };
    public static final String[] FORMAL_OPEN_GATEWAY_BASES = {
        "https://app.open-gateway.game-one.example/",
        "https://app.open-gateway-clb.game-two.example/",
    };
    static final String[] FORMAL_OPERATION_BASES = {
        "https://app.platform-server.game-one.example/",
        "https://app.platform-server-clb.game-two.example/",
    };
    /**
     * The CN variant holds only the first operation host, with no alternate entry.
     */
    static final String[] FORMAL_OPERATION_BASES_CN = {
        "https://app.platform-server.game-one.example/",

    };




}
