/*
 * Lists the entity types API clients can name and builds sorted sets of them.
 */
package org.jalrenor.mc.federation.pub;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum EntityTypeDto {

    USERS(0),
    GROUPS(1),
    PERMISSIONS(2),
    TOKENS(3);

    private final int naturalSortOrder;

    public static SortedSet<EntityTypeDto> newSet(EntityTypeDto... objs) {
        return newSet(Arrays.asList(objs));
    }

    public static SortedSet<EntityTypeDto> newSet(Collection<EntityTypeDto> objs) {
        // TreeSet orders enum constants by declaration, so USERS sorts first and TOKENS last;
        // duplicates collapse into one entry.
        return new TreeSet<>(objs);
    }
}
