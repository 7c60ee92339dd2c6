package org.jalrenor.mc.federation;

/**
 * Marker interface for topology setups.
 */
public interface TopologySetup {
}
