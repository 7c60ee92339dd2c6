/*
 * Collapses the per-row results of the federation query into one FederalizableJpd per JPD id and
 * drops JPDs whose combined licenses fail the checks. The output order follows groupingBy's map
 * and is not defined.
 */
package org.jalrenor.mc.jdbc.repositories;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.common.util.StringUtils;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.license.JpdLicenses;

@Slf4j
class FederalizableJpdRowMapper {

    private FederalizableJpdRowMapper() {
    }

    static List<FederalizableJpd> map(List<FederalizableJpdRow> jpds) {
        return jpds.stream()
                .collect(Collectors.groupingBy(row -> row.getFederalizableJpd().getJpdId()))
                .values().stream()
                .map(FederalizableJpdRowMapper::mergeRows)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * The first row supplies the JPD, and the other rows only add licenses and issue messages. The
     * checks run in order: license kind, then expiry, then duplicates, the last for non-SaaS JPDs
     * only. A null return marks rejection and is filtered out by map. For example, a non-SaaS JPD
     * with three rows, one of which carries a duplicate message, is dropped.
     */
    private static FederalizableJpd mergeRows(List<FederalizableJpdRow> rows) {
        FederalizableJpd jpd = rows.get(0).getFederalizableJpd();

        JpdLicenses licenses = new JpdLicenses();
        rows.stream().map(FederalizableJpdRow::getLicense).forEach(licenses::addLicense);

        if (!licenses.isEnterprisePlusOrEdge()) {
            log.debug("{} has a non Enterprise+/Edge license in use", jpd.getJpdId().getValue());
            return null;
        }
        if (licenses.hasExpired()) {
            log.debug("{} has only expired licences", jpd.getJpdId().getValue());
            return null;
        }
        if (!jpd.isSaas()) {
            if (hasDuplicatedLicenseIssueMessage(rows)) {
                log.debug("{} has duplicate license(s)", jpd.getJpdId().getValue());
                return null;
            }
        }
        return jpd;
    }

    private static boolean hasDuplicatedLicenseIssueMessage(List<FederalizableJpdRow> rows) {
        return rows.stream().anyMatch(row -> !StringUtils.isEmpty(row.getDuplicatedLicenseIssueMessage()));
    }

}
