/*
 * Converts license types between the repository's LicenseType and
 * org.jalrenor.mc.license.LicenseType by matching constant names, with one switch per direction.
 * Both directions map null to null and the same ten constants to their namesakes.
 */
package org.jalrenor.mc.jdbc.repositories;

class FederationFeatureLicenseTypeMapperImpl implements FederationFeatureLicenseTypeMapper {

    @Override
    public org.jalrenor.mc.license.LicenseType map(LicenseType type) {
        // The null check comes first because switching on a null enum throws NullPointerException.
        if ( type == null ) {
            return null;
        }

        org.jalrenor.mc.license.LicenseType licenseType;

        // A constant added to the source enum without a case here falls to default. A stored row
        // with that type then fails with IllegalArgumentException when it is read.
        switch ( type ) {
            case COMMERCIAL: licenseType = org.jalrenor.mc.license.LicenseType.COMMERCIAL;
                break;
            case EDGE_TRIAL: licenseType = org.jalrenor.mc.license.LicenseType.EDGE_TRIAL;
                break;
            case EDGE: licenseType = org.jalrenor.mc.license.LicenseType.EDGE;
                break;
            case ENTERPRISE_PLUS_TRIAL: licenseType = org.jalrenor.mc.license.LicenseType.ENTERPRISE_PLUS_TRIAL;
                break;
            case ENTERPRISE_PLUS: licenseType = org.jalrenor.mc.license.LicenseType.ENTERPRISE_PLUS;
                break;
            case JCR: licenseType = org.jalrenor.mc.license.LicenseType.JCR;
                break;
            case OSS: licenseType = org.jalrenor.mc.license.LicenseType.OSS;
                break;
            case CE: licenseType = org.jalrenor.mc.license.LicenseType.CE;
                break;
            case ENTERPRISE: licenseType = org.jalrenor.mc.license.LicenseType.ENTERPRISE;
                break;
            case TRIAL: licenseType = org.jalrenor.mc.license.LicenseType.TRIAL;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + type );
        }

        return licenseType;
    }

    @Override
    public LicenseType map(org.jalrenor.mc.license.LicenseType type) {
        // Same null rule as the forward direction.
        if ( type == null ) {
            return null;
        }

        LicenseType licenseType;

        // Mirror of the forward switch. A constant added to the license module's enum also needs a
        // case here, or it reaches default and throws.
        switch ( type ) {
            case COMMERCIAL: licenseType = LicenseType.COMMERCIAL;
                break;
            case EDGE_TRIAL: licenseType = LicenseType.EDGE_TRIAL;
                break;
            case EDGE: licenseType = LicenseType.EDGE;
                break;
            case ENTERPRISE_PLUS_TRIAL: licenseType = LicenseType.ENTERPRISE_PLUS_TRIAL;
                break;
            case ENTERPRISE_PLUS: licenseType = LicenseType.ENTERPRISE_PLUS;
                break;
            case OSS: licenseType = LicenseType.OSS;
                break;
            case JCR: licenseType = LicenseType.JCR;
                break;
            case CE: licenseType = LicenseType.CE;
                break;
            case ENTERPRISE: licenseType = LicenseType.ENTERPRISE;
                break;
            case TRIAL: licenseType = LicenseType.TRIAL;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + type );
        }

        return licenseType;
    }
}
