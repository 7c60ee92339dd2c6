package org.jalrenor.mc.federation;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.rest.Urls;

@Slf4j
public class CustomJpdUrlHelper {

    private CustomJpdUrlHelper() {
    }

    private static final Pattern ACCESS_LEGACY_URL_PATTERN = Pattern.compile("^(https?://)(.*)/(api/access/?)");
    private static final Pattern ACCESS_URL_PATTERN = Pattern.compile("^(https?://)(.*)/(access/?)");

    public static URL of(String accessUrl) {
        Matcher accessLegacyMatcher = ACCESS_LEGACY_URL_PATTERN.matcher(accessUrl);
        Matcher accessMatcher = ACCESS_URL_PATTERN.matcher(accessUrl);
        if (accessLegacyMatcher.find()) {
            return Urls.newUrl(accessLegacyMatcher.replaceFirst("$1$2/"));
        } else if (accessMatcher.find()) {
            return Urls.newUrl(accessMatcher.replaceFirst("$1$2/"));
        } else {
            log.warn("Unexpected Access Federation URL received {}", accessUrl);
            // Unrecognized URLs are kept as they are, apart from making sure they end with a
            // slash.
            if (accessUrl.endsWith("/")) {
                return Urls.newUrl(accessUrl);
            } else {
                return Urls.newUrl(accessUrl + "/");
            }
        }
    }
}
