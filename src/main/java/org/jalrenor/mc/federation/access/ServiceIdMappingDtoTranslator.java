/*
 * Converts inbound service-id mappings between DTO sets and service sets. Reading keys the result
 * on the "from" value. Writing rebuilds the caller's DTO set in place, reusing any existing DTO
 * that already matches a mapping.
 */
package org.jalrenor.mc.federation.access;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.federation.FederationConfig;

@UtilityClass
public class ServiceIdMappingDtoTranslator {

    /**
     * A null set gives the empty set from Collections.emptySet(). The TreeSet compares only
     * getFrom, so two mappings with the same "from" and different "to" values, such as a→x and
     * a→y, collapse into one entry.
     */
    public static Set<FederationConfig.ServiceIdMapping> toServiceObj(Set<FederationConfigDto.ServiceIdMappingDto> dto) {
        if (null == dto) {
            return Collections.emptySet();
        }
        return dto.stream()
                .map(ServiceIdMappingDtoTranslator::toServiceObj)
                .collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(FederationConfig.ServiceIdMapping::getFrom))));
    }

    public static FederationConfig.ServiceIdMapping toServiceObj(FederationConfigDto.ServiceIdMappingDto dto) {
        if (dto == null) {
            return null;
        }
        return new FederationConfig.ServiceIdMapping(dto.getFrom(), dto.getTo());
    }

    /**
     * Only mappings present in obj survive. A DTO whose "from" and "to" both match is reused as it
     * is, keeping its third field, and any other mapping gets a new DTO with null in that field.
     * Clearing and refilling the caller's set keeps the same set reference.
     */
    public static void toDto(Set<FederationConfig.ServiceIdMapping> obj, Set<FederationConfigDto.ServiceIdMappingDto> dto) {
        Set<FederationConfigDto.ServiceIdMappingDto> newDto = new HashSet<>();
        obj.forEach(m -> {
            FederationConfigDto.ServiceIdMappingDto mappingDto = dto.stream()
                    .filter(d -> d.getFrom().equals(m.getFrom()) && d.getTo().equals(m.getTo()))
                    .findFirst()
                    .orElse(null);
            if (mappingDto != null) {
                newDto.add(mappingDto);
            } else {
                newDto.add(new FederationConfigDto.ServiceIdMappingDto(m.getFrom(), m.getTo(), null));
            }
        });
        dto.clear();
        dto.addAll(newDto);
    }
}
