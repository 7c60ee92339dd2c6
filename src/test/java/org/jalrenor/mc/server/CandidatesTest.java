/*
 * Checks that the federation candidates endpoint lists the four sample JPDs to the admin and
 * refuses the request without admin credentials.
 */
package org.jalrenor.mc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CandidatesTest extends FederationServiceSupport {

    @Test
    void answersTheQualifyingSampleJpdsToTheAdminOnly() throws Exception {
        Answer answer = get("v1/federation/candidates");
        assertEquals(200, answer.status());
        assertEquals(JSON.readTree("[\"JPD-1\",\"JPD-2\",\"JPD-3\",\"JPD-4\"]"), answer.json());

        // Passing false leaves out the Authorization header.
        assertEquals(401, call("GET", "v1/federation/candidates", null, false).status());
    }
}
