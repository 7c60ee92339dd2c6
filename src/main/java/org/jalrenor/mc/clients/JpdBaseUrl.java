/*
 * Checks a JPD base URL text once, in create, and keeps it verbatim with its legacy flag. The
 * constructor is private, so every instance has passed the checks below.
 */
package org.jalrenor.mc.clients;

import java.net.URI;
import java.net.URISyntaxException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A JPD's base URL, as stored, with the JPD's legacy flag.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class JpdBaseUrl {

    String rawValue;
    boolean legacy;

    public static JpdBaseUrl create(String rawValue, boolean legacy) throws InvalidJpdBaseUrlException {
        try {
            URI uri = new URI(rawValue);
            if (!uri.isAbsolute() || uri.getHost() == null
                    || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                throw new InvalidJpdBaseUrlException("Not an absolute http(s) URL: " + rawValue);
            }
        } catch (URISyntaxException e) {
            throw new InvalidJpdBaseUrlException("Invalid JPD base URL: " + rawValue);
        }
        // The raw text is stored, not the parsed URI, so trailing slashes and letter case survive.
        return new JpdBaseUrl(rawValue, legacy);
    }
}
