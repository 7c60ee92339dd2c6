/*
 * Compares an old and a new federation configuration and picks the outbound servers that need a
 * fresh broadcast. Old servers are first indexed by name into entity-type and permission-filter
 * maps. Each new server is then tested in turn: unknown name, then a gained entity type, then a
 * changed filter, stopping at the first match. Both configs are held as given and only read.
 */
package org.jalrenor.mc.federation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class FederationConfigDiffBroadcast {

    private final FederationConfig oldConfig;
    private final FederationConfig newConfig;

    FederationConfigDiffBroadcast(FederationConfig oldConfig, FederationConfig newConfig) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
    }

    /**
     * Iterating over new config targets and add target to list if,<br>
     * - New target is added to the config<br>
     * - New entity type is added to new or existing target<br>
     * - Permission filter has changed to new or existing target<br>
     */
    Collection<FederationConfig.Server> getTargetsToBroadcast() {
        Map<String, SortedSet<EntityType>> oldTargetsWithEntities = getOldTargetsWithEntities();
        Map<String, PermissionFilters> oldTargetsWithFilters = getOldTargetsWithFilters();
        // A HashSet, so the returned targets carry no order and equal servers are kept once.
        Set<FederationConfig.Server> targets = new HashSet<>();
        newConfig.getFederation().getOutbound().getServers().forEach(server -> {
            // The new-target test runs first, so the later checks only see names that exist in the
            // old config, and their map lookups find an entry.
            if (isNewTarget(server)) {
                log.info("New target {} in config", server.getName());
                targets.add(server);
            } else if (hasNewEntityType(server, newConfig, oldConfig, oldTargetsWithEntities)) {
                log.info("New entity type in config for target {}", server.getName());
                targets.add(server);
            } else if (hasChangedPermissionFilter(server, oldTargetsWithFilters)) {
                log.info("Permission filter has changed for target {}", server.getName());
                targets.add(server);
            }
        });
        return targets;
    }

    private Map<String, PermissionFilters> getOldTargetsWithFilters() {
        // Collectors.toMap throws IllegalStateException if two old servers share a name; a null
        // filter is replaced by an empty PermissionFilters because toMap rejects null values.
        return oldConfig.getFederation().getOutbound().getServers().stream()
                        .collect(Collectors.toMap(FederationConfig.Server::getName, server -> server.getPermissionFilters() == null ?
                                                                                             new PermissionFilters() : server.getPermissionFilters()));
    }

    private Map<String, SortedSet<EntityType>> getOldTargetsWithEntities() {
        // A null entity-type set becomes an empty one, which getOldEntityTypes then treats as
        // falling back to the outbound default.
        return oldConfig.getFederation().getOutbound().getServers().stream()
                        .collect(Collectors.toMap(FederationConfig.Server::getName, server -> server.getEntityTypesToSync() == null ?
                                                                                              Collections.emptySortedSet() : server.getEntityTypesToSync()));
    }

    private boolean hasChangedPermissionFilter(FederationConfig.Server server, Map<String, PermissionFilters> oldTargetsWithFilters) {
        return !oldTargetsWithFilters.get(server.getName()).equals(server.getPermissionFilters());
    }

    private boolean hasNewEntityType(FederationConfig.Server server, FederationConfig newConfig, FederationConfig oldConfig,
                                     Map<String, SortedSet<EntityType>> oldTargetsWithEntities) {
        Set<EntityType> oldEntityTypes = getOldEntityTypes(server, oldConfig, oldTargetsWithEntities);
        Set<EntityType> newEntityTypes = getNewEntityTypes(server, newConfig);
        // Only additions count: old {A, B} to new {A} gives false, while old {A} to new {A, C}
        // gives true because C is missing from the old set.
        return !oldEntityTypes.containsAll(newEntityTypes);
    }

    private Set<EntityType> getNewEntityTypes(FederationConfig.Server server, FederationConfig newConfig) {
        Set<EntityType> newTargetSpecificEntityTypes = server.getEntityTypesToSync();
        // A target's own non-empty set overrides the outbound-level set; null or empty means it
        // inherits that default.
        return newTargetSpecificEntityTypes != null && !newTargetSpecificEntityTypes.isEmpty() ?
                newTargetSpecificEntityTypes : newConfig.getFederation().getOutbound().getEntityTypesToSync();
    }

    private Set<EntityType> getOldEntityTypes(FederationConfig.Server server, FederationConfig oldConfig,
                                              Map<String, SortedSet<EntityType>> oldTargetsWithEntities) {
        Set<EntityType> oldTargetSpecificEntityTypes = oldTargetsWithEntities.get(server.getName());
        return oldTargetSpecificEntityTypes != null && !oldTargetSpecificEntityTypes.isEmpty() ?
                oldTargetSpecificEntityTypes : oldConfig.getFederation().getOutbound().getEntityTypesToSync();
    }

    private boolean isNewTarget(FederationConfig.Server server) {
        // Matches by name only, so a server whose url changed is not a new target.
        return oldConfig.getFederation().getOutbound().getServers().stream()
                        .noneMatch(s -> server.getName().equals(s.getName()));
    }
}
