package org.jalrenor.mc.federation.ui;

import java.util.Collections;
import java.util.SortedSet;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.EntityType;

@UtilityClass
public class EntityTypeDtoTranslator {
    /**
     * Maps by constant name, so EntityTypeDto and EntityType must keep the same constant names.
     * valueOf throws IllegalArgumentException for a name that EntityType lacks.
     */
    public static EntityType toServiceObj(EntityTypeDto dto) {
        return EntityType.valueOf(dto.toString());
    }

    /**
     * @param dto
     *         set of entity types
     * @param global
     *         if true return all entity types when dto set is null and return null for false
     *
     * @return Set of entity types
     */
    public static SortedSet<EntityType> toServiceObj(SortedSet<EntityTypeDto> dto, boolean global) {
        if (dto == null) {
            return global ? EntityType.all() : null;
        }
        return dto.stream().map(EntityTypeDtoTranslator::toServiceObj).collect(Collectors.toCollection(EntityType::newSet));
    }

    public static EntityTypeDto toDto(EntityType obj) {
        return EntityTypeDto.valueOf(obj.toString());
    }

    /**
     * A null input gives an empty set, never null. This differs from toServiceObj, where null can
     * also mean all types.
     */
    public static SortedSet<EntityTypeDto> toDto(SortedSet<EntityType> obj) {
        if (obj == null) {
            return Collections.emptySortedSet();
        }
        return obj.stream()
                .map(EntityTypeDtoTranslator::toDto)
                .collect(Collectors.toCollection(EntityTypeDto::newSet));
    }
}
