package org.jalrenor.mc.clients;

/**
 * Thrown when a JPD base URL is not an absolute http(s) URL.
 */
public class InvalidJpdBaseUrlException extends Exception {

    public InvalidJpdBaseUrlException(String message) {
        super(message);
    }
}
