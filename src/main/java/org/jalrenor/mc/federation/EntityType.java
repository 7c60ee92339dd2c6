/*
 * Enumerates the kinds of federated entity and builds sorted sets of them.
 */
package org.jalrenor.mc.federation;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum EntityType {

    USERS(0),
    GROUPS(1),
    PERMISSIONS(2),
    TOKENS(3);

    public static SortedSet<EntityType> newSet(EntityType... objs) {
        return newSet(Arrays.asList(objs));
    }

    /**
     * TreeSet orders by the enum's declaration order through compareTo, not by naturalSortOrder,
     * and repeated values collapse to one.
     */
    public static SortedSet<EntityType> newSet(Collection<EntityType> objs) {
        return new TreeSet<>(objs);
    }

    public static SortedSet<EntityType> all() {
        return newSet(EntityType.values());
    }

    @Getter
    private final int naturalSortOrder;
}
