/*
 * Converts API entity types to service entity types by constant name, either singly or as sorted
 * sets.
 */
package org.jalrenor.mc.federation.pub;

import java.util.SortedSet;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.EntityType;

/**
 * Static utility class for translating API DTOs to service objects.
 */
@UtilityClass
public final class EntityTypeDtoTranslator {

    public static EntityType toServiceObj(EntityTypeDto dto) {
        // valueOf throws IllegalArgumentException if EntityType lacks a constant of the same name.
        return EntityType.valueOf(dto.toString());
    }

    public static SortedSet<EntityType> toServiceObj(SortedSet<EntityTypeDto> dto, boolean global) {
        if (dto == null) {
            // A null set means all types when global, and null otherwise.
            return global ? EntityType.all() : null;
        }
        return dto.stream().map(EntityTypeDtoTranslator::toServiceObj).collect(Collectors.toCollection(EntityType::newSet));
    }
}
