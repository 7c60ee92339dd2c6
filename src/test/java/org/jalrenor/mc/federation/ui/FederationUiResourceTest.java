/*
 * Exercises the ui/v1/federation endpoints. They list every JPD's setup, show one JPD with its
 * candidates, list candidates, trigger full broadcasts, and apply a star or a mesh. Unlike the
 * public API, UI JSON uses camelCase keys and include/exclude filter lists, and a target's url is
 * the JPD base URL rather than its access URL. Configs are seeded through seedStandIn and checked
 * through standInConfig.
 */
package org.jalrenor.mc.federation.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.jalrenor.mc.server.FederationServiceSupport;
import org.junit.jupiter.api.Test;

class FederationUiResourceTest extends FederationServiceSupport {

    /**
     * jpd1 syncs users to jpd2 and jpd3, both with include pattern "a".
     */
    private static final String JPD1_TO_JPD2_AND_JPD3 = """
            {"federation": {"outbound": {"entityTypesToSync": ["users"], "servers": [
              {"name": "access-jpd2", "url": "http://localhost:18081/jpd2/access", "permissionFilters": {"includePatterns": ["a"]}},
              {"name": "access-jpd3", "url": "http://localhost:18081/jpd3/access", "permissionFilters": {"includePatterns": ["a"]}}]}}}""";

    @Test
    void showsTheSetupOfEveryJpdOrItsError() throws Exception {
        seedStandIn("jpd1", JPD1_TO_JPD2_AND_JPD3);
        makeUnreachable(4);

        // jpd4 is unreachable, yet the list still holds all four JPDs.
        JsonNode setups = get("ui/v1/federation").json();

        assertEquals(List.of("JPD-1", "JPD-2", "JPD-3", "JPD-4"), sourceIds(setups));
        JsonNode jpd1 = setups.get(0);
        // Each server is resolved to its JPD id and name; entities stay null because the servers
        // set none.
        assertEquals(JSON.readTree("""
                [{"id": "JPD-2", "name": "jpd2", "code": "access-jpd2", "url": "http://localhost:18081/jpd2/", "entities": null,
                  "permissionsFilter": {"include": ["a"], "exclude": []}},
                 {"id": "JPD-3", "name": "jpd3", "code": "access-jpd3", "url": "http://localhost:18081/jpd3/", "entities": null,
                  "permissionsFilter": {"include": ["a"], "exclude": []}}]"""), jpd1.get("targets"));
        assertEquals(JSON.readTree("[\"USERS\"]"), jpd1.get("entities"));
        // The shared include "a" also shows at the source level.
        assertEquals(JSON.readTree("{\"include\": [\"a\"], \"exclude\": []}"), jpd1.get("permissionsFilter"));
        // jpd2 has no outbound servers, so its targets are null rather than an empty list.
        assertTrue(setups.get(1).get("targets").isNull());
        // An unreachable JPD shows an error naming it instead of targets.
        assertTrue(setups.get(3).get("error").asText().startsWith("Could not get configuration from jpd4: "));
    }

    @Test
    void showsOneJpdWithItsCandidates() throws Exception {
        seedStandIn("jpd1", JPD1_TO_JPD2_AND_JPD3);

        JsonNode setup = get("ui/v1/federation/JPD-1").json();

        assertEquals("jpd1", setup.at("/source/name").asText());
        assertEquals(List.of("access-jpd2", "access-jpd3"), setup.get("targets").findValuesAsText("code"));
        // Candidates leave out the source and its current targets, leaving JPD-4 only.
        assertEquals(List.of("JPD-4"), setup.get("candidates").findValuesAsText("id"));
        // A malformed id and an unknown id both give 400 here, unlike the public 404.
        assertEquals(400, get("ui/v1/federation/JPD-x").status());
        assertEquals(400, get("ui/v1/federation/JPD-6").status());
    }

    @Test
    void listsEveryQualifyingJpd() throws Exception {
        JsonNode candidates = get("ui/v1/federation/candidates").json();

        // All four JPDs qualify, and a candidate carries null code, entities and filter.
        assertEquals(4, candidates.size());
        assertEquals(JSON.readTree("""
                {"id": "JPD-3", "name": "jpd3", "code": null, "url": "http://localhost:18081/jpd3/", "entities": null,
                 "permissionsFilter": null}"""), candidates.get(2));
    }

    @Test
    void triggersAFullBroadcastForEachNamedTarget() throws Exception {
        seedStandIn("jpd1", JPD1_TO_JPD2_AND_JPD3);

        Answer answer = post("ui/v1/federation/broadcast/JPD-1", "{\"targets\": [\"access-jpd3\", \"access-jpd4\"]}");

        assertEquals(200, answer.status());
        // One result per named target, in request order; access-jpd4 is not among jpd1's servers,
        // so it fails with "Not a valid target.".
        assertEquals(JSON.readTree("""
                [{"source": "jpd1", "target": "access-jpd3", "success": true, "message": null},
                 {"source": "jpd1", "target": "access-jpd4", "success": false, "message": "Not a valid target."}]"""), answer.json());
        // For JPD-2, which has no seeded config, the whole request is refused with 400 instead of
        // per-target failures.
        assertEquals(400, post("ui/v1/federation/broadcast/JPD-2", "{\"targets\": [\"access-jpd1\"]}").status());
    }

    @Test
    void appliesAStarOrAMeshAndReportsIt() throws Exception {
        Answer star = post("ui/v1/federation", """
                {"type": "STAR", "source": {"id": "JPD-4", "name": "jpd4"}, "targets": [{"id": "JPD-1", "name": "jpd1"}],
                 "entities": ["USERS", "GROUPS"], "permissionsFilter": {"include": ["p*"], "exclude": []}}""");

        assertEquals("OK", star.json().get("status").asText());
        // Index 5 is the broadcast: one trust check, two fetches and two sends fill indexes 0 to
        // 4.
        assertEquals("Triggering full broadcast on jpd4 for jpd1", star.json().at("/operations/5/label").asText());
        // Upper-case entities are stored lower-case, and the empty exclude list is omitted.
        assertEquals(JSON.readTree("""
                {"entityTypesToSync": ["users", "groups"], "servers": [{"name": "access-jpd1", "url": "http://localhost:18081/jpd1/access",
                 "permissionFilters": {"includePatterns": ["p*"]}}]}"""),
                standInConfig("jpd4").at("/federation/outbound"));

        // A star with only a source is accepted and leaves jpd4 with no outbound servers.
        Answer withoutTargets = post("ui/v1/federation", "{\"type\": \"STAR\", \"source\": {\"id\": \"JPD-4\", \"name\": \"jpd4\"}}");

        assertEquals(200, withoutTargets.status(), withoutTargets.text());
        assertEquals(List.of(), standInConfig("jpd4").at("/federation/outbound/servers").findValuesAsText("name"));

        // In a two-JPD mesh, each side points only at the other.
        Answer mesh = post("ui/v1/federation", "{\"type\": \"MESH\", \"selected\": [\"JPD-2\", \"JPD-3\"], \"entities\": [\"TOKENS\"]}");

        assertEquals("OK", mesh.json().get("status").asText());
        assertEquals(List.of("access-jpd3"), standInConfig("jpd2").at("/federation/outbound/servers").findValuesAsText("name"));

        // One selected JPD breaks the validator's rule and gives 400 with its message.
        Answer invalid = post("ui/v1/federation", "{\"type\": \"MESH\", \"selected\": [\"JPD-2\"], \"entities\": [\"TOKENS\"]}");
        assertEquals(400, invalid.status());
        assertTrue(invalid.text().contains("Target services are mandatory"), invalid.text());
    }

    private static List<String> sourceIds(JsonNode setups) {
        // findValues gathers every "source" field in document order.
        return setups.findValues("source").stream().map(source -> source.get("id").asText()).toList();
    }
}
