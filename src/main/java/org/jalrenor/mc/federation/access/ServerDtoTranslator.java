/*
 * Converts one outbound server, or a set of them, between the DTO and the service object. Name,
 * URL, entity types and permission filters are each delegated to their translators.
 */
package org.jalrenor.mc.federation.access;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.federation.FederationConfig;

@UtilityClass
public class ServerDtoTranslator {

    /**
     * A null DTO gives a null server. Null entity types stay null, which the server reads as
     * "inherited".
     */
    public static FederationConfig.Server toServiceObj(FederationConfigDto.ServerDto dto) {
        if (dto == null) {
            return null;
        }
        return new FederationConfig.Server(
                dto.getName(), dto.getUrl(),
                EntityTypeDtoTranslator.toServiceObj(dto.getEntityTypesToSync(), null), // if null, keep null --> inherited
                PermissionFiltersDtoTranslator.toServiceObj(dto.getPermissionFilters())
        );
    }

    /**
     * A null set gives an empty Servers collection, built with the same supplier used to collect
     * the non-null case.
     */
    public static FederationConfig.Servers toServiceObj(Set<FederationConfigDto.ServerDto> dto) {
        if (dto == null) {
            return FederationConfig.Server.emptySet();
        }
        return dto.stream()
                .map(ServerDtoTranslator::toServiceObj)
                .collect(Collectors.toCollection(FederationConfig.Server::emptySet));
    }

    /**
     * Overwrites every field of the given DTO. A null entity-type set is written back as null, so
     * "inherited" survives a round trip.
     */
    public static void toDto(FederationConfig.Server obj, FederationConfigDto.ServerDto dto) {
        dto.setName(obj.getName());
        dto.setUrl(obj.getUrl());
        dto.setEntityTypesToSync(EntityTypeDtoTranslator.toDto(obj.getEntityTypesToSync(), false)); // all types are written explicitly
        dto.setPermissionFilters(PermissionFiltersDtoTranslator.toDto(obj.getPermissionFilters()));
    }
}
