/*
 * Checks an http or https URL when it is built and keeps both the parsed URL and the original
 * text. Equality and toString use the text, so two texts for the same address are unequal.
 */
package org.jalrenor.primitives;

import java.net.MalformedURLException;
import java.net.URL;

import lombok.EqualsAndHashCode;

/**
 * An http(s) URL. Equality is on the text, since URL.equals resolves host names.
 */
@EqualsAndHashCode(of = "text")
public final class HttpUrl {

    private final String text;
    private final URL url;

    public HttpUrl(String text) {
        try {
            this.url = new URL(text);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Malformed URL " + text, e);
        }
        if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
            throw new IllegalArgumentException("Not an http(s) URL " + text);
        }
        this.text = text;
    }

    public URL getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return text;
    }
}
