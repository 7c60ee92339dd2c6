/*
 * Checks which JPDs FederalizableJpdRowMapper.map keeps from a list of FederalizableJpdRow values.
 * The test collects the rows in the rows field, sends them all to the mapper in one call, and
 * compares the sorted JPD keys of the result. Some JPDs get several rows with different licences,
 * so the expected list also shows how several rows for one JPD are expected to come out.
 */
package org.jalrenor.mc.jdbc.repositories;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.license.JpdLicense;
import org.jalrenor.mc.license.LicenseType;
import org.jalrenor.primitives.HttpUrl;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceId;
import org.junit.jupiter.api.Test;

class FederalizableJpdRowMapperTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Set once when the class loads, so each test sees the same instants. 365 × DAY is computed in
     * long, so the product of 31,536,000,000 ms does not overflow.
     */
    private static final Date FUTURE = new Date(System.currentTimeMillis() + 365 * DAY);
    private static final Date PAST = new Date(System.currentTimeMillis() - 365 * DAY);

    /**
     * An instance field, so it starts empty for each test under JUnit's default per-method
     * instance lifecycle.
     */
    private final List<FederalizableJpdRow> rows = new ArrayList<>();

    @Test
    void keepsOnlyJpdsWhoseLicencesQualify() throws Exception {
        row(1, false, LicenseType.ENTERPRISE_PLUS, FUTURE, null);
        row(2, false, LicenseType.ENTERPRISE_PLUS, FUTURE, null);
        row(2, false, LicenseType.ENTERPRISE, FUTURE, null);
        row(3, false, LicenseType.EDGE, PAST, null);
        row(3, false, LicenseType.ENTERPRISE_PLUS_TRIAL, PAST, null);
        row(4, false, LicenseType.EDGE_TRIAL, FUTURE, "duplicate licence");
        row(5, true, LicenseType.ENTERPRISE_PLUS, FUTURE, "duplicate licence");
        row(6, false, LicenseType.ENTERPRISE_PLUS, FUTURE, null);
        row(6, false, LicenseType.ENTERPRISE_PLUS, PAST, null);
        row(7, false, LicenseType.EDGE, FUTURE, "");

        // Sorting makes the check independent of the order in which the mapper returns JPDs.
        List<Integer> kept = FederalizableJpdRowMapper.map(rows).stream()
                .map(jpd -> jpd.getJpdId().getKey()).sorted().toList();

        assertEquals(List.of(1, 5, 6, 7), kept);
    }

    /**
     * Adds one row for JPD key to rows. The base URL and the custom URL are the same, and every
     * licence has the node id "node".
     */
    private void row(int key, boolean saas, LicenseType type, Date validThrough, String issue) throws Exception {
        rows.add(FederalizableJpdRow.builder()
                .federalizableJpd(FederalizableJpd.builder()
                        .jpdId(JpdId.of(key))
                        .name("jpd" + key)
                        .baseUrl(JpdBaseUrl.create("http://localhost/jpd" + key + "/", false))
                        .accessServiceId(ServiceId.of("access@" + key))
                        .artifactoryServiceId(ServiceId.of("artifactory@" + key))
                        .customJpdUrl(new HttpUrl("http://localhost/jpd" + key + "/"))
                        .isSaas(saas)
                        .build())
                .license(JpdLicense.builder().type(type).validThrough(validThrough).artifactoryNodeId("node").build())
                .duplicatedLicenseIssueMessage(issue)
                .build());
    }
}
