/*
 * Creates a PubNub client from the production publish, subscribe and secret keys held as constants
 * here.
 */
package com.peldebex.receiver;

import com.pubnub.api.Pubnub;

public class PubNubHelper {
    private static final String publicKey_production = "YOUR_PUBNUB_PUBLISH_KEY_PRODUCTION";
    private static final String subscribeKey_production = "YOUR_PUBNUB_SUBSCRIBE_KEY_PRODUCTION";
    private static final String secretKey_production = "YOUR_PUBNUB_SECRET_KEY_PRODUCTION";

    private static final String publicKey_staging = "YOUR_PUBNUB_PUBLISH_KEY_STAGING";
    private static final String subscribeKey_staging = "YOUR_PUBNUB_SUBSCRIBE_KEY_STAGING";
    private static final String secretKey_staging = "YOUR_PUBNUB_SECRET_KEY_STAGING";

    public static Pubnub initialisePubNub() {
        // Each call builds a new client, so a caller that wants one connection must keep the
        // returned instance.
        return new Pubnub(publicKey_production, subscribeKey_production, secretKey_production, false);
    }
}
