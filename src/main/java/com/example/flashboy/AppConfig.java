/*
 * Holds build and service constants as static final literals: a debug flag, version, id and build
 * strings, a schema number, a server host with four endpoint paths, site texts, a folder name and
 * ten digit strings. As compile-time constants they are inlined into the classes that read them,
 * which must be recompiled after a change.
 */
package com.example.flashboy;

public final class AppConfig {
    public final static boolean debugEnabled = false;

    public final static String versionName = "1.0.8";

    public final static String applicationId = "com.flashVPN.android";

    public final static String buildType = "release";

    public final static String buildDate = "2024-05-01 15:11:23";

    public final static int schemaVersion = 9;

    /**
     * The host ends without a slash and each endpoint path below begins with one, so host plus
     * path gives a URL with a single separating slash.
     */
    public final static String serverHost = "https://server.example";

    public final static String firstEndpointPath = "/Y/PxPmrtIv/tk";
    public final static String secondEndpointPath = "/ajr8R/iaVmrtIv";
    public final static String thirdEndpointPath = "/FPJ/5/vXwmrtIv/79k9";
    public final static String fourthEndpointPath = "/m/f/c/UBjmrtIv";

    public final static String privacyPolicyUrl = "https://www.app-site.example/privacy";

    public final static String websiteLabel = "Website: app-site.example";

    public final static String configFolder = "config";

    public final static String firstCode = "2";
    public final static String secondCode = "7";
    public final static String thirdCode = "4";
    public final static String fourthCode = "5";
    public final static String fifthCode = "1";
    public final static String sixthCode = "5";
    public final static String seventhCode = "3";
    public final static String eighthCode = "5";
    public final static String ninthCode = "6";
    public final static String tenthCode = "4";
}
