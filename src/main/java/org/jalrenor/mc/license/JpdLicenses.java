package org.jalrenor.mc.license;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * All licences of one JPD, judged together.
 */
public class JpdLicenses {

    private static final Set<LicenseType> ENTERPRISE_PLUS_OR_EDGE = EnumSet.of(
            LicenseType.ENTERPRISE_PLUS, LicenseType.ENTERPRISE_PLUS_TRIAL, LicenseType.EDGE, LicenseType.EDGE_TRIAL);

    private final List<JpdLicense> licenses = new ArrayList<>();

    public void addLicense(JpdLicense license) {
        licenses.add(license);
    }

    /**
     * True only when every licence is Enterprise+ or Edge, trial or not.
     */
    public boolean isEnterprisePlusOrEdge() {
        return licenses.stream().allMatch(license -> ENTERPRISE_PLUS_OR_EDGE.contains(license.getType()));
    }

    /**
     * True only when every licence is past its validThrough date.
     */
    public boolean hasExpired() {
        Date now = new Date();
        return licenses.stream().allMatch(license -> license.getValidThrough().before(now));
    }
}
