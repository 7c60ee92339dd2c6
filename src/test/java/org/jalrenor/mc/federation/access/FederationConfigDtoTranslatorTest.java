/*
 * Checks FederationConfigDtoTranslator in both directions. toServiceObj fills absent parts with
 * defaults: an empty DTO gives a default FederationConfig, missing global entity types give all
 * types, and a bare server gets null types and empty filters. toDto merges the model into a DTO
 * pulled from the JPD. Servers the model lacks stay, mappings the model lacks are removed,
 * matching entries keep the DTO's extra third value, and defaults are written back as nulls.
 */
package org.jalrenor.mc.federation.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jalrenor.mc.clients.federation.EntityTypeDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto.FederationDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto.InboundDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto.OutboundDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto.PermissionFiltersDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto.ServerDto;
import org.jalrenor.mc.clients.federation.FederationConfigDto.ServiceIdMappingDto;
import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationConfig;
import org.jalrenor.mc.federation.PermissionFilters;
import org.junit.jupiter.api.Test;

class FederationConfigDtoTranslatorTest {

    @Test
    void readsMissingPartsAsDefaults() {
        assertEquals(new FederationConfig(), FederationConfigDtoTranslator.toServiceObj(new FederationConfigDto()));

        FederationConfigDto dto = new FederationConfigDto(new FederationDto(null, OutboundDto.builder()
                .servers(Set.of(ServerDto.builder().name("s").url("http://h/s/access").build())).build()));
        FederationConfig config = FederationConfigDtoTranslator.toServiceObj(dto);

        // At the outbound level, a missing types list is read as EntityType.all().
        assertEquals(EntityType.all(), config.getFederation().getOutbound().getEntityTypesToSync());
        FederationConfig.Server server = config.getFederation().getOutbound().getServers().first();
        // At the server level, missing types stay null rather than becoming all types.
        assertNull(server.getEntityTypesToSync());
        assertEquals(new PermissionFilters(), server.getPermissionFilters());
    }

    @Test
    void writesIntoThePulledConfigKeepingWhatTheModelDoesNotHold() {
        // This server is absent from the model and is expected to survive toDto unchanged.
        ServerDto unknown = ServerDto.builder().name("unknown").url("http://h/unknown/access").build();
        // from1 to to1 is also in the model, so its third value "kept" must be preserved; from2 is
        // only in the DTO and must be removed.
        ServiceIdMappingDto kept = new ServiceIdMappingDto("from1", "to1", "kept");
        FederationConfigDto dto = new FederationConfigDto(new FederationDto(
                new InboundDto(new HashSet<>(Set.of(kept, new ServiceIdMappingDto("from2", "to2", "dropped")))),
                new OutboundDto(EntityTypeDto.all(), new HashSet<>(Set.of(unknown,
                        ServerDto.builder().name("all").url("http://h/old/access").build())))));
        FederationConfig config = new FederationConfig(new FederationConfig.Federation(
                new FederationConfig.Inbound(Set.of(new FederationConfig.ServiceIdMapping("from1", "to1"),
                        new FederationConfig.ServiceIdMapping("from3", "to3"))),
                new FederationConfig.Outbound(EntityType.all(), FederationConfig.Server.newSet(
                        new FederationConfig.Server("all", "http://h/all/access", EntityType.all(), new PermissionFilters()),
                        new FederationConfig.Server("some", "http://h/some/access", EntityType.newSet(EntityType.USERS),
                                new PermissionFilters(PermissionFilters.newPatterns("a"), new TreeSet<>()))))));

        // toDto mutates the given dto, and the assertions read it back.
        FederationConfigDtoTranslator.toDto(config, dto);

        OutboundDto outbound = dto.getFederation().getOutbound();
        // Global types equal to all are written as null, the inverse of how toServiceObj reads
        // them.
        assertNull(outbound.getEntityTypesToSync());
        // On servers, all types are written out in full, empty filters become null, and an empty
        // exclude list becomes null beside the include list.
        assertEquals(Set.of(unknown,
                new ServerDto("all", "http://h/all/access", EntityTypeDto.all(), null),
                new ServerDto("some", "http://h/some/access", new TreeSet<>(Set.of(EntityTypeDto.users)),
                        new PermissionFiltersDto(List.of("a"), null))), outbound.getServers());
        // from3 is new from the model, so it arrives with a null third value.
        assertEquals(Set.of(kept, new ServiceIdMappingDto("from3", "to3", null)), dto.getFederation().getInbound().getServiceIdMapping());
    }
}
