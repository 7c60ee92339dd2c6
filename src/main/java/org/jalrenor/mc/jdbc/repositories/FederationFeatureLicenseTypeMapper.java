/*
 * Mappers.getMapper loads the implementing class named after this interface plus "Impl" and keeps
 * it as the shared INSTANCE. The reverse method mirrors the forward one.
 */
package org.jalrenor.mc.jdbc.repositories;

import org.mapstruct.InheritInverseConfiguration;
import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * Maps between {@link LicenseType} and {@link org.jalrenor.mc.license.LicenseType}.
 */
@Mapper
interface FederationFeatureLicenseTypeMapper {

    FederationFeatureLicenseTypeMapper INSTANCE = Mappers.getMapper(FederationFeatureLicenseTypeMapper.class);

    org.jalrenor.mc.license.LicenseType map(LicenseType type);

    @InheritInverseConfiguration
    LicenseType map(org.jalrenor.mc.license.LicenseType type);

}
