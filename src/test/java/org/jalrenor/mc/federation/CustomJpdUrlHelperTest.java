/*
 * Checks that CustomJpdUrlHelper turns an access URL into its JPD URL ending in exactly one slash.
 */
package org.jalrenor.mc.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CustomJpdUrlHelperTest {

    @Test
    void givesTheJpdUrlOfAnAccessUrl() {
        assertEquals("https://h.example/jpd1/", CustomJpdUrlHelper.of("https://h.example/jpd1/access").toString());
        // A trailing api/access/ path is removed, just as a bare access segment is.
        assertEquals("http://h.example/art/", CustomJpdUrlHelper.of("http://h.example/art/api/access/").toString());
        // With no access segment the path is kept and a single trailing slash is ensured.
        assertEquals("http://h.example/other/", CustomJpdUrlHelper.of("http://h.example/other").toString());
        assertEquals("http://h.example/other/", CustomJpdUrlHelper.of("http://h.example/other/").toString());
    }
}
