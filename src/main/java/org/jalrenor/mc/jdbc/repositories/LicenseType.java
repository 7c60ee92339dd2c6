package org.jalrenor.mc.jdbc.repositories;

/**
 * Licence types as stored in mc_jpd_license.license_type.
 */
enum LicenseType {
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
