/*
 * Builds URLs from text and turns MalformedURLException into an unchecked
 * IllegalArgumentException. REST service URLs are joined by trimming slashes from each piece and
 * putting exactly one slash between pieces.
 */
package org.jalrenor.mc.clients.rest;

import java.net.MalformedURLException;
import java.net.URL;

import lombok.experimental.UtilityClass;

import org.jalrenor.primitives.ServiceType;

@UtilityClass
public class Urls {

    /**
     * Throws IllegalArgumentException on a malformed URL.
     */
    public static URL newUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Malformed URL " + url, e);
        }
    }

    /**
     * Joins the base, the service type's context path and the segments with single slashes, e.g.
     * {@code http://h/jpd1/}, UNKNOWN, {@code access} gives {@code http://h/jpd1/access}.
     */
    public static URL restServiceUrl(URL base, ServiceType serviceType, String... segments) {
        StringBuilder url = new StringBuilder(trimSlashes(base.toString()));
        appendSegment(url, serviceType.getContextPath());
        for (String segment : segments) {
            appendSegment(url, segment);
        }
        return newUrl(url.toString());
    }

    private static void appendSegment(StringBuilder url, String segment) {
        String trimmed = trimSlashes(segment);
        // Empty pieces, such as the UNKNOWN context path or a segment made only of slashes, add
        // nothing, so no double slash appears.
        if (!trimmed.isEmpty()) {
            url.append('/').append(trimmed);
        }
    }

    private static String trimSlashes(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '/') {
            start++;
        }
        // The end > start guard stops at start, so an all-slash text like /// yields an empty
        // string.
        while (end > start && value.charAt(end - 1) == '/') {
            end--;
        }
        return value.substring(start, end);
    }
}
