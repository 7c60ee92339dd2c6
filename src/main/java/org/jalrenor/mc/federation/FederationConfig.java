/*
 * Immutable configuration tree for federation: a top-level holder wraps inbound service-id
 * mappings and outbound sync settings, each defaulted to empty through no-argument constructors
 * chained down the tree. Outbound carries a default entity-type set plus a Servers collection
 * whose per-server entity types and permission filters override or refine it. Servers keeps its
 * entries unique and ordered by name on every insertion, while its other collection calls pass
 * straight to a backing list.
 */
package org.jalrenor.mc.federation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.Delegate;

import org.jetbrains.annotations.NotNull;

@Value
@AllArgsConstructor
public class FederationConfig {
    @NonNull
    Federation federation;

    public FederationConfig() {
        this(new Federation());
    }

    @AllArgsConstructor
    @Data
    public static class Federation {
        @NonNull
        private Inbound inbound;
        @NonNull
        private Outbound outbound;

        public Federation() {
            this(new Inbound(), new Outbound());
        }
    }

    @AllArgsConstructor
    @Data
    public static class Outbound {
        public Outbound() {
            this(EntityType.all(), Server.emptySet());
        }

        @Setter
        private SortedSet<EntityType> entityTypesToSync;
        /**
         * Final with no setter, so the collection is changed in place; unlike most other fields it
         * is not null-checked.
         */
        private final Servers servers;
    }

    @AllArgsConstructor
    @Data
    public static class Server {
        @NonNull
        private final String name;
        @NonNull
        private final String url;
        @Setter
        private SortedSet<EntityType> entityTypesToSync;
        @Setter
        @NonNull
        private PermissionFilters permissionFilters;

        public static Servers emptySet() {
            return new Servers();
        }

        public static Servers newSet(final Server... servers) {
            final Servers result = emptySet();
            result.addAll(Arrays.asList(servers));
            return result;
        }

    }

    @Value
    @AllArgsConstructor
    public static class Inbound {
        @NonNull
        Set<ServiceIdMapping> serviceIdMapping;

        public Inbound() {
            this(new HashSet<>());
        }
    }

    @Value
    public static class ServiceIdMapping {
        @NonNull
        String from;
        @NonNull
        String to;
    }

    /**
     * Collection of servers without duplicates, kept sorted by server name.
     */
    @EqualsAndHashCode
    public static class Servers implements Collection<Server> {
        /**
         * Names the two methods Servers implements itself, so the delegate does not generate
         * versions that would skip the duplicate check and sorting.
         */
        private interface Add {

            boolean add(Server server);

            boolean addAll(Collection<? extends Server> servers);

        }

        @Delegate(excludes = Add.class)
        private final List<Server> impl = new ArrayList<>();

        /**
         * Throws IndexOutOfBoundsException when the collection is empty.
         */
        public Server first() {
            return impl.get(0);
        }

        @Override
        public boolean add(final Server server) {
            // Duplicates are found with Server equality over all fields, so two servers sharing a
            // name but differing in url are both kept.
            if (contains(server)) {
                return false;
            }
            final boolean result = impl.add(server);
            // Re-sorts after each insert; the sort is stable, so equal names keep insertion order,
            // and adding b then a yields [a, b].
            impl.sort(Comparator.comparing(Server::getName));
            return result;
        }

        @Override
        public boolean addAll(@NotNull final Collection<? extends Server> servers) {
            // Ends true if at least one element was added.
            boolean result = false;
            for (final Server server : servers) {
                result |= add(server);
            }
            return result;
        }
    }
}
