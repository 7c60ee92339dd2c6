/*
 * Licence kinds; JpdLicenses counts four of them as Enterprise+ or Edge.
 */
package org.jalrenor.mc.license;

public enum LicenseType {
    COMMERCIAL,
    EDGE_TRIAL,
    EDGE,
    ENTERPRISE_PLUS_TRIAL,
    ENTERPRISE_PLUS,
    JCR,
    OSS,
    CE,
    ENTERPRISE,
    TRIAL
}
