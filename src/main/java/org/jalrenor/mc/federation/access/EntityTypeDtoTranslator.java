/*
 * Converts entity types between the client DTO enum and the service enum in both directions, one
 * value or a whole sorted set at a time. Null handling is part of the contract: a null set can
 * mean "all" or "inherit", depending on the caller's default and the global flag.
 */
package org.jalrenor.mc.federation.access;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.clients.federation.EntityTypeDto;
import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.ui.DtoTranslationException;

@UtilityClass
public class EntityTypeDtoTranslator {

    /**
     * Maps one value by matching constant names. Null stays null, and an unmatched value throws
     * DtoTranslationException.
     */
    public static EntityType toServiceObj(EntityTypeDto dto) {
        if (dto == null) {
            return null;
        }
        switch (dto) {
            case users:        return EntityType.USERS;
            case groups:       return EntityType.GROUPS;
            case permissions:  return EntityType.PERMISSIONS;
            case tokens:       return EntityType.TOKENS;
            default: throw new DtoTranslationException("Unknown entity type " + dto);
        }
    }

    /**
     * A null set returns the caller's default. FederationConfigDtoTranslator passes
     * EntityType.all(), while ServerDtoTranslator passes null to keep "inherited".
     */
    public static SortedSet<EntityType> toServiceObj(SortedSet<EntityTypeDto> dto, @Nullable SortedSet<EntityType> defaultValue) {
        if (dto == null) {
            return defaultValue;
        }
        return dto.stream()
                .map(EntityTypeDtoTranslator::toServiceObj)
                .collect(Collectors.toCollection(EntityType::newSet));
    }

    /**
     * Inverse of the set reader. When global is true, the full set is written as null, which the
     * outbound reader turns back into all. Per-server callers pass false because their null means
     * inherited, not all.
     */
    public static SortedSet<EntityTypeDto> toDto(SortedSet<EntityType> obj, boolean global) {
        if (obj == null) {
            return null;
        }
        if (EntityType.all().equals(obj)) {
            return global ? null : EntityTypeDto.all(); // if all --> null when global, else the full list
        }
        // A TreeSet keeps the DTO values in their natural enum order.
        SortedSet<EntityTypeDto> dto = new TreeSet<>();
        obj.stream()
                .map(EntityTypeDtoTranslator::toDto)
                .forEach(dto::add);
        return dto;
    }

    public static EntityTypeDto toDto(EntityType obj) {
        if (obj == null) {
            return null;
        }
        switch (obj) {
            case USERS:        return EntityTypeDto.users;
            case GROUPS:       return EntityTypeDto.groups;
            case PERMISSIONS:  return EntityTypeDto.permissions;
            case TOKENS:       return EntityTypeDto.tokens;
            default: throw new DtoTranslationException("Unknown entity type " + obj);
        }
    }

}
