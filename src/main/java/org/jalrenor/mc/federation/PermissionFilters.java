/*
 * Immutable value holding the include and exclude permission patterns of an outbound target. Both
 * sets are sorted and non-null, and they start empty when the no-arg constructor is used.
 */
package org.jalrenor.mc.federation;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Defines permission filters for an outbound target.
 */
@Value
@AllArgsConstructor
public class PermissionFilters {

    /**
     * Patterns to include permissions.
     */
    @NonNull
    SortedSet<String> includePatterns;

    /**
     * Patterns to exclude permissions.
     */
    @NonNull
    SortedSet<String> excludePatterns;

    /**
     * Empty filters, the state that PermissionFiltersDtoTranslator.toDto writes as nothing at all.
     */
    public PermissionFilters() {
        this(new TreeSet<>(), new TreeSet<>());
    }

    /**
     * Builds a sorted, duplicate-free pattern set. For example ("b", "a", "b") gives [a, b].
     */
    public static SortedSet<String> newPatterns(String... patterns) {
        return newPatterns(Arrays.asList(patterns));
    }

    public static SortedSet<String> newPatterns(Collection<String> patterns) {
        return new TreeSet<>(patterns);
    }
}
