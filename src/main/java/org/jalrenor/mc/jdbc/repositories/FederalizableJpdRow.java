/*
 * Immutable holder for one query row: the JPD, that row's license, and its duplicate-license
 * message, which is null if there is none.
 */
package org.jalrenor.mc.jdbc.repositories;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.license.JpdLicense;

@Value
@Builder
class FederalizableJpdRow {

    FederalizableJpd federalizableJpd;
    JpdLicense license;
    String duplicatedLicenseIssueMessage;

}
