/*
 * Exercises the public v1/federation endpoints over HTTP using helpers from
 * FederationServiceSupport. They list configured JPDs, read one JPD's configuration, apply a star
 * with PUT and a mesh with POST create_mesh. Configs are seeded through seedStandIn and read back
 * through standInConfig. Each test checks both the public JSON (upper-case entities, snake_case
 * keys, ids like JPD-1) and the stored per-JPD config (camelCase keys, lower-case entity types).
 * Setup calls answer with a list of labelled operations, each with a status.
 */
package org.jalrenor.mc.federation.pub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.jalrenor.mc.server.FederationServiceSupport;
import org.junit.jupiter.api.Test;

class FederationPublicResourceTest extends FederationServiceSupport {

    /**
     * Two targets are given by id, one with its own entities and filter, and one by a URL that
     * matches no JPD; that one is expected to be skipped with a WARNING.
     */
    private static final String STAR_TO_JPD2_AND_JPD3 = """
            {"entities": ["USERS", "GROUPS"], "targets": [
              {"id": "JPD-2"},
              {"id": "JPD-3", "entities": ["USERS"], "permission_filters": {"include_patterns": ["a*"]}},
              {"url": "http://localhost:18081/unknown/access"}]}""";

    @Test
    void listsConfiguredJpdsAndTheErrorOfAnUnreachableOne() throws Exception {
        // Before any setup, no JPD has a configuration, so the list is empty.
        assertEquals(JSON.readTree("[]"), get("v1/federation").json());
        assertEquals(200, put("v1/federation/JPD-1", STAR_TO_JPD2_AND_JPD3).status());
        // jpd4 is made unreachable so the listing must report its error instead of failing.
        makeUnreachable(4);

        JsonNode configured = get("v1/federation").json();
        assertEquals(2, configured.size());
        assertEquals("JPD-1", configured.get(0).get("id").asText());
        // A target's code is the server name, which here is the target's access service ID.
        assertEquals("access-jpd2", configured.get(0).at("/configuration/targets/0/code").asText());
        // The unreachable entry is listed under its name "jpd4", not a JPD-n id.
        assertEquals("jpd4", configured.get(1).get("id").asText());
        assertTrue(configured.get(1).get("error").asText().contains("Connection refused"));

        // include_non_configured also lists JPD-2 and JPD-3; JPD-2 at index 1 shows all four
        // entity types, the default of an empty config.
        JsonNode all = get("v1/federation?include_non_configured=true").json();
        assertEquals(List.of("JPD-1", "JPD-2", "JPD-3", "jpd4"), ids(all));
        assertEquals(JSON.readTree("[\"USERS\",\"GROUPS\",\"PERMISSIONS\",\"TOKENS\"]"), all.at("/1/configuration/entities"));
    }

    @Test
    void readsOneJpdsConfigurationLive() throws Exception {
        // jpd1 is seeded with two servers; the second URL belongs to no known JPD.
        seedStandIn("jpd1", """
                {"federation": {"outbound": {"entityTypesToSync": ["users", "tokens"], "servers": [
                  {"name": "access-jpd2", "url": "http://localhost:18081/jpd2/access", "entityTypesToSync": ["groups"],
                   "permissionFilters": {"includePatterns": ["a*"], "excludePatterns": ["b*"]}},
                  {"name": "elsewhere", "url": "http://localhost:18081/other/access"}]}}}""");

        JsonNode config = get("v1/federation/JPD-1").json();

        // Lower-case types become upper-case, name becomes code and camelCase keys become
        // snake_case; the unmatched server gets a null id, null entities and empty pattern lists.
        assertEquals(JSON.readTree("""
                {"entities": ["USERS", "TOKENS"], "targets": [
                  {"id": "JPD-2", "code": "access-jpd2", "url": "http://localhost:18081/jpd2/access", "entities": ["GROUPS"],
                   "permission_filters": {"include_patterns": ["a*"], "exclude_patterns": ["b*"]}},
                  {"id": null, "code": "elsewhere", "url": "http://localhost:18081/other/access", "entities": null,
                   "permission_filters": {"include_patterns": [], "exclude_patterns": []}}]}"""), config);
        // A lower-case id is rejected with 400, while a well-formed but unknown id gives 404.
        assertEquals(400, get("v1/federation/jpd-1").status());
        assertEquals(404, get("v1/federation/JPD-5").status());
    }

    @Test
    void setsUpAStarAndCleansFormerTargets() throws Exception {
        Answer answer = put("v1/federation/JPD-1", STAR_TO_JPD2_AND_JPD3);

        assertEquals(200, answer.status());
        JsonNode operations = answer.json();
        // The unmatched URL is reported first and skipped.
        assertEquals("Ignoring unknown target http://localhost:18081/unknown/access", operations.at("/0/label").asText());
        assertEquals("WARNING", operations.at("/0/status").asText());
        // Operations 1 to 8 run in a fixed order: one trust check per target, then config fetches
        // for the source and the targets, then sends in the same order.
        assertEquals(List.of("Check if jpd2 trusts jpd1", "Check if jpd3 trusts jpd1",
                "Fetching federation config for jpd1", "Fetching federation config for jpd2", "Fetching federation config for jpd3",
                "Sending new config to jpd1", "Sending new config to jpd2", "Sending new config to jpd3"), labels(operations).subList(1, 9));
        // Broadcasts are checked with containsAll, so their order and position are not fixed.
        assertTrue(labels(operations).containsAll(List.of("Triggering full broadcast on jpd1 for jpd2",
                "Triggering full broadcast on jpd1 for jpd3")));
        // Every operation after the skipped target must be OK.
        assertEquals(List.of("OK"), operations.findValuesAsText("status").subList(1, operations.size()).stream().distinct().toList());

        JsonNode config = get("v1/federation/JPD-1").json();
        assertEquals(JSON.readTree("[\"USERS\",\"GROUPS\"]"), config.get("entities"));
        // Targets come back as JPD-2 then JPD-3, and JPD-3 keeps its own entity list.
        assertEquals(List.of("JPD-2", "JPD-3"), config.get("targets").findValuesAsText("id"));
        assertEquals(JSON.readTree("[\"USERS\"]"), config.at("/targets/1/entities"));
        // jpd2 receives a mapping from the source's artifactory ID to its own.
        assertEquals(JSON.readTree("[{\"from\":\"artifactory-jpd1\",\"to\":\"artifactory-jpd2\"}]"),
                standInConfig("jpd2").at("/federation/inbound/serviceIdMapping"));

        // A second star with only JPD-3 must remove jpd2 from jpd1's outbound and clear jpd2's
        // mapping from jpd1.
        assertEquals(200, put("v1/federation/JPD-1", "{\"entities\": [\"USERS\"], \"targets\": [{\"id\": \"JPD-3\"}]}").status());
        assertEquals(List.of("access-jpd3"), standInConfig("jpd1").at("/federation/outbound/servers").findValuesAsText("name"));
        assertEquals(0, standInConfig("jpd2").at("/federation/inbound/serviceIdMapping").size());
    }

    @Test
    void refusesAStarToATargetThatDoesNotTrustTheSource() throws Exception {
        // jpd4 does not trust jpd2, so the request fails with 400 and jpd2's config is left as the
        // empty federation object; nothing is sent.
        Answer answer = put("v1/federation/JPD-2", "{\"entities\": [\"USERS\"], \"targets\": [{\"id\": \"JPD-4\"}]}");

        assertEquals(400, answer.status());
        assertTrue(answer.text().contains("jpd4 does not trust jpd2"), answer.text());
        assertEquals(JSON.readTree("{\"federation\": {}}"), standInConfig("jpd2"));
    }

    @Test
    void setsUpAMesh() throws Exception {
        Answer answer = post("v1/federation/create_mesh",
                "{\"entities\": [\"USERS\", \"TOKENS\"], \"jpd_ids\": [\"JPD-1\", \"JPD-2\", \"JPD-3\"], \"permissions_filter\": {\"include\": [\"x\"]}}");

        assertEquals(200, answer.status());
        // Six broadcasts: each of the three JPDs broadcasts to the other two.
        assertEquals(6, labels(answer.json()).stream().filter(label -> label.startsWith("Triggering full broadcast")).count());
        for (String jpd : List.of("jpd1", "jpd2", "jpd3")) {
            JsonNode federation = standInConfig(jpd).get("federation");
            List<String> others = new ArrayList<>(List.of("jpd1", "jpd2", "jpd3"));
            others.remove(jpd);
            assertEquals(others.stream().map(other -> "access-" + other).toList(),
                    federation.at("/outbound/servers").findValuesAsText("name").stream().sorted().toList());
            assertEquals(JSON.readTree("[\"users\",\"tokens\"]"), federation.at("/outbound/entityTypesToSync"));
            // The mesh's permissions_filter include list becomes the servers' includePatterns.
            assertEquals(JSON.readTree("[\"x\"]"), federation.at("/outbound/servers/0/permissionFilters/includePatterns"));
            assertEquals(others.stream().map(other -> "artifactory-" + other).toList(),
                    federation.at("/inbound/serviceIdMapping").findValuesAsText("from").stream().sorted().toList());
        }

        // One JPD or an empty entity list gives 400; an unknown JPD-9 gives 404.
        assertEquals(400, post("v1/federation/create_mesh", "{\"entities\": [\"USERS\"], \"jpd_ids\": [\"JPD-1\"]}").status());
        assertEquals(400, post("v1/federation/create_mesh", "{\"entities\": [], \"jpd_ids\": [\"JPD-1\", \"JPD-2\"]}").status());
        assertEquals(404, post("v1/federation/create_mesh", "{\"entities\": [\"USERS\"], \"jpd_ids\": [\"JPD-1\", \"JPD-9\"]}").status());
    }

    private static List<String> labels(JsonNode operations) {
        return operations.findValuesAsText("label");
    }

    /**
     * Collects ids in response order.
     */
    private static List<String> ids(JsonNode items) {
        List<String> ids = new ArrayList<>();
        items.forEach(item -> ids.add(item.get("id").asText()));
        return ids;
    }
}
