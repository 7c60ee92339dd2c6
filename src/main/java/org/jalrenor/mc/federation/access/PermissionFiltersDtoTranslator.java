/*
 * Converts permission filters between the DTO's pattern lists and the service object's sorted
 * sets. Reading always gives non-null sets. Writing turns empty sets into null fields, and both
 * empty into a null DTO, which the reader maps back to empty filters.
 */
package org.jalrenor.mc.federation.access;

import java.util.ArrayList;
import java.util.TreeSet;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.federation.PermissionFilters;

@UtilityClass
public class PermissionFiltersDtoTranslator {

    /**
     * Each list is copied into a new TreeSet, so the patterns come out sorted and without
     * duplicates. For example ["b", "a", "a"] becomes {a, b}, and a null list becomes empty.
     */
    public static PermissionFilters toServiceObj(FederationConfigDto.PermissionFiltersDto dto) {
        if (dto == null) {
            return new PermissionFilters();
        }
        return new PermissionFilters(
                new TreeSet<>(dto.getIncludePatterns() == null ? new TreeSet<>() : dto.getIncludePatterns()),
                new TreeSet<>(dto.getExcludePatterns() == null ? new TreeSet<>() : dto.getExcludePatterns())
        );
    }

    public static FederationConfigDto.PermissionFiltersDto toDto(PermissionFilters obj) {
        if (obj.getIncludePatterns().isEmpty() && obj.getExcludePatterns().isEmpty()) {
            return null; // write nothing in JSON if all is empty
        }
        FederationConfigDto.PermissionFiltersDto dto = FederationConfigDto.PermissionFiltersDto.builder().build();
        // Each side is handled on its own. For example include {x} with exclude {} gives include
        // ["x"] and exclude null.
        if (obj.getIncludePatterns().isEmpty()) {
            dto.setIncludePatterns(null);
        } else {
            dto.setIncludePatterns(new ArrayList<>(obj.getIncludePatterns()));
        }
        if (obj.getExcludePatterns().isEmpty()) {
            dto.setExcludePatterns(null);
        } else {
            dto.setExcludePatterns(new ArrayList<>(obj.getExcludePatterns()));
        }
        return dto;
    }
}
