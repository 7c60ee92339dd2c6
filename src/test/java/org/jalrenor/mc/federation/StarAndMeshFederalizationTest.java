/*
 * Checks how StarFederalization and MeshFederalization rewrite the per-JPD FederationConfig
 * objects in memory. Before each test, four JPDs, jpd1 to jpd4, are registered with access and
 * artifactory service IDs derived from their names, each with a default config. Both
 * federalizations get the same two maps and edit the configs in place, so the tests read results
 * back from configs. A star points one JPD's outbound at the targets and gives each target an
 * inbound service ID mapping from the source; a mesh does this for every pair of selected JPDs.
 */
package org.jalrenor.mc.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.federation.mesh.MeshFederalization;
import org.jalrenor.mc.federation.mesh.MeshTopologySetup;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.star.StarFederalization;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.primitives.HttpUrl;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StarAndMeshFederalizationTest {

    private static final PermissionFilters INCLUDE_A = filters("a");

    /**
     * Keyed by name, e.g. "jpd2"; the federalizations resolve setups against these entries.
     */
    private final Map<String, FederalizableJpd> jpds = new HashMap<>();
    /**
     * Keyed by name like jpds; the federalizations mutate these configs rather than returning new
     * ones.
     */
    private final Map<String, FederationConfig> configs = new HashMap<>();

    @BeforeEach
    void fourJpdsWithDefaultConfigs() throws Exception {
        // For key 2 this yields JpdId 2, name "jpd2", access ID "access-jpd2" and artifactory ID
        // "artifactory-jpd2"; the expected server names and mappings are built from these IDs.
        for (int key = 1; key <= 4; key++) {
            String name = "jpd" + key;
            jpds.put(name, FederalizableJpd.builder().jpdId(JpdId.of(key)).name(name)
                    .baseUrl(JpdBaseUrl.create("http://h/" + name + "/", false))
                    .accessServiceId(ServiceId.of("access-" + name)).artifactoryServiceId(ServiceId.of("artifactory-" + name))
                    .customJpdUrl(new HttpUrl("http://h/" + name + "/")).build());
            configs.put(name, new FederationConfig());
        }
    }

    @Test
    void starSetsTheSourceOutboundAndTheTargetsInbound() {
        // The reference is taken before apply and read afterwards, so the assertions pass only if
        // the star edits this Outbound object in place.
        FederationConfig.Outbound outbound = configs.get("jpd1").getFederation().getOutbound();
        // This is an existing server for jpd2 with include "b"; after the star it holds both a and
        // b, so the filters are merged rather than replaced.
        outbound.getServers().add(new FederationConfig.Server("access-jpd2", "http://h/jpd2/access", null, filters("b")));
        // jpd4 is not a target, so this stale mapping from jpd1 is expected to be removed.
        mapping("jpd4").add(new FederationConfig.ServiceIdMapping("artifactory-jpd1", "artifactory-jpd4"));

        // The source is jpd1 with empty filters; jpd2 gets USERS and include a; jpd3 gets null
        // types and include a; the global types are USERS and GROUPS.
        new StarFederalization(jpds, configs).apply(new StarTopologySetup(setup(1, null, new PermissionFilters()),
                List.of(setup(2, EntityType.newSet(EntityType.USERS), INCLUDE_A), setup(3, null, INCLUDE_A)),
                EntityType.newSet(EntityType.USERS, EntityType.GROUPS)));

        assertEquals(EntityType.newSet(EntityType.USERS, EntityType.GROUPS), outbound.getEntityTypesToSync());
        // jpd2 keeps its URL and gains USERS plus patterns a and b; jpd3 is added with null types,
        // so it follows the global set.
        assertEquals(FederationConfig.Server.newSet(
                new FederationConfig.Server("access-jpd2", "http://h/jpd2/access", EntityType.newSet(EntityType.USERS), filters("a", "b")),
                new FederationConfig.Server("access-jpd3", "http://h/jpd3/access", null, INCLUDE_A)), outbound.getServers());
        // Each target gets exactly one mapping, from the source's artifactory ID to its own.
        assertEquals(Set.of(new FederationConfig.ServiceIdMapping("artifactory-jpd1", "artifactory-jpd2")), mapping("jpd2"));
        assertEquals(Set.of(new FederationConfig.ServiceIdMapping("artifactory-jpd1", "artifactory-jpd3")), mapping("jpd3"));
        assertEquals(Set.of(), mapping("jpd4"));
        // The source itself receives no inbound mapping.
        assertEquals(Set.of(), mapping("jpd1"));
    }

    @Test
    void meshMakesEverySelectedJpdASourceToTheOthers() throws Exception {
        // jpd4 has no config but is not selected, so the mesh must not need it.
        configs.remove("jpd4");
        new MeshFederalization(jpds, configs).apply(new MeshTopologySetup(EntityType.newSet(EntityType.TOKENS),
                Set.of(JpdId.of(1), JpdId.of(2), JpdId.of(3)), INCLUDE_A));

        // Each selected JPD should list the other two in name order, sync the mesh's types, leave
        // per-server types null and carry INCLUDE_A on every server.
        for (String name : List.of("jpd1", "jpd2", "jpd3")) {
            FederationConfig.Outbound outbound = configs.get(name).getFederation().getOutbound();
            Set<String> others = new TreeSet<>(Set.of("jpd1", "jpd2", "jpd3"));
            others.remove(name);
            assertEquals(EntityType.newSet(EntityType.TOKENS), outbound.getEntityTypesToSync());
            assertEquals(others.stream().map(other -> "access-" + other).toList(),
                    outbound.getServers().stream().map(FederationConfig.Server::getName).toList());
            outbound.getServers().forEach(server -> {
                assertNull(server.getEntityTypesToSync());
                assertEquals(INCLUDE_A, server.getPermissionFilters());
            });
            // Only the "from" side is compared: each JPD should map from the artifactory ID of
            // every other selected JPD.
            assertEquals(others.stream().map(other -> "artifactory-" + other).collect(Collectors.toSet()),
                    mapping(name).stream().map(FederationConfig.ServiceIdMapping::getFrom).collect(Collectors.toSet()));
        }
        // JpdId 9 is not registered, so the mesh is expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new MeshFederalization(jpds, configs).apply(
                new MeshTopologySetup(EntityType.all(), Set.of(JpdId.of(1), JpdId.of(9)), INCLUDE_A)));
    }

    /**
     * Builds a star instance setup from the registered JPD's ID and name, with the given entity
     * types and filters.
     */
    private StarTopologySetup.InstanceSetup setup(int key, SortedSet<EntityType> entities, PermissionFilters filters) {
        FederalizableJpd jpd = jpds.get("jpd" + key);
        return new StarTopologySetup.InstanceSetup(jpd.getJpdId(), jpd.getName(), null, null, entities, filters);
    }

    /**
     * Returns the inbound mapping set of the named JPD's current config.
     */
    private Set<FederationConfig.ServiceIdMapping> mapping(String name) {
        return configs.get(name).getFederation().getInbound().getServiceIdMapping();
    }

    /**
     * Builds include-only filters with an empty exclude set.
     */
    private static PermissionFilters filters(String... includes) {
        return new PermissionFilters(PermissionFilters.newPatterns(includes), PermissionFilters.newPatterns());
    }
}
