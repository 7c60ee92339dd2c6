/*
 * Checks which outbound servers FederationConfigDiffBroadcast picks for a broadcast when an old
 * and a new federation config are compared. The two configs differ in their global entity types,
 * in per-server entity types and filters, and in which servers exist. The test expects targets
 * whose effective entity types grew, whose filters changed, or that are new. It expects none when
 * a config is compared with itself.
 */
package org.jalrenor.mc.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FederationConfigDiffBroadcastTest {

    /**
     * NONE is the default filter set; INCLUDE_A and INCLUDE_B differ only in their single include
     * pattern, so the "filtered" server changes nothing but its filters.
     */
    private static final PermissionFilters NONE = new PermissionFilters();
    private static final PermissionFilters INCLUDE_A = new PermissionFilters(PermissionFilters.newPatterns("a"), PermissionFilters.newPatterns());
    private static final PermissionFilters INCLUDE_B = new PermissionFilters(PermissionFilters.newPatterns("b"), PermissionFilters.newPatterns());

    @Test
    void broadcastsToNewTargetsAddedEntityTypesAndChangedFilters() {
        // Global types are USERS only here; "dropped" exists only in this config, showing that a
        // removed server does not become a target.
        FederationConfig oldConfig = config(EntityType.newSet(EntityType.USERS),
                server("fallback", null, NONE),
                server("filtered", EntityType.newSet(EntityType.USERS), INCLUDE_A),
                server("narrowed", EntityType.newSet(EntityType.USERS, EntityType.GROUPS), NONE),
                server("widened", EntityType.newSet(EntityType.USERS), NONE),
                server("dropped", null, NONE));
        // Global types grow to USERS and GROUPS, so "fallback", with null types, inherits the
        // growth; "narrowed" loses GROUPS and "widened" gains TOKENS.
        FederationConfig newConfig = config(EntityType.newSet(EntityType.USERS, EntityType.GROUPS),
                server("fallback", null, NONE),
                server("filtered", EntityType.newSet(EntityType.USERS), INCLUDE_B),
                server("narrowed", EntityType.newSet(EntityType.USERS), NONE),
                server("widened", EntityType.newSet(EntityType.USERS, EntityType.TOKENS), NONE),
                server("new", EntityType.newSet(EntityType.USERS), NONE));

        Set<String> targets = new FederationConfigDiffBroadcast(oldConfig, newConfig).getTargetsToBroadcast().stream()
                .map(FederationConfig.Server::getName).collect(Collectors.toSet());

        // fallback gained GROUPS through the global set, filtered went from A to B, widened gained
        // TOKENS, new did not exist; narrowed only lost a type and dropped is gone.
        assertEquals(Set.of("fallback", "filtered", "widened", "new"), targets);
        // Comparing a config with itself must yield an empty set, not just fewer targets.
        assertEquals(Set.of(), new FederationConfigDiffBroadcast(newConfig, newConfig).getTargetsToBroadcast());
    }

    private static FederationConfig.Server server(String name, SortedSet<EntityType> entities, PermissionFilters filters) {
        // The URL is derived from the name, so servers differ only in name, entity types and
        // filters.
        return new FederationConfig.Server(name, "http://h/" + name + "/access", entities, filters);
    }

    /**
     * The inbound side is left at its default because only the outbound side takes part in the
     * diff.
     */
    private static FederationConfig config(SortedSet<EntityType> global, FederationConfig.Server... servers) {
        return new FederationConfig(new FederationConfig.Federation(new FederationConfig.Inbound(),
                new FederationConfig.Outbound(global, FederationConfig.Server.newSet(servers))));
    }
}
