/*
 * Builds PermissionFilters by copying the include and exclude lists into TreeSets, so duplicates
 * collapse and patterns sort naturally. A null DTO or a null list yields empty filters rather than
 * null.
 */
package org.jalrenor.mc.federation.ui;

import java.util.TreeSet;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.PermissionFilters;

@UtilityClass
public class PermissionFiltersDtoTranslator {
    public static PermissionFilters toServiceObj(PermissionsFilterDto dto) {
        if (dto == null) {
            return new PermissionFilters();
        }

        TreeSet<String> includePatterns = dto.getInclude() == null ? new TreeSet<>() : new TreeSet<>(dto.getInclude());
        TreeSet<String> excludePatterns = dto.getExclude() == null ? new TreeSet<>() : new TreeSet<>(dto.getExclude());
        return new PermissionFilters(includePatterns, excludePatterns);
    }
}
