/*
 * Returns the FederationClient to use for talking to a given JPD base URL.
 */
package org.jalrenor.mc.federation;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.federation.FederationClient;

@FunctionalInterface
public interface FederationClientSupplier {
    FederationClient get(JpdBaseUrl jpdBaseUrl);
}
