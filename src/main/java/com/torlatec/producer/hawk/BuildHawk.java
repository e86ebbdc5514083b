/*
 * Signs one request with Hawk. getAuthorizationHeader parses the URL and builds the normalized
 * string from the timestamp, nonce, method, resource, host and port. It then takes the HMAC-SHA256
 * of that string under Config's key and formats the header value. Each call draws a fresh
 * 8-character nonce and the current second.
 */
package com.torlatec.producer.hawk;

import android.content.Context;
import android.util.Base64;

import com.torlatec.producer.common.Config;

import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the Hawk authorization header (no payload hash, no ext) for one request.
 */
public class BuildHawk {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getAuthorizationHeader(Context context, String method, String url) {
        HawkCredentials credentials = new HawkCredentials(Config.HAWK_ID, Config.HAWK_KEY);
        try {
            URL u = new URL(url);
            // The signed resource is the path plus "?query". A URL with path "/a" and query "b=1"
            // signs "/a?b=1"; without a query it signs just "/a".
            String resource = u.getPath() + (u.getQuery() != null ? "?" + u.getQuery() : "");
            // When the URL names no port, the scheme default is used, for example 443 for https.
            int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
            long ts = System.currentTimeMillis() / 1000;
            StringBuilder nonce = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                nonce.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
            }
            // Fields appear in the fixed Hawk order, each ending in a newline. The last two empty
            // lines stand for the hash and ext fields, so dropping them changes the mac.
            String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n"
                    + method.toUpperCase(Locale.ROOT) + "\n" + resource + "\n"
                    + u.getHost().toLowerCase(Locale.ROOT) + "\n" + port + "\n" + "\n" + "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(credentials.get_key().getBytes("UTF-8"), "HmacSHA256"));
            String sign = Base64.encodeToString(mac.doFinal(normalized.getBytes("UTF-8")), Base64.NO_WRAP);
            return "Hawk id=\"" + credentials.get_identifier() + "\", ts=\"" + ts + "\", nonce=\""
                    + nonce + "\", mac=\"" + sign + "\"";
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a missing HMAC provider, is rethrown
            // unchecked to the caller.
            throw new RuntimeException(e);
        }
    }
}
