package org.jalrenor.mc.clients.federation;

import java.util.EnumSet;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Entity types as a JPD's federation config writes them.
 */
public enum EntityTypeDto {
    users,
    groups,
    permissions,
    tokens;

    public static SortedSet<EntityTypeDto> all() {
        return new TreeSet<>(EnumSet.allOf(EntityTypeDto.class));
    }
}
