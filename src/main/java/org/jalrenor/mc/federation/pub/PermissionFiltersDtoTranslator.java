/*
 * Turns a PermissionFiltersDto into PermissionFilters. A null DTO gives default filters. Each list
 * is copied into a TreeSet, so patterns come out sorted, duplicates collapse, and a null list
 * becomes an empty set.
 */
package org.jalrenor.mc.federation.pub;

import java.util.TreeSet;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.PermissionFilters;

@UtilityClass
public class PermissionFiltersDtoTranslator {
    public PermissionFilters toServiceObj(PermissionFiltersDto dto) {
        if (dto == null) {
            return new PermissionFilters();
        }
        TreeSet<String> includePatterns = dto.getInclude() == null ? new TreeSet<>() : new TreeSet<>(dto.getInclude());
        TreeSet<String> excludePatterns = dto.getExclude() == null ? new TreeSet<>() : new TreeSet<>(dto.getExclude());
        return new PermissionFilters(includePatterns, excludePatterns);
    }
}
