/*
 * Converts a federation config between the client DTO tree and the service object tree. Reading
 * builds the service object fresh and replaces every missing section with an empty default.
 * Writing merges into the existing DTO in place, so fields the service object does not model are
 * left alone. The global entity types are written with global=true, so "all" is left out of the
 * DTO.
 */
package org.jalrenor.mc.federation.access;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationConfig;

@UtilityClass
public class FederationConfigDtoTranslator {

    /**
     * A null DTO yields an empty config instead of null, and the private readers below do the same
     * for each nested section.
     */
    public static FederationConfig toServiceObj(FederationConfigDto dto) {
        if (dto == null) {
            return new FederationConfig();
        }
        return new FederationConfig(toServiceObj(dto.getFederation()));
    }

    private static FederationConfig.Federation toServiceObj(FederationConfigDto.FederationDto dto) {
        if (dto == null) {
            return new FederationConfig.Federation();
        }
        return new FederationConfig.Federation(toServiceObj(dto.getInbound()), toServiceObj(dto.getOutbound()));
    }

    private static FederationConfig.Outbound toServiceObj(FederationConfigDto.OutboundDto dto) {
        if (dto == null) {
            return new FederationConfig.Outbound();
        }
        return new FederationConfig.Outbound(
                EntityTypeDtoTranslator.toServiceObj(dto.getEntityTypesToSync(), EntityType.all()), // if null --> use all
                ServerDtoTranslator.toServiceObj(dto.getServers()));
    }

    private static FederationConfig.Inbound toServiceObj(FederationConfigDto.InboundDto dto) {
        if (dto == null) {
            return new FederationConfig.Inbound();
        }
        return new FederationConfig.Inbound(ServiceIdMappingDtoTranslator.toServiceObj(dto.getServiceIdMapping()));
    }

    /**
     * Writes into the caller's DTO. dto.getFederation() must not be null, because only inbound and
     * outbound are created on demand.
     */
    public static void toDto(FederationConfig obj, FederationConfigDto dto) {
        toDto(obj.getFederation(), dto.getFederation());
    }

    private static void toDto(FederationConfig.Federation obj, FederationConfigDto.FederationDto dto) {
        if (dto.getInbound() == null) {
            dto.setInbound(FederationConfigDto.InboundDto.builder().build());
        }
        toDto(obj.getInbound(), dto.getInbound());
        if (dto.getOutbound() == null) {
            dto.setOutbound(FederationConfigDto.OutboundDto.builder().build());
        }
        toDto(obj.getOutbound(), dto.getOutbound());
    }

    private static void toDto(FederationConfig.Outbound obj, FederationConfigDto.OutboundDto dto) {
        dto.setEntityTypesToSync(EntityTypeDtoTranslator.toDto(obj.getEntityTypesToSync(), true));
        if (dto.getServers() == null) {
            dto.setServers(FederationConfigDto.ServerDto.newSet());
        }
        // Servers are matched by name. DTO servers with no counterpart in obj are kept as they
        // are.
        obj.getServers().forEach(server -> {
            FederationConfigDto.ServerDto dtoServer = dto.getServers().stream()
                    .filter(s -> s.getName().equals(server.getName()))
                    .findFirst()
                    .orElse(null);
            if (dtoServer == null) {
                // fully map new server
                dtoServer = FederationConfigDto.ServerDto.builder().build();
                ServerDtoTranslator.toDto(server, dtoServer);
                dto.getServers().add(dtoServer);
            } else {
                // The element is removed while it is still in its old state, so the set can find
                // it before toDto changes it.
                dto.getServers().remove(dtoServer); // <-- required so that the updated is pushed to Set
                ServerDtoTranslator.toDto(server, dtoServer);
                dto.getServers().add(dtoServer); // <-- required so that the updated is pushed to Set
            }
        });
        // This also covers the case where obj has no servers and the DTO set was just created
        // empty.
        if (dto.getServers().isEmpty()) {
            dto.setServers(null); // do not add an empty array in JSON
        }
    }

    /**
     * Creates the mapping set if it is missing so that the in-place merge below always has a
     * target.
     */
    private static void toDto(FederationConfig.Inbound obj, FederationConfigDto.InboundDto dto) {
        if (dto.getServiceIdMapping() == null) {
            dto.setServiceIdMapping(FederationConfigDto.ServiceIdMappingDto.newSet());
        }
        ServiceIdMappingDtoTranslator.toDto(obj.getServiceIdMapping(), dto.getServiceIdMapping());
    }
}
