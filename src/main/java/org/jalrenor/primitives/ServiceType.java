package org.jalrenor.primitives;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A service of a JPD, with its context path under the JPD URL (none for UNKNOWN).
 */
@AllArgsConstructor
@Getter
public enum ServiceType {
    UNKNOWN(""),
    ARTIFACTORY("artifactory");

    private final String contextPath;
}
